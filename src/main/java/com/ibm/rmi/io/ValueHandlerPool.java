package com.ibm.rmi.io;

/**
 * Reused ValueHandlerImpls.
 */
public class ValueHandlerPool {

    public static ValueHandlerImpl getValueHandler() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static void returnValueHandler(ValueHandlerImpl handler) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
