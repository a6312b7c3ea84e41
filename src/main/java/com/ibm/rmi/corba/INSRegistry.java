package com.ibm.rmi.corba;

import java.util.Hashtable;

/**
 * Objects served under plain string object keys (corbaloc).
 */
public class INSRegistry {

    private final Hashtable objects = new Hashtable();

    public INSRegistry(com.ibm.rmi.iiop.ORB orb) {
    }

    public void register(String key, org.omg.CORBA.Object obj) {
        objects.put(key, obj);
    }

    /** The object served under key, or null. */
    public org.omg.CORBA.Object lookup(String key) {
        return (org.omg.CORBA.Object) objects.get(key);
    }
}
