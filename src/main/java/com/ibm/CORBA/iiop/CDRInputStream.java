package com.ibm.CORBA.iiop;

/**
 * Base of the ORB's CDR input streams.
 */
public abstract class CDRInputStream extends org.omg.CORBA_2_3.portable.InputStream {

    /**
     * Reads the byte-order flag that starts an encapsulation and reads the rest in that order.
     */
    public abstract void consumeEndian();
}
