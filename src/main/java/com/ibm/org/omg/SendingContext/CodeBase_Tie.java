package com.ibm.org.omg.SendingContext;

/**
 * Server tie for a CodeBase implementation.
 */
public class CodeBase_Tie extends org.omg.CORBA.portable.ObjectImpl {

    public CodeBase_Tie(com.ibm.rmi.io.FVDCodeBaseImpl impl) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String[] _ids() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
