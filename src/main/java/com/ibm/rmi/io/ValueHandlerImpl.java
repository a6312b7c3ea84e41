package com.ibm.rmi.io;

import java.io.Serializable;

/**
 * Writes and reads Java objects as RMI-IIOP values.
 */
public class ValueHandlerImpl {

    public void writeValue(org.omg.CORBA.portable.OutputStream out, Serializable value, byte streamFormatVersion) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
