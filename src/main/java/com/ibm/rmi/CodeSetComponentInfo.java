package com.ibm.rmi;

/**
 * The native and conversion code sets of an ORB, for char and wchar data. Besides its native code
 * sets the ORB converts char data to UTF-8 and wchar data to UTF-16, the CORBA fallbacks.
 */
public class CodeSetComponentInfo extends com.ibm.CORBA.iiop.CodeSetComponentInfo {

    private final int nativeChar;

    private final int nativeWChar;

    public CodeSetComponentInfo(int nativeChar, int nativeWChar) {
        this.nativeChar = nativeChar;
        this.nativeWChar = nativeWChar;
    }

    /**
     * Whether a client's transmission code sets are ones this ORB offers. A wchar code set of 0
     * (from a client that sends no wchar data) is accepted.
     */
    public boolean validate(CodeSetContext csc) {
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
            char_data = in.read_ulong();
            wchar_data = in.read_ulong();
        }

        public void write(com.ibm.CORBA.iiop.CDROutputStream out) {
            out.write_ulong(char_data);
            out.write_ulong(wchar_data);
        }
    }
}
