package com.ibm.CORBA.iiop;

/**
 * The server side of a kind of object reference: it makes references, finds their servants by
 * object key and dispatches requests to them.
 */
public interface ServerSubcontract {

    /**
     * In ServerDelegate, null when nothing is filed under the key.
     */
    Object getServant(ObjectKey key);

    void destroyObjref(org.omg.CORBA.Object obj);

    /**
     * key may be null; ServerDelegate then numbers the object itself.
     */
    void createObjref(UserKey key, org.omg.CORBA.Object obj, Profile profile);

    /** Runs the request on the servant of its object key and returns the reply. */
    ServerResponse dispatch(ServerRequest request);
}
