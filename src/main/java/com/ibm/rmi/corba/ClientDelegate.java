package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ClientSubcontract;
import com.ibm.CORBA.iiop.IOR;

/**
 * The client delegate of a remote object reference: requests over IIOP.
 */
public abstract class ClientDelegate extends org.omg.CORBA_2_3.portable.Delegate implements ClientSubcontract {

    public ORB orb;

    public IOR ior;

    public IOR locatedIOR;

    public void setOrb(ORB orb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public IOR marshal() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void unmarshal(IOR ior) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    protected boolean is_a_byRepid(org.omg.CORBA.Object self, String repId) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    protected boolean is_a_byServer(org.omg.CORBA.Object self, String repId) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object self) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean non_existent(org.omg.CORBA.Object self) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void release(org.omg.CORBA.Object a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean is_equivalent(org.omg.CORBA.Object a0, org.omg.CORBA.Object a1) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int hash(org.omg.CORBA.Object a0, int a1) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Request request(org.omg.CORBA.Object a0, java.lang.String a1) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Request create_request(org.omg.CORBA.Object a0, org.omg.CORBA.Context a1, java.lang.String a2, org.omg.CORBA.NVList a3, org.omg.CORBA.NamedValue a4) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Request create_request(org.omg.CORBA.Object a0, org.omg.CORBA.Context a1, java.lang.String a2, org.omg.CORBA.NVList a3, org.omg.CORBA.NamedValue a4, org.omg.CORBA.ExceptionList a5, org.omg.CORBA.ContextList a6) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

}
