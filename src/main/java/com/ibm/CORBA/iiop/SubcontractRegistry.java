package com.ibm.CORBA.iiop;

/**
 * The ORB's server subcontracts, by id and by object key.
 */
public class SubcontractRegistry {

    public ServerSubcontract getServerSubcontract(int id) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ServerSubcontract getServerSubcontract(ObjectKey key) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void registerDefaultSubcontracts() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
