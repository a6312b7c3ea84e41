package com.ibm.rmi.pi;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.rmi.iiop.ReplyMessage;
import com.ibm.rmi.iiop.RequestMessage;
import com.ibm.rmi.util.MinorCodes;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.Interceptor;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.LOCATION_FORWARD;
import org.omg.PortableInterceptor.SUCCESSFUL;
import org.omg.PortableInterceptor.SYSTEM_EXCEPTION;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.PortableInterceptor.TRANSPORT_RETRY;
import org.omg.PortableInterceptor.USER_EXCEPTION;
import org.omg.PortableServer.Servant;

/**
 * What server interceptors see of a request. Its request scope of PICurrent starts empty and is
 * the servant thread's PICurrent from receive_request to the ending points; the reply service
 * contexts they add are kept until the reply is made.
 */
public class ServerRequestInfoImpl extends RequestInfoImpl implements ServerRequestInfo {

    /** The PortableInterceptor ReplyStatus of each GIOP reply status. */
    private static final int[] STATUS = { SUCCESSFUL.value, USER_EXCEPTION.value, SYSTEM_EXCEPTION.value,
            LOCATION_FORWARD.value, LOCATION_FORWARD.value, TRANSPORT_RETRY.value };

    /** The servant thread's own slots, while the request's are its slots. */
    private Any[] threadSlots;

    ServerRequestInfoImpl(InterceptorManager manager, RequestMessage request) {
        super(manager, manager.server, request, new ReplyMessage(null, request.getRequestId(), 0, request
                .getGIOPMajor(), request.getGIOPMinor()), new Any[manager.slotCount]);
    }

    void call(Interceptor i, int point) throws ForwardRequest {
        ServerRequestInterceptor s = (ServerRequestInterceptor) i;
        if (point == START)
            s.receive_request_service_contexts(this);
        else if (point == INTERMEDIATE)
            s.receive_request(this);
        else if (point == REPLY)
            s.send_reply(this);
        else if (point == EXCEPTION)
            s.send_exception(this);
        else
            s.send_other(this);
    }

    /** receive_request, run once the request's object adapter is found. */
    public void receiveRequest() throws ForwardRequest {
        threadSlots = manager.current.use(slots);
        run(INTERMEDIATE);
    }

    /** The ending points; then the servant thread has its own slots again. */
    Exception end(int status, Exception e) {
        e = super.end(status, e);
        if (threadSlots != null)
            manager.current.use(threadSlots);
        threadSlots = null;
        return e;
    }

    /**
     * Runs the ending points for a reply about to be written, whose outcome is the system
     * exception or forward IOR given, or none; the reply gets the contexts the interceptors add.
     * A system exception an interceptor raises instead is thrown, for the caller to answer with;
     * a ForwardRequest makes the reply a new LOCATION_FORWARD one, to forwardIOR().
     */
    public ReplyMessage sendReply(ReplyMessage m, Object outcome) {
        ServiceContext[] added = reply.getServiceContextList();
        for (int i = 0; i < added.length; i++)
            m.setServiceContext((com.ibm.rmi.ServiceContext) added[i], true);
        reply = m;
        Exception e = outcome instanceof IOR ? new ForwardRequest(manager.orb.IORToObject((IOR) outcome))
                : (Exception) outcome;
        Exception after = end(STATUS[m.getReplyStatus()], e);
        if (after == e)
            return m;
        if (after instanceof SystemException)
            throw (SystemException) after;
        return new ReplyMessage(m.getServiceContextList(), m.getRequestId(), 3, m.getGIOPMajor(), m.getGIOPMinor());
    }

    public IOR forwardIOR() {
        return manager.orb.objectToIOR(((ForwardRequest) exception).forward);
    }

    public Any sending_exception() {
        check(point == EXCEPTION);
        return exceptionAny();
    }

    public byte[] object_id() {
        check(point != START);
        return request.getObjectKeyObject().getUserKey();
    }

    public byte[] adapter_id() {
        check(point != START);
        return request.getAdapterId();
    }

    public String server_id() {
        throw notImplemented("server_id");
    }

    public String orb_id() {
        throw notImplemented("orb_id");
    }

    public String[] adapter_name() {
        throw notImplemented("adapter_name");
    }

    /** The target's repository ids: a POA servant's _all_interfaces, else those of the tie. */
    private String[] ids() {
        check(point != START);
        ObjectKey key = request.getObjectKeyObject();
        Object t = manager.orb.getSubcontractRegistry().getServerSubcontract(key).getServant(key);
        return t instanceof Servant ? ((Servant) t)._all_interfaces(((Servant) t)._default_POA(), object_id())
                : ((ObjectImpl) t)._ids();
    }

    public String target_most_derived_interface() {
        return ids()[0];
    }

    public boolean target_is_a(String id) {
        return java.util.Arrays.asList(ids()).contains(id);
    }

    public org.omg.CORBA.Policy get_server_policy(int type) {
        throw new INV_POLICY("No policy of type " + type, MinorCodes.BAD_POLICY_TYPE, CompletionStatus.COMPLETED_NO);
    }

    public void set_slot(int id, Any data) throws InvalidSlot {
        manager.checkSlot(id);
        slots[id] = data;
    }

    public void add_reply_service_context(org.omg.IOP.ServiceContext sc, boolean replace) {
        add(reply, sc, replace);
    }
}
