package com.ibm.rmi.corba;

/**
 * The ServantObject of one same-ORB call, counting the calls on its base. A delegate keeps one
 * base per servant; each call gets a copy of it whose baseServantObject is that base.
 */
public class ServantObjectImpl extends com.ibm.CORBA.iiop.ServantObject {

    public boolean preinvoked;

    public Object cookie;

    public ServantObjectImpl baseServantObject;

    /** Calls in progress (on a base). */
    private int requests;

    public ServantObjectImpl(com.ibm.CORBA.iiop.ORB orb) {
    }

    /**
     * A per-call copy: base must not be null, its tie and servant are taken over, and base is kept
     * so the count is kept on it.
     */
    public ServantObjectImpl(com.ibm.CORBA.iiop.ORB orb, ServantObjectImpl base) {
        baseServantObject = base;
        tie = base.tie;
        servant = base.servant;
    }

    public synchronized int requestCount() {
        return requests;
    }

    /**
     * Synchronized, so calls on several threads sharing one base never lose a count.
     */
    public synchronized int incrementRequestCounter() {
        return ++requests;
    }

    public synchronized int decrementRequestCounter() {
        return --requests;
    }
}
