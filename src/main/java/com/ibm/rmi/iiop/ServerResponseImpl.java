package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ServerResponse;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.rmi.util.Utility;

import org.omg.CORBA.SystemException;

/**
 * The reply to a request, written as a GIOP Reply on the request's connection. A reply to a
 * oneway request, or one cancelled because a later reply replaced it, is never sent.
 */
public class ServerResponseImpl extends IIOPOutputStream implements ServerResponse {

    /** NO_EXCEPTION */
    public ServerResponseImpl(ServerRequestImpl request, ServiceContext[] contexts) {
        this(request, contexts, 0);
    }

    /** USER_EXCEPTION (or NO_EXCEPTION if user is false) */
    public ServerResponseImpl(ServerRequestImpl request, ServiceContext[] contexts, boolean user) {
        this(request, contexts, user ? 1 : 0);
    }

    /** SYSTEM_EXCEPTION; the caller writes the exception. */
    public ServerResponseImpl(ServerRequestImpl request, ServiceContext[] contexts, SystemException ex) {
        this(request, contexts, 2);
    }

    /** SYSTEM_EXCEPTION without contexts, the exception written here. */
    public ServerResponseImpl(ServerRequestImpl request, SystemException ex) {
        this(request, null, 2);
        Utility.writeSystemException(ex, this);
    }

    /** LOCATION_FORWARD to the IOR. */
    public ServerResponseImpl(ServerRequestImpl request, ReplyMessage reply, IOR forward, boolean unused) {
        this(request, reply);
        forward.write(this);
    }

    /** NEEDS_ADDRESSING_MODE with the disposition the server needs. */
    public ServerResponseImpl(ServerRequestImpl request, ReplyMessage reply, short addressingMode) {
        this(request, reply);
        write_short(addressingMode);
    }

    private ServerResponseImpl(ServerRequestImpl request, ServiceContext[] contexts, int status) {
        this(request, new ReplyMessage(contexts, request.getRequestId(), status, request.getGIOPMajor(),
                request.getGIOPMinor()));
    }

    private ServerResponseImpl(ServerRequestImpl request, ReplyMessage reply) {
        super(request.getConnection(), reply, 1);
        cancelled = request.isOneWay();
        request.cancelFirstResponse(this);
    }

    public void cancelReply() {
        cancelled = true;
    }
}
