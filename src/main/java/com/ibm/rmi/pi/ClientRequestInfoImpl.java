package com.ibm.rmi.pi;

import com.ibm.rmi.Profile;
import com.ibm.rmi.corba.RequestImpl;
import com.ibm.rmi.iiop.Message;
import com.ibm.rmi.iiop.ReplyMessage;
import com.ibm.rmi.iiop.RequestMessage;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.Utility;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ParameterMode;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.Dynamic.Parameter;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.Interceptor;

/**
 * What client interceptors see of a request: its request scope of PICurrent is a copy of the
 * caller's slots when the request is made. A DII request's arguments, exceptions, contexts and
 * result are those of its RequestImpl; a stub's are not available (NO_RESOURCES).
 */
public class ClientRequestInfoImpl extends RequestInfoImpl implements ClientRequestInfo {

    private final com.ibm.rmi.corba.ClientDelegate delegate;

    private final org.omg.CORBA.Object target;

    /** The DII request this is, or null. */
    private final RequestImpl dii = (RequestImpl) RequestImpl.sending.get();

    /** Whether send_request added service contexts, which a header already written lacks. */
    boolean added;

    ClientRequestInfoImpl(InterceptorManager manager, RequestMessage request, Message reply,
            com.ibm.rmi.corba.ClientDelegate delegate, org.omg.CORBA.Object target) {
        // The slots are copied at this point, so the caller's later PICurrent changes do not reach
        // this request's interceptors.
        super(manager, manager.client, request, reply, manager.current.copySlots(true));
        this.delegate = delegate;
        this.target = target;
        RequestImpl.sending.set(null);
    }

    void call(Interceptor i, int point) throws ForwardRequest {
        ClientRequestInterceptor c = (ClientRequestInterceptor) i;
        // Any other point goes to receive_other.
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
        try {
            // A DII request reads its reply only on success. A failure while reading becomes the
            // outcome, so interceptors see it instead of a reply.
            if (dii != null && outcome == null && reply != null)
                dii.readReply(((ReplyMessage) reply).getInputStream());
        } catch (Exception e) {
            outcome = e;
        }
        return end(statusOf(outcome), outcome);
    }

    public org.omg.CORBA.Object target() {
        return target;
    }

    public org.omg.CORBA.Object effective_target() {
        // locatedIOR differs from ior after a forward, and the effective target is then a new
        // object for the located IOR.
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
        // At the EXCEPTION point the exception is taken to be an ApplicationException, or
        // otherwise a SystemException.
        return exception instanceof ApplicationException ? ((ApplicationException) exception).getId() : Utility
                .systemExceptionId((SystemException) exception);
    }

    public TaggedComponent get_effective_component(int id) {
        // get_effective_components throws BAD_PARAM when there are none, so index 0 always exists.
        // The first of several is returned.
        return get_effective_components(id)[0];
    }

    public TaggedComponent[] get_effective_components(int id) {
        TaggedComponent[] c = ((Profile) delegate.locatedIOR.getProfile()).getComponents(id);
        if (c.length == 0)
            throw new BAD_PARAM("No component " + id, MinorCodes.INVALID_COMPONENT_ID, CompletionStatus.COMPLETED_NO);
        return c;
    }

    public org.omg.CORBA.Policy get_request_policy(int type) {
        // No request policies are held, so every type is INV_POLICY.
        throw new INV_POLICY("No policy of type " + type, MinorCodes.BAD_POLICY_TYPE, CompletionStatus.COMPLETED_NO);
    }

    public void add_request_service_context(ServiceContext sc, boolean replace) {
        check(point == START);
        add(request, sc, replace);
        // Records that the message header must be written again to carry the new context.
        added = true;
    }

    /**
     * The DII request's arguments (with the mode of their flags), exceptions, contexts and the
     * name/value pairs of its context that the contexts match.
     */
    private Object[] details() {
        if (dii == null)
            throw unavailable();
        try {
            NVList args = dii.arguments();
            Parameter[] params = new Parameter[args.count()];
            for (int i = 0; i < params.length; i++)
                params[i] = new Parameter(args.item(i).value(), ParameterMode.from_int((args.item(i).flags() & 3) - 1));
            TypeCode[] excTypes = new TypeCode[dii.exceptions().count()];
            for (int i = 0; i < excTypes.length; i++)
                excTypes[i] = dii.exceptions().item(i);
            String[] ctxNames = new String[dii.contexts().count()];
            for (int i = 0; i < ctxNames.length; i++)
                ctxNames[i] = dii.contexts().item(i);
            // The order is fixed: arguments, exceptions, contexts, context values. The accessors
            // below index by it.
            return new Object[] { params, excTypes, ctxNames, dii.contextValues() };
        } catch (Bounds e) {
            // Bounds is raised only if a list shrinks while it is being copied.
            throw new org.omg.CORBA.INTERNAL("Request list changed: " + e, 1229125019, CompletionStatus.COMPLETED_NO);
        }
    }

    public Parameter[] arguments() {
        check(point == START || point == REPLY);
        return (Parameter[]) details()[0];
    }

    public TypeCode[] exceptions() {
        // Unlike arguments, exceptions and contexts are not limited to particular points.
        return (TypeCode[]) details()[1];
    }

    public String[] contexts() {
        return (String[]) details()[2];
    }

    public String[] operation_context() {
        check(point == START || point == REPLY);
        return (String[]) details()[3];
    }

    public org.omg.CORBA.Any result() {
        check(point == REPLY);
        if (dii == null)
            throw unavailable();
        return dii.return_value();
    }
}
