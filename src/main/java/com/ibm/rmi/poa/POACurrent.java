package com.ibm.rmi.poa;

import org.omg.PortableServer.CurrentPackage.NoContext;

/**
 * The POA and object id of the request being dispatched on this thread.
 */
public class POACurrent extends org.omg.CORBA.LocalObject implements org.omg.PortableServer.Current {

    public POACurrent() {
    }

    public org.omg.PortableServer.POA get_POA() throws org.omg.PortableServer.CurrentPackage.NoContext {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public byte[] get_object_id() throws org.omg.PortableServer.CurrentPackage.NoContext {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

}
