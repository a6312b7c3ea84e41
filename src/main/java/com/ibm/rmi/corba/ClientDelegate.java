package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ClientSubcontract;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.rmi.iiop.Connection;
import com.ibm.rmi.iiop.IIOPInputStream;
import com.ibm.rmi.iiop.IIOPOutputStream;
import com.ibm.rmi.iiop.ReplyMessage;
import com.ibm.rmi.pi.ClientRequestInfoImpl;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.Utility;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INV_OBJREF;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.PortableInterceptor.ForwardRequest;

/**
 * The client delegate of a remote object reference: requests over IIOP to the located IOR (the
 * IOR itself until a reply forwards the call elsewhere).
 */
public abstract class ClientDelegate extends org.omg.CORBA_2_3.portable.Delegate implements ClientSubcontract {

    public ORB orb;

    public IOR ior;

    /**
     * Starts as ior; replies and interceptors forward it, and retry and unmarshal set it back.
     */
    public IOR locatedIOR;

    /** Whether a LocateRequest found locatedIOR (used with enableLocateRequest). */
    private boolean located;

    /** The retries the calling thread made for its call in progress. */
    private static final ThreadLocal retries = new ThreadLocal();

    public void setOrb(ORB orb) {
        this.orb = orb;
    }

    public IOR marshal() {
        return ior;
    }

    public void unmarshal(IOR ior) {
        this.ior = ior;
        // A new IOR drops any earlier forward, and a LocateRequest is sent again when enabled.
        locatedIOR = ior;
        located = false;
    }

    public org.omg.CORBA.ORB orb(org.omg.CORBA.Object self) {
        return orb;
    }

    /**
     * A request on a connection from the ConnectionTable to the located IOR, asked first with a
     * LocateRequest when enableLocateRequest is set. It carries the ORB-version and stream-format
     * contexts, and CodeSets and SendingContextRunTime on a connection's first request.
     */
    public OutputStream request(org.omg.CORBA.Object self, String operation, boolean responseExpected) {
        // Repeats until the request is built or retry gives up; each retry first waits
        // requestRetriesDelay ms.
        while (true) {
            try {
                // Asked once; retry clears located after a failure at a forwarded address, so the
                // next pass asks again.
                if (orb.getLocateRequest() && !located)
                    locate();
                com.ibm.rmi.IOR target = (com.ibm.rmi.IOR) locatedIOR;
                Connection conn = connection(target);
                java.util.Vector contexts = new java.util.Vector();
                // Code sets are negotiated, and the CodeBase sent, once per connection, on its
                // first request.
                if (conn.takeFirstRequest()) {
                    ServiceContext cs = conn.negotiateCodeSets(target);
                    // No context is added when the negotiation yields none.
                    if (cs != null)
                        contexts.addElement(cs);
                    if (orb.getCbSupported())
                        contexts.addElement(sendingContextRunTime(conn));
                }
                contexts.addElement(orb.getPartnerServiceCtx());
                contexts.addElement(orb.getStreamFormatVersionCtx());
                ServiceContext[] list = new ServiceContext[contexts.size()];
                contexts.copyInto(list);
                // The interceptors see the request before the stub writes its arguments.
                return orb.getInterceptorManager().sendRequest(
                        conn.createRequest(target, operation, responseExpected, list), this, self);
            } catch (SystemException e) {
                if (!retry(e))
                    throw e;
            }
        }
    }

    /** This ORB's CodeBase IOR in a SendingContextRunTime (6) context, as replies carry it. */
    private ServiceContext sendingContextRunTime(Connection conn) {
        com.ibm.CORBA.iiop.CDROutputStream out = orb.newOutputStream();
        // The context data is an encapsulation and starts with its byte-order flag.
        out.putEndian();
        orb.getServantIOR(conn).write(out);
        ServiceContext sc = new com.ibm.rmi.ServiceContext(org.omg.IOP.SendingContextRunTime.value, out.toByteArray());
        // The bytes are copied out before the buffer goes back.
        out.releaseBuffer();
        return sc;
    }

