package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ServerResponse;
import com.ibm.rmi.util.Utility;

import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NVList;
import org.omg.CORBA.portable.OutputStream;

/**
 * The ServerRequest a dynamic (DSI) servant gets: it reads the in and inout arguments into the
 * servant's NVList, and the reply carries the result and the inout and out values, or the
 * exception the servant set.
 */
public class DynamicServerRequest extends org.omg.CORBA.ServerRequest {

    private final ServerRequestImpl request;

    private NVList args;

    private Any result, exception;

    public DynamicServerRequest(ServerRequestImpl request) {
        this.request = request;
    }

    /**
     * Runs the request on the servant and returns its reply; a system exception the servant set
     * is thrown, to be replied as one.
     */
    public ServerResponse invoke(Object servant) {
        if (servant instanceof org.omg.CORBA.DynamicImplementation)
            ((org.omg.CORBA.DynamicImplementation) servant).invoke(this);
        else
            ((org.omg.PortableServer.DynamicImplementation) servant).invoke(this);
        if (exception != null) {
            // The Any's value begins with the exception's repository id, read here from a stream
            // of its own. An id under IDL:omg.org/CORBA/ marks a system exception, which is thrown
            // so the caller replies SYSTEM_EXCEPTION. A second stream is created because the first
            // has already consumed the id.
            if (exception.create_input_stream().read_string().startsWith("IDL:omg.org/CORBA/"))
                throw Utility.readSystemException(exception.create_input_stream(), "set_exception");
            // A user exception: the reply carries the whole value of the Any, repository id
            // included.
            OutputStream out = request.createExceptionReply();
            exception.write_value(out);
            return (ServerResponse) out;
        }
        // Reply body order: the result first, then the inout and out values in NVList order.
        OutputStream out = request.createReply();
        if (result != null)
            result.write_value(out);
        // With no arguments() call no out values are written.
        if (args != null)
            values(ARG_OUT.value, out);
        return (ServerResponse) out;
    }

    public String operation() {
        return request.getOperationName();
    }

    public void arguments(NVList args) {
        this.args = args;
        // The in and inout values are read from the request stream now. The servant must call this
        // before ctx(), which reads what follows the arguments.
        values(ARG_IN.value, null);
    }

    /** Reads (out null) or writes the values of the arguments with the flag. */
    private void values(int flag, OutputStream out) {
        try {
            for (int i = 0; i < args.count(); i++) {
                Any a = args.item(i).value();
                // ARG_INOUT holds both the ARG_IN and ARG_OUT bits, so inout values pass this test
                // on both the read and the write.
                if ((args.item(i).flags() & flag) == 0)
                    continue;
                // The TypeCode the servant set on each Any says how its value is read.
                if (out == null)
                    a.read_value(request, a.type());
                else
                    a.write_value(out);
            }
        } catch (org.omg.CORBA.Bounds e) { // not reached: the index is below count()
            throw new org.omg.CORBA.INTERNAL(e.toString(), 1229124992, CompletionStatus.COMPLETED_MAYBE);
        }
    }

    public void set_result(Any result) {
        this.result = result;
    }

    /** A user exception, or a system exception (one of IDL:omg.org/CORBA/). */
    public void set_exception(Any exception) {
        this.exception = exception;
    }

    /** The context clause after the arguments: its names with their string values. */
    public org.omg.CORBA.Context ctx() {
        // Reads at the stream's current position, so only after arguments(). The strings alternate
        // name and value.
        final String[] s = org.omg.CORBA.StringSeqHelper.read(request);
        return new org.omg.CORBA.Context() {
            /** The values whose names match name, which may end in '*'. */
            public NVList get_values(String scope, int flags, String name) {
                NVList l = request.orb().create_list(0);
                // "ab*" matches every name starting with "ab", and "*" alone matches all. Without
                // '*' the match is exact.
                String prefix = name.endsWith("*") ? name.substring(0, name.length() - 1) : null;
                // Only whole pairs are looked at: with 5 strings, pairs start at 0 and 2, and the
                // last name is ignored.
                for (int i = 0; i + 1 < s.length; i += 2) {
                    if (prefix != null ? s[i].startsWith(prefix) : s[i].equals(name)) {
                        Any a = request.orb().create_any();
                        a.insert_string(s[i + 1]);
                        l.add_value(s[i], a, 0);
                    }
                }
                return l;
            }

            public String context_name() {
                throw notImplemented("context_name");
            }

            public org.omg.CORBA.Context parent() {
                throw notImplemented("parent");
            }

            public org.omg.CORBA.Context create_child(String name) {
                throw notImplemented("create_child");
            }

            public void set_one_value(String name, Any value) {
                throw notImplemented("set_one_value");
            }

            public void set_values(NVList values) {
                throw notImplemented("set_values");
            }

            public void delete_values(String name) {
                throw notImplemented("delete_values");
            }
        };
    }

    private static org.omg.CORBA.NO_IMPLEMENT notImplemented(String name) {
        return new org.omg.CORBA.NO_IMPLEMENT(name + "() not implemented", 1229125892, CompletionStatus.COMPLETED_NO);
    }
}
