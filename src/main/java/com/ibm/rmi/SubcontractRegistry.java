package com.ibm.rmi;

import com.ibm.rmi.corba.INSRegistry;

/**
 * The ORB's subcontract registry, which also serves INS object keys.
 */
public class SubcontractRegistry extends com.ibm.CORBA.iiop.SubcontractRegistry {

    public SubcontractRegistry(com.ibm.CORBA.iiop.ORB orb) {
        this.orb = orb;
    }

    public void setINSRegistry(INSRegistry registry) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
