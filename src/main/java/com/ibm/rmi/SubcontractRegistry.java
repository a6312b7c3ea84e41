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
}
