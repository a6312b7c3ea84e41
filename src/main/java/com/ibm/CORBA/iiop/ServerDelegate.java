package com.ibm.CORBA.iiop;

/**
 * Server subcontract 0: objects connected to the ORB without a POA.
 */
public class ServerDelegate implements ServerSubcontract {

    protected final ORB orb;

    protected final int scid;

    public ServerDelegate(ORB orb, int scid) {
        this.orb = orb;
        this.scid = scid;
    }

    public Object doPreinvoke(Object tie, String operation) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void doPostinvoke(Object cookie) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Object getServant(ObjectKey key) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void destroyObjref(org.omg.CORBA.Object obj) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void createObjref(UserKey key, org.omg.CORBA.Object obj, Profile profile) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