    /**
     * Sends the request, unless send_request raised, and runs the client interceptors' ending
     * points for the outcome; what they leave is the outcome: a ForwardRequest makes the stub
     * call again at its location.
     */
    public InputStream invoke(org.omg.CORBA.Object self, OutputStream output) throws ApplicationException,
            RemarshalException {
        IIOPOutputStream out = (IIOPOutputStream) output;
        ClientRequestInfoImpl info = out.interceptorInfo;
        // Without interceptor info no ending points run, and send's outcome goes straight to the
        // stub.
        if (info == null)
            return send(out);
        IOR before = locatedIOR;
        Exception e = info.raised();
        InputStream in = null;
        // send_request raised: the request is never sent and its buffer is released; the exception
        // is passed to the receive points.
        if (e != null) {
            out.releaseBuffer();
        } else {
            try {
                in = send(out);
            } catch (RemarshalException r) {
                // A location changed by send is a forward, which interceptors see as a
                // ForwardRequest; an addressing change or a retry stays a RemarshalException.
                e = located && locatedIOR != before ? new ForwardRequest(orb.IORToObject(locatedIOR)) : r;
            } catch (Exception x) {
                e = x;
            }
        }
        // The receive points may replace the outcome, or clear it.
        e = info.receive(e);
        if (e instanceof ForwardRequest) {
            // located is set so the forwarded address is used without a further LocateRequest.
            locatedIOR = orb.objectToIOR(((ForwardRequest) e).forward);
            located = true;
            throw new RemarshalException();
        }
        if (e instanceof ApplicationException)
            throw (ApplicationException) e;
        if (e instanceof RemarshalException)
            throw (RemarshalException) e;
        if (e != null)
            throw (RuntimeException) e;
        return in;
    }

    /**
     * Sends the request and turns its reply into a result stream, an ApplicationException, the
     * system exception sent, or a RemarshalException that makes the stub call again: at the
     * forwarded location, in the addressing mode the server asked, or as a retry.
     */
    private InputStream send(IIOPOutputStream out) throws ApplicationException, RemarshalException {
        ReplyMessage reply;
        try {
            // the request is sent, and its reply received, here
            reply = out.getConnection().invoke(out, orb.getRequestTimeout());
        } catch (SystemException e) {
            if (retry(e))
                throw new RemarshalException();
            throw e;
        }
        if (out.interceptorInfo != null)
            out.interceptorInfo.replied(reply);
        // A oneway request has no reply.
        if (reply == null) { // oneway
            // A finished call clears the count, so the thread's next call starts again from zero
            // retries.
            retries.set(null);
            return null;
        }
        IIOPInputStream in = reply.getInputStream();
        switch (reply.getReplyStatus()) {
        case 0:
            retries.set(null);
            return in;
        case 1:
            retries.set(null);
            // peekString leaves the repository id in the stream, so the stub's helper reads it
            // again.
            throw new ApplicationException(in.peekString(), in);
        case 2:
            SystemException e = Utility.readSystemException(in, exceptionDetail(reply));
            if (retry(e))
                throw new RemarshalException();
            throw e;
        case 3: // LOCATION_FORWARD
        case 4: // LOCATION_FORWARD_PERM
            locatedIOR = readIOR(in);
            located = true;
            throw new RemarshalException();
        case 5: // NEEDS_ADDRESSING_MODE
            // The disposition is ORB-wide, and the repeated call is marshalled in it.
            orb.setAddressingDisposition(in.read_short());
            throw new RemarshalException();
        default:
            retries.set(null);
            // COMPLETED_MAYBE: the server may have run the operation before replying.
            throw new org.omg.CORBA.INTERNAL("Bad reply status " + reply.getReplyStatus(), MinorCodes.BAD_REPLYSTATUS,
                    CompletionStatus.COMPLETED_MAYBE);
        }
    }

    /** A reply is read from its own buffer, which holds nothing to give back. */
    public void releaseReply(org.omg.CORBA.Object self, InputStream input) {
    }

