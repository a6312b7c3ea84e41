package com.ibm.rmi.pi;

import com.ibm.rmi.Profile;
import com.ibm.rmi.iiop.Message;
import com.ibm.rmi.iiop.RequestMessage;
import com.ibm.rmi.util.Utility;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.Interceptor;

/**
 * What client interceptors see of a request: its request scope of PICurrent is a copy of the
 * caller's slots when the request is made.
 */
public class ClientRequestInfoImpl extends RequestInfoImpl implements ClientRequestInfo {

    private final com.ibm.rmi.corba.ClientDelegate delegate;

    private final org.omg.CORBA.Object target;

    /** Whether send_request added service contexts, which a header already written lacks. */
    boolean added;

    ClientRequestInfoImpl(InterceptorManager manager, RequestMessage request, Message reply,
            com.ibm.rmi.corba.ClientDelegate delegate, org.omg.CORBA.Object target) {
        super(manager, manager.client, request, reply, manager.current.copySlots(true));
        this.delegate = delegate;
        this.target = target;
    }

    void call(Interceptor i, int point) throws ForwardRequest {
        ClientRequestInterceptor c = (ClientRequestInterceptor) i;
        if (point == START)
            c.send_request(this);
        else if (point == REPLY)
            c.receive_reply(this);
        else if (point == EXCEPTION)
            c.receive_exception(this);
        else
            c.receive_other(this);
    }

    /** What send_request raised, which the request then ends with unsent; else null. */
    public Exception raised() {
        return exception;
    }

    /** The reply received, whose service contexts receive_reply and the others see. */
    public void replied(com.ibm.rmi.iiop.ReplyMessage reply) {
        this.reply = reply;
    }

    /**
     * Runs the ending points for the outcome of the request: null for a reply, else the
     * ApplicationException, SystemException, ForwardRequest or RemarshalException (a retry) it
     * ended with. Returns the outcome the interceptors leave.
     */
    public Exception receive(Exception outcome) {
        return end(statusOf(outcome), outcome);
    }

    public org.omg.CORBA.Object target() {
        return target;
    }

    public org.omg.CORBA.Object effective_target() {
        return delegate.locatedIOR == delegate.ior ? target : manager.orb.IORToObject(delegate.locatedIOR);
    }

    public org.omg.IOP.TaggedProfile effective_profile() {
        return ((Profile) delegate.locatedIOR.getProfile()).toTaggedProfile();
    }

    public org.omg.CORBA.Any received_exception() {
        check(point == EXCEPTION);
        return exceptionAny();
    }

    public String received_exception_id() {
        check(point == EXCEPTION);
        return exception instanceof ApplicationException ? ((ApplicationException) exception).getId() : Utility
                .systemExceptionId((SystemException) exception);
    }

    public TaggedComponent get_effective_component(int id) {
        byte[] data = ((Profile) delegate.locatedIOR.getProfile()).getComponent(id);
        if (data == null)
            throw new BAD_PARAM("No component " + id, 1330446364, CompletionStatus.COMPLETED_NO);
        return new TaggedComponent(id, data);
    }

    public TaggedComponent[] get_effective_components(int id) {
        throw notImplemented("get_effective_components");
    }

    public org.omg.CORBA.Policy get_request_policy(int type) {
        throw notImplemented("get_request_policy");
    }

    public void add_request_service_context(ServiceContext sc, boolean replace) {
        check(point == START);
        add(request, sc, replace);
        added = true;
    }
}
