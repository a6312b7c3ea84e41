package com.ibm.rmi.iiop;

/**
 * Java encoding names and OSF code set ids.
 */
public class CodeSetMapping {

    // OSF registry ids and the canonical Java names of the code sets the ORB converts
    private static final int[] codeSets = {
        0x00010001, 0x00010002, 0x00010003, 0x00010004, 0x00010005, 0x00010006, 0x00010007,
        0x00010008, 0x00010009, 0x00010020, 0x00010100, 0x00010109, 0x00030010, 0x05010001,
        0x10020025, 0x10020352, 0x10020417, 0x100204E4 };

    /**
     * encodings[i] names codeSets[i], so both arrays keep the same length and order. The names
     * must be Charset canonical names, because mapFromJavaEncoding compares them with
     * Charset.name().
     */
    private static final String[] encodings = {
        "ISO-8859-1", "ISO-8859-2", "ISO-8859-3", "ISO-8859-4", "ISO-8859-5", "ISO-8859-6",
        "ISO-8859-7", "ISO-8859-8", "ISO-8859-9", "US-ASCII", "UTF-16BE", "UTF-16", "EUC-JP",
        "UTF-8", "IBM037", "IBM850", "IBM1047", "windows-1252" };

    /**
     * Any name or alias the JDK knows for one of the code sets; 0 for any other name.
     */
    public static int mapFromJavaEncoding(String encoding) {
        try {
            // Aliases resolve to the canonical name. For example, "latin1" gives "ISO-8859-1" and
            // so 0x00010001. A null name throws IllegalArgumentException and gives 0.
            String name = java.nio.charset.Charset.forName(encoding).name();
            for (int i = 0; i < encodings.length; i++) {
                if (encodings[i].equals(name)) return codeSets[i];
            }
        } catch (IllegalArgumentException e) {
            // an illegal or unsupported name is unknown; the ORB traces what it does about it
        }
        return 0;
    }

    /**
     * The canonical Java name of a code set, null for one the ORB does not convert.
     */
    public static String mapToJavaEncoding(int codeSet) {
        for (int i = 0; i < codeSets.length; i++) {
            if (codeSets[i] == codeSet) return encodings[i];
        }
        return null;
    }
}
