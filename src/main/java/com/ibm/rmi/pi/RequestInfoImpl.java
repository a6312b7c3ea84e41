package com.ibm.rmi.pi;

import com.ibm.rmi.iiop.CDROutputStream;
import com.ibm.rmi.iiop.Message;
import com.ibm.rmi.iiop.RequestMessage;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.Utility;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_RESOURCES;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.Interceptor;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.LOCATION_FORWARD;
import org.omg.PortableInterceptor.RequestInfo;
import org.omg.PortableInterceptor.SUCCESSFUL;
import org.omg.PortableInterceptor.SYSTEM_EXCEPTION;
import org.omg.PortableInterceptor.TRANSPORT_RETRY;
import org.omg.PortableInterceptor.USER_EXCEPTION;

/**
 * What client and server interceptors share of a request, and the flow of its interception
 * points. A starting point runs on every interceptor in order, and those it completes on form the
 * flow; the intermediate point runs on the flow; then one ending point, chosen by the outcome,
 * runs on the flow in reverse order. An interceptor that raises ends a starting or intermediate
 * point; one that raises at an ending point changes the outcome the rest of the flow sees.
 */
abstract class RequestInfoImpl extends org.omg.CORBA.LocalObject implements RequestInfo {

    static final int START = 0, INTERMEDIATE = 1, REPLY = 2, EXCEPTION = 3, OTHER = 4;

    final InterceptorManager manager;

    final Interceptor[] interceptors;

    final RequestMessage request;

    /** Where the reply's service contexts are. */
    Message reply;

    final Any[] slots;

    /** How many interceptors (the first ones) are in the flow. */
    int flow;

    int point = -1;

    /** The outcome: a PortableInterceptor ReplyStatus and the exception (a ForwardRequest for LOCATION_FORWARD). */
    short status;

    Exception exception;

    RequestInfoImpl(InterceptorManager manager, Interceptor[] interceptors, RequestMessage request, Message reply,
            Any[] slots) {
        this.manager = manager;
        this.interceptors = interceptors;
        this.request = request;
        this.reply = reply;
        this.slots = slots;
    }

    abstract void call(Interceptor i, int point) throws ForwardRequest;

    /** Runs the starting or the intermediate point; what an interceptor raises ends it and is thrown. */
    void run(int point) throws ForwardRequest {
        this.point = point;
        for (int i = 0; i < (point == START ? interceptors.length : flow); i++) {
            call(interceptors[i], point);
            if (point == START)
                flow = i + 1;
        }
    }

    /**
     * Runs the ending points for the outcome (status and exception) and returns the exception the
     * flow leaves: the one given unless an interceptor raised another.
     */
    Exception end(int status, Exception e) {
        this.status = (short) status;
        exception = e;
        while (flow > 0) {
            point = this.status == SUCCESSFUL.value && response_expected() ? REPLY
                    : this.status == SYSTEM_EXCEPTION.value || this.status == USER_EXCEPTION.value ? EXCEPTION
                    : OTHER;
            try {
                call(interceptors[--flow], point);
            } catch (ForwardRequest f) {
                this.status = LOCATION_FORWARD.value;
                exception = f;
            } catch (SystemException x) {
                this.status = SYSTEM_EXCEPTION.value;
                exception = x;
            }
        }
        return exception;
    }

    /** The ReplyStatus of an outcome on the client. */
    static int statusOf(Exception e) {
        return e == null ? SUCCESSFUL.value : e instanceof SystemException ? SYSTEM_EXCEPTION.value
                : e instanceof ApplicationException ? USER_EXCEPTION.value
                : e instanceof ForwardRequest ? LOCATION_FORWARD.value : TRANSPORT_RETRY.value;
    }

    static void check(boolean available) {
        if (!available)
            throw new BAD_INV_ORDER("Not available at this interception point", MinorCodes.INVALID_PI_CALL,
                    CompletionStatus.COMPLETED_NO);
    }

