package com.ibm.rmi;

import com.ibm.rmi.corba.INSRegistry;

/**
 * The ORB's subcontract registry, which also serves INS object keys.
 */
public class SubcontractRegistry extends com.ibm.CORBA.iiop.SubcontractRegistry {

    protected INSRegistry insRegistry;

    public SubcontractRegistry(com.ibm.CORBA.iiop.ORB orb) {
        super(orb);
    }

    public void setINSRegistry(INSRegistry registry) {
        insRegistry = registry;
    }

    /** A key this ORB did not make is an INS key, served by the INSRegistry. */
    public com.ibm.CORBA.iiop.ServerSubcontract getServerSubcontract(com.ibm.CORBA.iiop.ObjectKey key) {
        // Negative subcontract ids mark INS keys; before setINSRegistry is called such a key gets
        // null.
        return key.getSubcontractId() < 0 ? insRegistry : super.getServerSubcontract(key);
    }
}
