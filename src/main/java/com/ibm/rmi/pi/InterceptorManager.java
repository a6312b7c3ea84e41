package com.ibm.rmi.pi;

import com.ibm.rmi.iiop.RequestMessage;
import com.ibm.rmi.iiop.ServerRequestImpl;

import java.util.List;

/**
 * The ORB's portable interceptors: initializers, and the interceptors they register.
 */
public class InterceptorManager {

    public InterceptorManager(com.ibm.rmi.corba.ORB orb) {
    }

    public boolean haveLocalClientInterceptors() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean haveLocalServerInterceptors() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean haveServerInterceptors() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Object runPreInit(List initializers) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void runPostInit(Object preInitResult) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void initComplete(CurrentImpl current) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ServerRequestInfoImpl createServerInfo(ServerRequestImpl request, RequestMessage message,
            Object connectionData, boolean local) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void iterateReceiveContext(ServerRequestInfoImpl info) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
