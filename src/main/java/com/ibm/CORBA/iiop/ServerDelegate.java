package com.ibm.CORBA.iiop;

import com.ibm.rmi.corba.IsA;
import com.ibm.rmi.corba.NonExistent;
import com.ibm.rmi.corba.SpecialMethod;
import com.ibm.rmi.util.MinorCodes;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

/**
 * Server subcontract 0: objects connected to the ORB without a POA (ObjectImpl ties that are
 * InvokeHandlers or DynamicImplementations), under keys of this subcontract's id.
 */
public class ServerDelegate implements ServerSubcontract {

    protected final ORB orb;

    protected final int scid;

    /**
     * ObjectKey to tie; keys compare by content, so a key read from a request finds the servant
     * filed under an equal one.
     */
    private final Hashtable servants = new Hashtable();

    private int nextId;

    public ServerDelegate(ORB orb, int scid) {
        this.orb = orb;
        this.scid = scid;
    }

    /**
     * Starts a same-ORB call on the tie and returns the cookie doPostinvoke gets (null: nothing to
     * undo, as a connected object has no request context). OBJECT_NOT_EXIST once it is
     * disconnected, for references that still hold it.
     */
    public Object doPreinvoke(Object tie, String operation) {
        // Hashtable.contains searches the values, so this asks whether the tie is still filed
        // under any key.
        if (!servants.contains(tie))
            throw new OBJECT_NOT_EXIST("Object disconnected", MinorCodes.SERVANT_DISCONNECTED_1, CompletionStatus.COMPLETED_NO);
        return null;
    }

    /** Ends a same-ORB call; cookie is doPreinvoke's result, null if it failed. */
    public void doPostinvoke(Object cookie) {
    }

    public Object getServant(ObjectKey key) {
        return servants.get(key);
    }

    public void destroyObjref(org.omg.CORBA.Object obj) {
        ClientDelegate d = (ClientDelegate) ((ObjectImpl) obj)._get_delegate();
        IOR ior = d.marshal() != null ? d.marshal() : d.getCallbackIOR(null, 0); // a client callback's is headless
        // Once the key is gone, dispatch and doPreinvoke raise OBJECT_NOT_EXIST for the
        // reference's remaining copies.
        servants.remove(ior.getProfile().getObjectKeyObject());
        d.unexport();
    }

    /**
     * Gives the tie a key (the user key, else the next number) and a delegate holding its IOR and
     * itself as the local servant; a null profile makes a headless IOR. A tie this subcontract
     * already holds keeps its reference.
     */
    public void createObjref(UserKey key, org.omg.CORBA.Object obj, Profile profile) {
        ObjectImpl tie = (ObjectImpl) obj;
        if (servants.contains(tie))
            return;
        byte[] user;
        if (key != null) {
            // A user key already in the table is given to the new tie by put.
            user = key.getBytes();
        } else {
            synchronized (this) {
                // Numbered keys are decimal text: the first tie gets "0", the eleventh "10" (two
                // bytes). The lock keeps two ties from drawing one number.
                user = Integer.toString(nextId++).getBytes();
            }
        }
        // The transient server id lets SubcontractRegistry refuse keys of an earlier run.
        ObjectKey okey = new ObjectKey(scid, orb.getTransientServerId(), user);
        servants.put(okey, tie);
        ClientDelegate d = new ClientDelegate();
        d.setOrb(orb, new com.ibm.rmi.IOR(orb, tie._ids()[0], profile == null ? null : profile.getHost(),
                profile == null ? 0 : profile.getPort(), okey), tie, this);
        // The delegate goes on last, once the key is filed, so a call through it finds the
        // servant.
        tie._set_delegate(d);
    }

    public ServerResponse dispatch(ServerRequest request) {
        Object tie = getServant(request.getObjectKeyObject());
        if (tie == null)
            throw new OBJECT_NOT_EXIST("No object for key " + request.getObjectKeyObject(), MinorCodes.SERVANT_NOT_FOUND_1,
                    CompletionStatus.COMPLETED_NO);
        return invoke(request, tie);
    }

    /**
     * Runs the request on the servant, which answers _is_a and _non_existent whatever its kind;
     * returns the reply the servant made (a dynamic servant's through a DynamicServerRequest).
     */
    public static ServerResponse invoke(ServerRequest request, Object servant) {
        String op = request.getOperationName();
        org.omg.CORBA.portable.InputStream in = (org.omg.CORBA.portable.InputStream) request;
        // These two are answered before the servant's kind is looked at, so every servant answers
        // them; _is_a's argument is the repository id read here.
        if (op.equals("_is_a") || op.equals("_non_existent")) {
            boolean b = op.equals("_is_a") ? ((IsA) SpecialMethod.getSpecialMethod(0)).execute(servant,
                    in.read_string()) : ((NonExistent) SpecialMethod.getSpecialMethod(2)).execute(servant);
            OutputStream out = request.createReply();
            out.write_boolean(b);
            return (ServerResponse) out;
        }
        if (servant instanceof org.omg.PortableServer.DynamicImplementation
                || servant instanceof org.omg.CORBA.DynamicImplementation)
            return new com.ibm.rmi.iiop.DynamicServerRequest((com.ibm.rmi.iiop.ServerRequestImpl) request).invoke(servant);
        if (!(servant instanceof InvokeHandler))
            throw new BAD_OPERATION("Servant " + servant.getClass().getName() + " is not an InvokeHandler", 1330446338,
                    CompletionStatus.COMPLETED_NO);
        return (ServerResponse) ((InvokeHandler) servant)._invoke(op, in, request);
    }
}
