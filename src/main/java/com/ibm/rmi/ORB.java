package com.ibm.rmi;

import com.ibm.CORBA.transport.TransportManager;
import com.ibm.rmi.iiop.BufferPool;

/**
 * Root of the ORB class chain.
 */
public abstract class ORB extends org.omg.CORBA_2_3.ORB {

    /**
     * Each concrete ORB supplies its own buffer pool and transport manager.
     */
    public abstract BufferPool getBufferPool();

    public abstract TransportManager getTransportManager();
}