    static NO_RESOURCES unavailable() {
        return new NO_RESOURCES("Not available to portable interceptors in Java", MinorCodes.INVALID_PI_OPERATION,
                CompletionStatus.COMPLETED_NO);
    }

    static org.omg.CORBA.NO_IMPLEMENT notImplemented(String name) {
        return new org.omg.CORBA.NO_IMPLEMENT(name + "() not implemented", 1229125892, CompletionStatus.COMPLETED_NO);
    }

    public int request_id() {
        return request.getRequestId();
    }

    public String operation() {
        return request.getOperation();
    }

    public boolean response_expected() {
        return request.isResponseExpected();
    }

    /** SYNC_WITH_TRANSPORT: this ORB has no Messaging policies to ask for another. */
    public short sync_scope() {
        return org.omg.Messaging.SYNC_WITH_TRANSPORT.value;
    }

    public short reply_status() {
        check(point >= REPLY);
        return status;
    }

    public org.omg.CORBA.Object forward_reference() {
        check(point == OTHER && status == LOCATION_FORWARD.value);
        return ((ForwardRequest) exception).forward;
    }

    public Any get_slot(int id) throws InvalidSlot {
        manager.checkSlot(id);
        return slots[id] != null ? slots[id] : manager.orb.create_any();
    }

    public ServiceContext get_request_service_context(int id) {
        return context(request, id);
    }

    public ServiceContext get_reply_service_context(int id) {
        check(point >= REPLY);
        return context(reply, id);
    }

    private static ServiceContext context(Message m, int id) {
        com.ibm.CORBA.iiop.ServiceContext sc = m == null ? null : m.getServiceContext(id);
        if (sc == null)
            throw new BAD_PARAM("No service context " + id, MinorCodes.INVALID_SERVICE_CONTEXT, CompletionStatus.COMPLETED_NO);
        return new ServiceContext(id, sc.getContextData());
    }

    static void add(Message m, ServiceContext sc, boolean replace) {
        if (!m.setServiceContext(new com.ibm.rmi.ServiceContext(sc.context_id, sc.context_data), replace))
            throw new BAD_INV_ORDER("Service context " + sc.context_id + " is there",
                    MinorCodes.SERVICE_CONTEXT_ID_EXISTS, CompletionStatus.COMPLETED_NO);
    }

    /**
     * The system exception of the outcome as an Any of its exception TypeCode; for a user
     * exception, whose TypeCode the ORB lacks, UNKNOWN with minor 1 as the specification says.
     */
    Any exceptionAny() {
        SystemException x = exception instanceof SystemException ? (SystemException) exception
                : new org.omg.CORBA.UNKNOWN("User exception", MinorCodes.UNKNOWN_USER_EXC,
                        CompletionStatus.COMPLETED_YES);
        org.omg.CORBA.ORB orb = manager.orb;
        CDROutputStream out = new CDROutputStream(orb);
        Utility.writeSystemException(x, out);
        String id = Utility.systemExceptionId(x);
        Any any = orb.create_any();
        StructMember completed = new StructMember("completed", orb.create_enum_tc(
                "IDL:omg.org/CORBA/CompletionStatus:1.0", "CompletionStatus", new String[] { "COMPLETED_YES",
                        "COMPLETED_NO", "COMPLETED_MAYBE" }), null);
        any.read_value(out.create_input_stream(), orb.create_exception_tc(id, id.substring(id.lastIndexOf('/') + 1,
                id.length() - 4), new StructMember[] {
                new StructMember("minor", orb.get_primitive_tc(TCKind.tk_ulong), null), completed }));
        out.releaseBuffer();
        return any;
    }

    public org.omg.Dynamic.Parameter[] arguments() {
        throw unavailable();
    }

    public org.omg.CORBA.TypeCode[] exceptions() {
        throw unavailable();
    }

    public String[] contexts() {
        throw unavailable();
    }

    public String[] operation_context() {
        throw unavailable();
    }

    public Any result() {
        throw unavailable();
    }
}
