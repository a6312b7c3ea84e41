package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ServerResponse;
import com.ibm.CORBA.iiop.ServiceContext;

import org.omg.CORBA.SystemException;

/**
 * The reply to a request, written as a GIOP Reply.
 */
public class ServerResponseImpl extends IIOPOutputStream implements ServerResponse {

    public ServerResponseImpl(ServerRequestImpl request, ServiceContext[] contexts) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ServerResponseImpl(ServerRequestImpl request, ServiceContext[] contexts, boolean user) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ServerResponseImpl(ServerRequestImpl request, ServiceContext[] contexts, SystemException ex) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ServerResponseImpl(ServerRequestImpl request, SystemException ex) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ServerResponseImpl(ServerRequestImpl request, ReplyMessage reply, IOR forward, boolean unused) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ServerResponseImpl(ServerRequestImpl request, ReplyMessage reply, short addressingMode) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void cancelReply() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
