package com.ibm.rmi.pi;

import org.omg.PortableInterceptor.ForwardRequest;

/**
 * The interceptor points of a call to a servant in the same ORB.
 */
public class LocalRequest {

    public LocalRequest(com.ibm.CORBA.iiop.ORB orb, com.ibm.CORBA.iiop.IOR ior, String operation,
            com.ibm.CORBA.iiop.ClientDelegate delegate, org.omg.CORBA.Object target) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void runRequestInterceptors1() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void runRequestInterceptors2() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setException(Throwable t) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void runResponseInterceptors() throws ForwardRequest {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
