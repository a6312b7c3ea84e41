package com.ibm.rmi;

/**
 * The native and conversion code sets of an ORB, for char and wchar data.
 */
public class CodeSetComponentInfo extends com.ibm.CORBA.iiop.CodeSetComponentInfo {

    public CodeSetComponentInfo(int nativeChar, int nativeWChar) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean validate(CodeSetContext csc) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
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
            throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
        }
    }
}
