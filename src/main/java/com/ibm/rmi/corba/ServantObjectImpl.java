package com.ibm.rmi.corba;

/**
 * The ServantObject of one same-ORB call, counting the calls on its base.
 */
public class ServantObjectImpl extends com.ibm.CORBA.iiop.ServantObject {

    public boolean preinvoked;

    public Object cookie;

    public ServantObjectImpl baseServantObject;

    public ServantObjectImpl(com.ibm.CORBA.iiop.ORB orb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ServantObjectImpl(com.ibm.CORBA.iiop.ORB orb, ServantObjectImpl base) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int requestCount() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int incrementRequestCounter() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int decrementRequestCounter() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
