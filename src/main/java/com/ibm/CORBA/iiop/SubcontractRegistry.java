package com.ibm.CORBA.iiop;

import com.ibm.rmi.util.MinorCodes;

import java.util.Hashtable;

/**
 * The ORB's server subcontracts, by id and by object key.
 */
public class SubcontractRegistry {

    protected final ORB orb;

    private final Hashtable serverSubcontracts = new Hashtable();

    protected SubcontractRegistry(ORB orb) {
        this.orb = orb;
    }

    public void register(int id, ServerSubcontract sc) {
        // An id registered again replaces the earlier subcontract.
        serverSubcontracts.put(new Integer(id), sc);
    }

    public ServerSubcontract getServerSubcontract(int id) {
        ServerSubcontract sc = (ServerSubcontract) serverSubcontracts.get(new Integer(id));
        // An unknown id here raises INTERNAL; the ObjectKey lookup returns null instead.
        if (sc == null) {
            throw new org.omg.CORBA.INTERNAL("No server subcontract " + id, MinorCodes.BAD_SUBCONTRACT_ID,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
        return sc;
    }

    /**
     * The subcontract that made the key; null for a key of another ORB (or an earlier run of
     * this one).
     */
    public ServerSubcontract getServerSubcontract(ObjectKey key) {
        int id = key.getSubcontractId();
        // A key from an earlier run carries another server id and so gets null, even with a known
        // subcontract id.
        return id >= 0 && key.getServerId() == orb.getTransientServerId()
                ? (ServerSubcontract) serverSubcontracts.get(new Integer(id)) : null;
    }

    /**
     * Subcontract 0 serves objects connected to the ORB, 1 those registered with an
     * ObjectResolver.
     */
    public void registerDefaultSubcontracts() {
        serverSubcontracts.put(new Integer(0), new ServerDelegate(orb, 0));
        // One class under two ids: their keys differ in bytes 4 to 7.
        serverSubcontracts.put(new Integer(1), new ServerDelegate(orb, 1));
    }
}
