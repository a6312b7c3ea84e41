package com.ibm.rmi.iiop;

/**
 * Java encoding names and OSF code set ids.
 */
public class CodeSetMapping {

    public static int mapFromJavaEncoding(String encoding) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static String mapToJavaEncoding(int codeSet) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
