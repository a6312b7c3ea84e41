package com.ibm.rmi.util;

/**
 * RMI: and IDL: repository ids of Java types.
 */
public class RepositoryId {

    public static final RepositoryIdCache cache = new RepositoryIdCache();

    public static final String kClassDescValueRepID = "RMI:javax.rmi.CORBA.ClassDesc:2BABDA04587ADCCC:CFBF02CF5294176B";

    public static final int kPreComputed_StandardRMIChunked = 0x7fffff0a;

    public static final int kPreComputed_CodeBaseRMIChunked = 0x7fffff0b;

    public static final int kPreComputed_StandardRMIChunked_NoRep = 0x7fffff08;

    public static final int kPreComputed_CodeBaseRMIChunked_NoRep = 0x7fffff09;

    public static final int kPreComputed_StandardRMIUnchunked = 0x7fffff02;

    public static final int kPreComputed_CodeBaseRMIUnchunked = 0x7fffff03;

    /**
     * Java-to-IDL maps java.lang.String to CORBA::WStringValue (the value box of a wstring).
     */
    public static String createForJavaType(Class cl) {
        if (cl == String.class) return "IDL:omg.org/CORBA/WStringValue:1.0";
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static String createForJavaType(Class cl, boolean oldSUID) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static String createSequenceRepID(Class cl, boolean oldSUID) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static String createForAnyType(Class cl) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static byte[] getByteArray(String id) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static void setByteArray(String id, byte[] bytes) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static boolean useFullValueDescription(Class cl, String id, boolean oldSUID) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isSequence() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String getClassName() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
