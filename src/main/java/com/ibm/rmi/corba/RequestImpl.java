package com.ibm.rmi.corba;

import com.ibm.rmi.util.MinorCodes;

import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * A dynamic (DII) request, sent through its target's delegate as a stub's call is. Every
 * exception of a call, system or user, is reported in env(), as the DII does; none is thrown.
 */
public class RequestImpl extends org.omg.CORBA.Request {

    private final ORB orb;

    private final org.omg.CORBA.Object target;

    private final String operation;

    private final NVList arguments;

    private final NamedValue result;

    private final Environment env = new EnvironmentImpl();

    private final ExceptionList exceptions;

    private final ContextList contexts;

    /**
     * With no ctx, no context clause is written.
     */
    private org.omg.CORBA.Context ctx;

    /** The reply stream whose result and OUT arguments were read. */
    private InputStream read;

    /** The DII request the calling thread is making, until its client RequestInfo takes it. */
    public static final ThreadLocal sending = new ThreadLocal();

    /** Set when the request is sent deferred, and when that response is there. */
    private boolean deferred, done;

    RequestImpl(ORB orb, org.omg.CORBA.Object target, org.omg.CORBA.Context ctx, String operation,
            NVList arguments, NamedValue result, ExceptionList exceptions, ContextList contexts) {
        this.orb = orb;
        this.target = target;
        this.ctx = ctx;
        this.operation = operation;
        this.arguments = arguments;
        this.result = result;
        this.exceptions = exceptions;
        this.contexts = contexts;
    }

    public org.omg.CORBA.Object target() {
        return target;
    }

    public String operation() {
        return operation;
    }

    public NVList arguments() {
        return arguments;
    }

    public NamedValue result() {
        return result;
    }

    public Environment env() {
        return env;
    }

    public ExceptionList exceptions() {
        return exceptions;
    }

    public ContextList contexts() {
        return contexts;
    }

    public org.omg.CORBA.Context ctx() {
        return ctx;
    }

    public void ctx(org.omg.CORBA.Context c) {
        ctx = c;
    }

    public Any add_in_arg() {
        return add_named_in_arg("");
    }

    public Any add_named_in_arg(String name) {
        return arguments.add_item(name, ARG_IN.value).value();
    }

    public Any add_inout_arg() {
        return add_named_inout_arg("");
    }

    public Any add_named_inout_arg(String name) {
        return arguments.add_item(name, org.omg.CORBA.ARG_INOUT.value).value();
    }

    public Any add_out_arg() {
        return add_named_out_arg("");
    }

    public Any add_named_out_arg(String name) {
        return arguments.add_item(name, ARG_OUT.value).value();
    }

    public void set_return_type(TypeCode tc) {
        // The result's Any must have its type before the call, since readReply reads the result by
        // that type.
        result.value().type(tc);
    }

    public Any return_value() {
        return result.value();
    }

    public void invoke() {
        send(true);
    }

    public void send_oneway() {
        send(false);
    }

    public void send_deferred() {
        new Thread(new AsynchInvoke(orb, this, false)).start();
    }

    public synchronized boolean poll_response() {
        return done;
    }

