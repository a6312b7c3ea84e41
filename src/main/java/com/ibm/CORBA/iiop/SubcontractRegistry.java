package com.ibm.CORBA.iiop;

import java.util.Hashtable;

/**
 * The ORB's server subcontracts, by id and by object key.
 */
public class SubcontractRegistry {

    protected ORB orb;

    private final Hashtable subcontracts = new Hashtable();

    public void register(int id, ServerSubcontract sc) {
        subcontracts.put(new Integer(id), sc);
    }

    public ServerSubcontract getServerSubcontract(int id) {
        return (ServerSubcontract) subcontracts.get(new Integer(id));
    }

    /**
     * The subcontract that made the key; null for a key of another ORB (or an earlier run of
     * this one).
     */
    public ServerSubcontract getServerSubcontract(ObjectKey key) {
        int id = key.getSubcontractId();
        return id >= 0 && key.getServerId() == orb.getTransientServerId() ? getServerSubcontract(id) : null;
    }

    public void registerDefaultSubcontracts() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
