package com.ibm.CORBA.iiop;

/**
 * The server side of a kind of object reference.
 */
public interface ServerSubcontract {

    Object getServant(ObjectKey key);

    void destroyObjref(org.omg.CORBA.Object obj);

    void createObjref(UserKey key, org.omg.CORBA.Object obj, Profile profile);
}