    public synchronized void get_response() {
        // invoke and send_oneway never set deferred, so get_response after them throws.
        if (!deferred)
            throw new org.omg.CORBA.BAD_INV_ORDER("get_response of a request not sent deferred", 1229123846,
                    CompletionStatus.COMPLETED_NO);
        while (!done) {
            try {
                // An interrupt does not end the wait; only responseReceived does.
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /** AsynchInvoke starts the call. */
    synchronized void deferred() {
        deferred = true;
        // done is reset so that a second deferred send waits for its own response.
        done = false;
    }

    /** AsynchInvoke has the response. */
    synchronized void responseReceived() {
        done = true;
        notifyAll();
    }

    /**
     * Writes the IN and INOUT arguments and the context, then reads the result and the OUT and
     * INOUT arguments; calls again when the delegate asks (RemarshalException).
     */
    private void send(boolean responseExpected) {
        // Cleared so that an exception of an earlier call is not reported for this one.
        env.clear();
        ObjectImpl t = (ObjectImpl) target;
        // A RemarshalException builds and writes the whole request again from the arguments, after
        // the finally has released the last reply.
        while (true) {
            InputStream in = null;
            try {
                // Set before _request so that what runs during _request and _invoke on this thread
                // finds this request; the finally always clears it.
                sending.set(this);
                OutputStream out = t._request(operation, responseExpected);
                for (int i = 0; i < arguments.count(); i++) {
                    NamedValue nv = arguments.item(i);
                    // ARG_IN is 1 and ARG_INOUT is 3, so 3 & 1 writes INOUT arguments too.
                    if ((nv.flags() & ARG_IN.value) != 0)
                        nv.value().write_value(out);
                }
                // The context goes after all arguments, as one string sequence.
                if (ctx != null)
                    org.omg.CORBA.StringSeqHelper.write(out, contextValues());
                try {
                    in = t._invoke(out);
                } catch (ApplicationException e) {
                    in = e.getInputStream();
                    // After a user exception neither the result nor OUT arguments are read.
                    env.exception(userException(e.getId(), in));
                    return;
                }
                // A oneway call has no reply stream.
                if (in != null) // not oneway
                    readReply(in);
                return;
            } catch (RemarshalException e) {
            } catch (Exception e) {
                // System exceptions and all others end up in env too; send never throws them.
                env.exception(e);
                return;
            } finally {
                sending.set(null);
                // Runs for every attempt, also after a user exception's body was read in the
                // catch.
                t._releaseReply(in);
            }
        }
    }

    /**
     * Reads the result and the OUT and INOUT arguments of the reply, once: the client
     * interceptors' RequestInfo reads them first, for the reply points.
     */
    public void readReply(InputStream in) throws Bounds {
        if (in == read)
            return;
        read = in;
        // The result comes first, then the OUT and INOUT arguments in list order, as the reply
        // holds them.
        result.value().read_value(in, result.value().type());
        for (int i = 0; i < arguments.count(); i++) {
            NamedValue nv = arguments.item(i);
            // ARG_OUT is 2, so INOUT (3 & 2) arguments are read back too.
            if ((nv.flags() & ARG_OUT.value) != 0)
                nv.value().read_value(in, nv.value().type());
        }
    }

    /** The context clause: name and value of each ctx property that a contexts() name matches. */
    public String[] contextValues() throws Bounds {
        java.util.Vector v = new java.util.Vector();
        for (int i = 0; ctx != null && i < contexts.count(); i++) {
            NVList values = ctx.get_values("", 0, contexts.item(i));
            for (int j = 0; j < values.count(); j++) {
                v.addElement(values.item(j).name());
                // Pairs go in as name then value: properties a=x and b=y give {"a", "x", "b",
                // "y"}. A property whose value is no string makes extract_string throw
                // BAD_OPERATION.
                v.addElement(values.item(j).value().extract_string());
            }
        }
        return (String[]) v.toArray(new String[v.size()]);
    }

    /**
     * The exception of a user exception reply: an UnknownUserException holding it when the
     * ExceptionList has its TypeCode, else UNKNOWN.
     */
    private Exception userException(String id, InputStream in) throws Exception {
        for (int i = 0; i < exceptions.count(); i++) {
            TypeCode tc = exceptions.item(i);
            // The first TypeCode in the list with the reply's id is used.
            if (id.equals(tc.id())) {
                Any a = orb.create_any();
                a.read_value(in, tc);
                return new org.omg.CORBA.UnknownUserException(a);
            }
        }
        // COMPLETED_YES: the operation ran and raised an exception that the ExceptionList does not
        // name.
        return new org.omg.CORBA.UNKNOWN("Unlisted user exception " + id, MinorCodes.UNKNOWN_USER_EXC,
                CompletionStatus.COMPLETED_YES);
    }
}
