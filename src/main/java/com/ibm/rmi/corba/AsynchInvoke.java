package com.ibm.rmi.corba;

/**
 * Runs a deferred request on its own thread and tells the ORB when its response is there.
 */
public class AsynchInvoke implements Runnable {

    public AsynchInvoke(ORB orb, RequestImpl request, boolean notifyOrb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void run() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
