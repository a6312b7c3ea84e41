package com.ibm.rmi.pi;

import com.ibm.rmi.iiop.RequestMessage;
import com.ibm.rmi.util.MinorCodes;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;
import org.omg.PortableInterceptor.ForwardRequest;

/**
 * The interceptor points of a call to a servant in the same ORB: the client's and the server's
 * around the servant, the service contexts the client adds reaching the server and those the
 * server adds reaching the client.
 */
public class LocalRequest {

    private final ClientRequestInfoImpl client;

    private final ServerRequestInfoImpl server;

    /** What the call ended with before the ending points: null, or what setException gave. */
    private Exception outcome;

    public LocalRequest(com.ibm.CORBA.iiop.ORB orb, com.ibm.CORBA.iiop.IOR ior, String operation,
            com.ibm.CORBA.iiop.ClientDelegate delegate, org.omg.CORBA.Object target) {
        InterceptorManager im = orb.getInterceptorManager();
        RequestMessage m = im.localRequest(ior, operation);
        server = im.haveLocalServerInterceptors() && im.server.length > 0 ? im.createServerInfo(null, m, null, true)
                : null;
        client = im.haveLocalClientInterceptors() && im.client.length > 0 ? new ClientRequestInfoImpl(im, m,
                server == null ? null : server.reply, delegate, target) : null;
    }

    /** send_request, then receive_request_service_contexts; what an interceptor raises is thrown. */
    public void runRequestInterceptors1() throws ForwardRequest {
        if (client != null)
            client.run(RequestInfoImpl.START);
        if (server != null)
            server.run(RequestInfoImpl.START);
    }

    /** receive_request, once the servant is found. */
    public void runRequestInterceptors2() throws ForwardRequest {
        if (server != null)
            server.receiveRequest();
    }

    /** The call failed before the servant ran; a Java exception counts as UNKNOWN. */
    public void setException(Throwable t) {
        outcome = t instanceof SystemException || t instanceof ForwardRequest ? (Exception) t
                : new org.omg.CORBA.UNKNOWN(t.toString(), MinorCodes.UNKNOWN_PI_EXC, CompletionStatus.COMPLETED_NO);
    }

    /**
     * The server's ending points, then the client's, each seeing the outcome the other left. A
     * forward is thrown for the delegate to follow, as is a system exception an interceptor
     * raised.
     */
    public void runResponseInterceptors() throws ForwardRequest {
        Exception e = outcome;
        if (server != null)
            e = server.end(RequestInfoImpl.statusOf(e), e);
        if (client != null)
            e = client.end(RequestInfoImpl.statusOf(e), e);
        if (e instanceof ForwardRequest)
            throw (ForwardRequest) e;
        if (e != outcome)
            throw (SystemException) e;
    }
}