    /**
     * Sends a LocateRequest to the located IOR and follows its answer: here, forwarded, unknown
     * (OBJECT_NOT_EXIST) or a system exception.
     */
    private void locate() {
        com.ibm.rmi.IOR target = (com.ibm.rmi.IOR) locatedIOR;
        Connection conn = connection(target);
        // A null operation makes this a LocateRequest; it has its own timeout.
        ReplyMessage reply = conn.invoke(conn.createRequest(target, null, true, null), orb.getLocateRequestTimeout());
        IIOPInputStream in = reply.getInputStream();
        // LocateReply statuses: 0 unknown object, 1 object here (falls through), 2 and 3 forward,
        // 4 system exception, 5 needs addressing mode.
        switch (reply.getReplyStatus()) {
        case 0:
            throw new OBJECT_NOT_EXIST("LocateRequest: unknown object", MinorCodes.LOCATE_UNKNOWN_OBJECT, CompletionStatus.COMPLETED_NO);
        case 2: // OBJECT_FORWARD
        case 3: // OBJECT_FORWARD_PERM
            locatedIOR = readIOR(in);
            break;
        case 4:
            throw Utility.readSystemException(in, null);
        case 5:
            orb.setAddressingDisposition(in.read_short());
            // Asks again in the new addressing mode.
            locate();
        }
        located = true;
    }

    private Connection connection(com.ibm.rmi.IOR target) {
        // Without an IIOP profile there is no address to connect to.
        if (target.getProfile() == null || target.isHeadless())
            throw new INV_OBJREF("No IIOP profile in " + target.getTypeId(), 1330446337,
                    CompletionStatus.COMPLETED_NO);
        return (Connection) orb.getTransportManager().getConnection(target.getProfile());
    }

    private IOR readIOR(InputStream in) {
        com.ibm.rmi.IOR f = new com.ibm.rmi.IOR(orb);
        f.read((com.ibm.CORBA.iiop.CDRInputStream) in);
        return f;
    }

    /** The text of the reply's ExceptionDetailMessage context, or null. */
    private String exceptionDetail(ReplyMessage reply) {
        ServiceContext sc = reply.getServiceContext(org.omg.IOP.ExceptionDetailMessage.value);
        if (sc == null)
            return null;
        byte[] data = sc.getContextData();
        com.ibm.rmi.iiop.CDRInputStream in = (com.ibm.rmi.iiop.CDRInputStream) orb.newInputStream(data, data.length);
        in.setGIOPVersion(reply.getGIOPMajor(), reply.getGIOPMinor()); // the wstring format of the reply's version
        // The encapsulation's first byte gives its byte order.
        in.consumeEndian();
        return in.read_wstring();
    }

    /**
     * Whether to call again after the failure: a TRANSIENT or COMM_FAILURE that completed NO is
     * retried requestRetriesCount times, requestRetriesDelay ms apart, and a forwarded location
     * that fails so is left for the original.
     */
    private boolean retry(SystemException e) {
        // Only failures known not to have reached the operation are retried; repeating any other
        // could run it twice.
        if (!(e instanceof TRANSIENT || e instanceof COMM_FAILURE) || e.completed != CompletionStatus.COMPLETED_NO) {
            retries.set(null);
            return false;
        }
        // A forwarded address that failed is dropped for the original IOR, located again when
        // LocateRequests are on.
        if (locatedIOR != ior) {
            locatedIOR = ior;
            located = false;
        }
        Integer n = (Integer) retries.get();
        int done = n == null ? 0 : n.intValue();
        // With requestRetriesCount 3, a call runs at most four times: the fourth failure gives up.
        if (done >= orb.getRequestRetriesCount()) {
            retries.set(null);
            return false;
        }
        retries.set(new Integer(done + 1));
        if (com.ibm.CORBA.ras.ORBRas.isTrcLogging)
            com.ibm.CORBA.ras.ORBRas.orbTrcLogger.trace(8208L, this, "retry", "retry " + (done + 1) + " after " + e);
        try {
            // An interrupt only shortens the wait; the retry still happens.
            Thread.sleep(orb.getRequestRetriesDelay());
        } catch (InterruptedException ie) {
        }
        return true;
    }

