package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ObjectURL;

/**
 * An IOR: string, or an IOR already read; it resolves to a reference whose delegate calls the
 * IOR, or the servant when this ORB serves it (null for the null IOR).
 */
public class IorURL extends ObjectURL {

    private final String url;

    /**
     * Parsed from url on the first resolve only, then kept for every later one.
     */
    private com.ibm.rmi.IOR ior;

    public IorURL(String url) {
        this.url = url;
    }

    public IorURL(com.ibm.CORBA.iiop.IOR ior, ORB orb) {
        this.url = null;
        this.ior = (com.ibm.rmi.IOR) ior;
    }

    public org.omg.CORBA.Object resolve(com.ibm.CORBA.iiop.ORB orb) {
        if (ior == null)
            ior = new com.ibm.rmi.IOR(orb, url);
        if (ior.isNull())
            return null;
        // The reference knows only the IOR's type id as its _ids.
        final String[] ids = { ior.getTypeId() };
        org.omg.CORBA.portable.ObjectImpl obj = new org.omg.CORBA_2_3.portable.ObjectImpl() {
            public String[] _ids() {
                return ids;
            }
        };
        // A reference to an object this ORB serves (a key it made) gets the servant, so that
        // calls on it stay in the ORB.
        com.ibm.CORBA.iiop.ObjectKey key = ior.getProfile() == null ? null : ior.getProfile().getObjectKeyObject();
        // No profile or a negative subcontract id means a key this ORB did not make, so no servant
        // is looked up.
        com.ibm.CORBA.iiop.ServerSubcontract sub = key == null || key.getSubcontractId() < 0 ? null
                : orb.getSubcontractRegistry().getServerSubcontract(key);
        Object servant = sub == null ? null : sub.getServant(key);
        // A POA servant that is a Tie (rmic -iiop -poa) is entered as itself and its target is
        // called: its thisObject() would make this reference again.
        boolean poaTie = servant instanceof org.omg.PortableServer.Servant && servant instanceof javax.rmi.CORBA.Tie;
        com.ibm.CORBA.iiop.ClientDelegate d = new com.ibm.CORBA.iiop.ClientDelegate();
        // With no servant the delegate calls the IOR; with one, the servant, or a Tie's target, is
        // called in the ORB.
        d.setOrb(orb, ior, poaTie ? ((javax.rmi.CORBA.Tie) servant).getTarget() : servant, sub);
        if (poaTie)
            d.getServant().tie = servant;
        obj._set_delegate(d);
        return obj;
    }
}
