package com.ibm.rmi.corba;

import com.ibm.rmi.util.MinorCodes;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 * Answers other ORBs' questions for this ORB's initial references, served under the object key
 * "INIT": "get" (a name in, the reference out, nil for a name this ORB does not know) and "list"
 * (the names out). References are looked up when asked, so those registered after the server
 * was made are answered too.
 */
public class BootstrapServer extends ObjectImpl implements InvokeHandler {

    private final InitialReferenceClient refs;

    public BootstrapServer(ORB orb) {
        refs = orb.initialReferenceClient;
        // Bootstrap requests from other ORBs arrive under the key "INIT".
        orb.getINSRegistry().register("INIT", this);
    }

    public String[] _ids() {
        return new String[] { "" };
    }

    public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
        OutputStream out;
        if (op.equals("get")) {
            org.omg.CORBA.Object ref = refs.lookup(in.read_string());
            // The reply is created only after the lookup, so a lookup that throws leaves no
            // half-written reply.
            out = rh.createReply();
            out.write_Object(ref);
        } else if (op.equals("list")) {
            out = rh.createReply();
            org.omg.CORBA.StringSeqHelper.write(out, refs.list_initial_services());
        } else {
            // COMPLETED_NO, as nothing has been done for an unknown operation.
            throw new org.omg.CORBA.BAD_OPERATION("Unknown bootstrap operation " + op,
                    MinorCodes.BAD_OPERATION_UNKNOWN_BOOTSTRAP_METHOD, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
        return out;
    }
}
