package com.ibm.rmi.iiop;

import com.ibm.rmi.util.MinorCodes;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.omg.CORBA.CompletionStatus;

/**
 * Converts Java chars to and from a transmission code set. The byte-oriented code sets carry char
 * data; UCS-2 and UTF-16 carry wchar data as 2-byte units, which the stream writes and reads in its
 * byte order.
 */
public class CharToTcsConverter {

    /**
     * One converter per code set id, built on first use. Two threads may both build one for the
     * same id; either one kept behaves the same.
     */
    private static final java.util.Hashtable converters = new java.util.Hashtable();

    private final int codeSet;

    private final Charset charset;             // null for UCS-2 and UTF-16

    private CharToTcsConverter(int codeSet, Charset charset) {
        this.codeSet = codeSet;
        this.charset = charset;
    }

    public static CharToTcsConverter getConverter(int codeSet) {
        Integer key = new Integer(codeSet);
        CharToTcsConverter cc = (CharToTcsConverter) converters.get(key);
        if (cc == null) {
            Charset cs = null;
            // These two ids (UCS-2 and UTF-16) get no Charset: they carry wchar data as 2-byte
            // units, so isByteOriented is false for them.
            if (codeSet != 0x00010100 && codeSet != 0x00010109) {
                String name = CodeSetMapping.mapToJavaEncoding(codeSet);
                try {
                    // An id the ORB does not convert gives a null name, and forName(null) throws
                    // IllegalArgumentException, so it ends in MARSHAL here too. A failed id is not
                    // cached.
                    cs = Charset.forName(name);
                } catch (IllegalArgumentException e) {
                    throw new org.omg.CORBA.MARSHAL("No converter for code set 0x"
                        + Integer.toHexString(codeSet), MinorCodes.NO_CHAR_CONVERTER_1, CompletionStatus.COMPLETED_NO);
                }
            }
            cc = new CharToTcsConverter(codeSet, cs);
            converters.put(key, cc);
        }
        return cc;
    }

    /**
     * Encodes char data; a character the code set cannot hold raises DATA_CONVERSION.
     */
    public byte[] convertToByte(char[] chars) {
        try {
            // A new encoder on each call, with the default REPORT actions, so an unmappable char
            // throws rather than being replaced. Only for byte-oriented converters, since charset
            // is null otherwise.
            ByteBuffer bb = charset.newEncoder().encode(CharBuffer.wrap(chars));
            // The encoder's buffer can be larger than its content, so only the remaining bytes are
            // copied.
            byte[] b = new byte[bb.remaining()];
            bb.get(b);
            return b;
        } catch (CharacterCodingException e) {
            throw new org.omg.CORBA.DATA_CONVERSION("Character doesn't map to negotiated "
                + "transmission char set 0x" + Integer.toHexString(codeSet), MinorCodes.CHARACTER_NOT_MAPPED,
                CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Decodes char data received in this code set.
     */
    public String convertToString(byte[] b, int offset, int length) {
        try {
            // Only b[offset, offset+length) is decoded. Malformed input throws rather than being
            // replaced.
            return charset.newDecoder().decode(ByteBuffer.wrap(b, offset, length)).toString();
        } catch (CharacterCodingException e) {
            throw new org.omg.CORBA.MARSHAL("Malformed characters in code set 0x"
                + Integer.toHexString(codeSet), MinorCodes.CHARACTER_MALFORMED_1, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * The 2-byte units that carry wchar data in Java order (the stream applies littleEndian when
     * it writes them). UCS-2 holds no supplementary characters, so a surrogate raises
     * DATA_CONVERSION.
     */
    public char[] convertToChar(char[] chars, boolean littleEndian) {
        if (codeSet == 0x00010100) {
            for (int i = 0; i < chars.length; i++) {
                // Both surrogate halves are refused. UTF-16 passes every char, and the same array
                // is returned.
                if (chars[i] >= 0xD800 && chars[i] <= 0xDFFF)
                    throw new org.omg.CORBA.DATA_CONVERSION("Character doesn't map to "
                        + "negotiated transmission wchar set UCS-2", MinorCodes.CHARACTER_NOT_MAPPED,
                        CompletionStatus.COMPLETED_NO);
            }
        }
        return chars;
    }

    public boolean isByteOriented() {
        return charset != null;
    }
}