    /** Sends a request the ORB answers for every object, with an optional string argument. */
    private InputStream ask(org.omg.CORBA.Object self, String operation, String arg) {
        // A forward, an addressing change or a retry ends in RemarshalException and the request is
        // made again.
        while (true) {
            try {
                OutputStream out = request(self, operation, true);
                if (arg != null)
                    out.write_string(arg);
                return invoke(self, out);
            } catch (RemarshalException e) {
            } catch (ApplicationException e) {
                // These operations raise no user exceptions, so any user exception is reported as
                // UNKNOWN.
                throw new org.omg.CORBA.UNKNOWN("Unexpected user exception " + e.getId(), MinorCodes.UNKNOWN_USER_EXC,
                        CompletionStatus.COMPLETED_MAYBE);
            }
        }
    }

    /** A client callback object's delegate has no IOR (its IOR is headless): its _ids answer. */
    protected boolean is_a_byRepid(org.omg.CORBA.Object self, String repId) {
        // && binds first: the IOR's type id when there is an IOR, or the Object id, which every
        // reference is; both are answered without a remote call.
        if (ior != null && repId.equals(ior.getTypeId()) || repId.equals("IDL:omg.org/CORBA/Object:1.0"))
            return true;
        String[] ids = ((ObjectImpl) self)._ids();
        for (int i = 0; i < ids.length; i++)
            if (repId.equals(ids[i]))
                return true;
        return false;
    }

    protected boolean is_a_byServer(org.omg.CORBA.Object self, String repId) {
        return ask(self, "_is_a", repId).read_boolean();
    }

    public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object self) {
        return ask(self, "_interface", null).read_Object();
    }

    public boolean non_existent(org.omg.CORBA.Object self) {
        try {
            return ask(self, "_non_existent", null).read_boolean();
        } catch (OBJECT_NOT_EXIST e) {
            return true;
        }
    }

    /** References are shared; the garbage collector frees them. */
    public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object self) {
        return self;
    }

    /** References are shared; the garbage collector frees them. */
    public void release(org.omg.CORBA.Object self) {
    }

    /** The same IIOP profile (host, port and object key). */
    public boolean is_equivalent(org.omg.CORBA.Object self, org.omg.CORBA.Object other) {
        if (self == other)
            return true;
        try {
            // Another reference not built on a ClientSubcontract delegate fails the casts and is
            // not equivalent.
            return ior.equals(((ClientSubcontract) ((ObjectImpl) other)._get_delegate()).marshal());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A client callback object, which has no IOR, hashes by identity. */
    public int hash(org.omg.CORBA.Object self, int maximum) {
        // The sign bit is cleared so the result is in 0..maximum: a hash of -5 with maximum 9
        // gives 2147483643 % 10 = 3.
        return ((ior != null ? ior.hashCode() : System.identityHashCode(self)) & 0x7fffffff) % (maximum + 1);
    }

    public org.omg.CORBA.Request request(org.omg.CORBA.Object self, String operation) {
        // The result is a NamedValue with an empty name, an empty Any and flags 0.
        return create_request(self, null, operation, new NVListImpl(orb, 0),
                new NamedValueImpl(orb, "", orb.create_any(), 0));
    }

    public org.omg.CORBA.Request create_request(org.omg.CORBA.Object self, org.omg.CORBA.Context ctx,
            String operation, org.omg.CORBA.NVList args, org.omg.CORBA.NamedValue result) {
        return create_request(self, ctx, operation, args, result, new ExceptionListImpl(), new ContextListImpl(orb));
    }

    public org.omg.CORBA.Request create_request(org.omg.CORBA.Object self, org.omg.CORBA.Context ctx,
            String operation, org.omg.CORBA.NVList args, org.omg.CORBA.NamedValue result,
            org.omg.CORBA.ExceptionList exceptions, org.omg.CORBA.ContextList contexts) {
        return new RequestImpl(orb, self, ctx, operation, args, result, exceptions, contexts);
    }

}
