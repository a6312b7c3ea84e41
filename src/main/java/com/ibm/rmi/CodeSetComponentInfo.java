package com.ibm.rmi;

/**
 * The native and conversion code sets of an ORB, for char and wchar data. Besides its native code
 * sets the ORB converts char data to UTF-8 and wchar data to UTF-16, the CORBA fallbacks.
 */
public class CodeSetComponentInfo extends com.ibm.CORBA.iiop.CodeSetComponentInfo {

    private final int nativeChar;

    private final int nativeWChar;

    /**
     * Defaults list only the fallbacks as conversions; the stream constructor replaces them with
     * the peer's lists.
     */
    private int[] charConversions = { 0x05010001 }, wcharConversions = { 0x00010109 };

    public CodeSetComponentInfo(int nativeChar, int nativeWChar) {
        this.nativeChar = nativeChar;
        this.nativeWChar = nativeWChar;
    }

    /** Reads a TAG_CODE_SETS component, after its byte-order octet. */
    public CodeSetComponentInfo(org.omg.CORBA.portable.InputStream in) {
        // TAG_CODE_SETS order: char native, char conversions, wchar native, wchar conversions.
        // write keeps the same order.
        nativeChar = in.read_ulong();
        charConversions = org.omg.CORBA.ULongSeqHelper.read(in);
        nativeWChar = in.read_ulong();
        wcharConversions = org.omg.CORBA.ULongSeqHelper.read(in);
    }

    /** Writes the TAG_CODE_SETS component, after its byte-order octet. */
    public void write(org.omg.CORBA.portable.OutputStream out) {
        out.write_ulong(nativeChar);
        org.omg.CORBA.ULongSeqHelper.write(out, charConversions);
        out.write_ulong(nativeWChar);
        org.omg.CORBA.ULongSeqHelper.write(out, wcharConversions);
    }

    /**
     * A client's transmission code sets for a server with these code sets: its native set when
     * the server has or converts to it, else the server's when the client converts to that, else
     * the fallback (UTF-8, UTF-16).
     */
    public CodeSetContext negotiate(CodeSetComponentInfo server) {
        CodeSetContext csc = new CodeSetContext();
        csc.char_data = choose(nativeChar, charConversions, server.nativeChar, server.charConversions, 0x05010001);
        csc.wchar_data = choose(nativeWChar, wcharConversions, server.nativeWChar, server.wcharConversions,
            0x00010109);
        return csc;
    }

    private static int choose(int mine, int[] myConversions, int theirs, int[] theirConversions, int fallback) {
        // Example: client native A, server native B that converts to A gives A. If the server does
        // not convert to A but the client converts to B, it gives B. Otherwise the fallback.
        if (mine == theirs || contains(theirConversions, mine))
            return mine;
        return contains(myConversions, theirs) ? theirs : fallback;
    }

    private static boolean contains(int[] sets, int set) {
        for (int i = 0; i < sets.length; i++)
            if (sets[i] == set)
                return true;
        return false;
    }

    /**
     * Whether a client's transmission code sets are ones this ORB offers. A wchar code set of 0
     * (from a client that sends no wchar data) is accepted.
     */
    public boolean validate(CodeSetContext csc) {
        // Checks only the native sets and the fallbacks, not the conversion lists.
        return (csc.char_data == nativeChar || csc.char_data == 0x05010001)
            && (csc.wchar_data == nativeWChar || csc.wchar_data == 0x00010109 || csc.wchar_data == 0);
    }

    /**
     * The CodeSets service context: the transmission code sets a client chose.
     */
    public static class CodeSetContext {

        public int char_data;

        public int wchar_data;

        public CodeSetContext() {
        }

        public void read(com.ibm.CORBA.iiop.CDRInputStream in) {
            // Two ulongs, char first, then wchar.
            char_data = in.read_ulong();
            wchar_data = in.read_ulong();
        }

        public void write(com.ibm.CORBA.iiop.CDROutputStream out) {
            out.write_ulong(char_data);
            out.write_ulong(wchar_data);
        }
    }
}
