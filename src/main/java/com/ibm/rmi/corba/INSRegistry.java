package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServerDelegate;
import com.ibm.CORBA.iiop.ServerRequest;
import com.ibm.CORBA.iiop.ServerResponse;
import com.ibm.CORBA.iiop.ServerSubcontract;

import java.util.Hashtable;

import org.omg.CORBA.CompletionStatus;

/**
 * Objects served under plain string object keys (corbaloc); the subcontract of those keys.
 */
public class INSRegistry implements ServerSubcontract {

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

    public Object getServant(ObjectKey key) {
        return lookup(new String(key.getBytes()));
    }

    public ServerResponse dispatch(ServerRequest request) {
        Object servant = getServant(request.getObjectKeyObject());
        if (servant == null)
            throw new org.omg.CORBA.OBJECT_NOT_EXIST("No object for key " + request.getObjectKeyObject(),
                    1229126673, CompletionStatus.COMPLETED_NO);
        return ServerDelegate.invoke(request, servant);
    }

    public void createObjref(com.ibm.CORBA.iiop.UserKey key, org.omg.CORBA.Object obj,
            com.ibm.CORBA.iiop.Profile profile) {
        throw new org.omg.CORBA.NO_IMPLEMENT("createObjref() not implemented", 1229125892,
                CompletionStatus.COMPLETED_NO);
    }

    public void destroyObjref(org.omg.CORBA.Object obj) {
        throw new org.omg.CORBA.NO_IMPLEMENT("destroyObjref() not implemented", 1229125892,
                CompletionStatus.COMPLETED_NO);
    }
}
