package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServerDelegate;
import com.ibm.CORBA.iiop.ServerRequest;
import com.ibm.CORBA.iiop.ServerResponse;
import com.ibm.CORBA.iiop.ServerSubcontract;
import com.ibm.rmi.util.MinorCodes;

import java.util.Hashtable;

import org.omg.CORBA.CompletionStatus;

/**
 * Objects served under plain string object keys (corbaloc); the subcontract of those keys. After
 * the objects registered here, this ORB's initial references answer under their names, but for
 * local objects. A request reaches an InvokeHandler registered here directly; any other object
 * is a reference, to which the request is forwarded (LOCATION_FORWARD).
 */
public class INSRegistry implements ServerSubcontract {

    /**
     * A key maps to one object: register replaces any object already under that key. A null key or
     * object throws NullPointerException.
     */
    private final Hashtable objects = new Hashtable();

    private final com.ibm.rmi.iiop.ORB orb;

    public INSRegistry(com.ibm.rmi.iiop.ORB orb) {
        this.orb = orb;
    }

    public void register(String key, org.omg.CORBA.Object obj) {
        objects.put(key, obj);
    }

    /** The object served under key, or null. */
    public org.omg.CORBA.Object lookup(String key) {
        org.omg.CORBA.Object obj = (org.omg.CORBA.Object) objects.get(key);
        if (obj == null)
            obj = orb.initialReferenceClient.lookup(key);
        // A local object is never served under a key, whether it came from here or from the
        // initial references; it answers null like an unknown key.
        return obj instanceof org.omg.CORBA.LocalObject ? null : obj;
    }

    public Object getServant(ObjectKey key) {
        return lookup(new String(key.getBytes(), 0)); // octet to char, as Corbaloc makes keys
    }

    public ServerResponse dispatch(ServerRequest request) {
        Object servant = getServant(request.getObjectKeyObject());
        if (servant == null)
            throw new org.omg.CORBA.OBJECT_NOT_EXIST("No object for key " + request.getObjectKeyObject(),
                    MinorCodes.SERVANT_NOT_FOUND_1, CompletionStatus.COMPLETED_NO);
        // Any object other than an InvokeHandler is only a reference, so the client is told to
        // retry at that object's IOR.
        if (!(servant instanceof org.omg.CORBA.portable.InvokeHandler))
            return ((com.ibm.rmi.iiop.ServerRequestImpl) request).createLocationForward(
                    orb.objectToIOR((org.omg.CORBA.Object) servant));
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
