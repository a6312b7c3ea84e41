package com.ibm.rmi.iiop;

/**
 * Converts Java chars to and from a transmission code set.
 */
public class CharToTcsConverter {

    public static CharToTcsConverter getConverter(int codeSet) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public byte[] convertToByte(char[] chars) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public char[] convertToChar(char[] chars, boolean littleEndian) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isByteOriented() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
