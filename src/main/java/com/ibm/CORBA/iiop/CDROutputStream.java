package com.ibm.CORBA.iiop;

/**
 * Base of the ORB's CDR output streams.
 */
public abstract class CDROutputStream extends org.omg.CORBA_2_3.portable.OutputStream {

    /**
     * Writes the byte-order flag that starts an encapsulation.
     */
    public abstract void putEndian();

    /**
     * Gives the bytes written, starting with the byte-order flag when putEndian came first.
     */
    public abstract byte[] toByteArray();

    public abstract void releaseBuffer();
}
