/*
 * Gives ORB initializers access to the ORB during startup. InterceptorManager.runPreInit creates
 * one instance and passes it to each initializer's pre_init. runPostInit then sets postInit and
 * calls post_init with the same instance. Interceptors registered here go into the manager's
 * vectors, which initComplete later copies into the arrays used per request. allocate_slot_id
 * raises the slot count that PICurrent and request infos size their slot arrays by.
 */
package com.ibm.rmi.pi;

import com.ibm.rmi.util.MinorCodes;

import java.util.Vector;

import org.omg.CORBA.CompletionStatus;
import org.omg.IOP.CodecFactory;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.Interceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;
import org.omg.PortableInterceptor.PolicyFactory;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * What the ORB's initializers see of it while the ORB starts.
 */
class ORBInitInfoImpl extends org.omg.CORBA.LocalObject implements ORBInitInfo {

    private final InterceptorManager manager;

    private final com.ibm.CORBA.iiop.ORB orb;

    /**
     * Filled by runPreInit with each initializer whose pre_init returned normally; runPostInit
     * calls post_init on these in the same order.
     */
    final Vector initializers = new Vector();

    /**
     * Set by runPostInit before any post_init runs; until then resolve_initial_references raises
     * BAD_INV_ORDER.
     */
    boolean postInit;

    ORBInitInfoImpl(InterceptorManager manager, com.ibm.CORBA.iiop.ORB orb) {
        this.manager = manager;
        this.orb = orb;
    }

    public String[] arguments() {
        return orb.getArguments();
    }

    /** The -ORBid argument, else the default ORB id "". */
    public String orb_id() {
        String id = orb.getProperty("org.omg.CORBA.ORBid");
        return id == null ? "" : id;
    }

    public CodecFactory codec_factory() {
        try {
            // A missing CodecFactory becomes INTERNAL, because codec_factory declares no checked
            // exception to pass InvalidName through.
            return (CodecFactory) orb.resolve_initial_references("CodecFactory");
        } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            throw new org.omg.CORBA.INTERNAL("No CodecFactory", MinorCodes.NO_CODEC_FACTORY,
                    CompletionStatus.COMPLETED_NO);
        }
    }

    public void register_initial_reference(String id, org.omg.CORBA.Object obj)
            throws InvalidName {
        try {
            orb.register_initial_reference(id, obj);
        } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            // The ORB's InvalidName is rethrown as the PortableInterceptor one, keeping its
            // message.
            throw new InvalidName(e.getMessage());
        }
    }

    /** Valid only in post_init, as the Portable Interceptors specification says. */
    public org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName {
        if (!postInit) {
            throw new org.omg.CORBA.BAD_INV_ORDER("resolve_initial_references before post_init",
                    MinorCodes.PI_NOT_POST_INIT, CompletionStatus.COMPLETED_NO);
        }
        try {
            return orb.resolve_initial_references(id);
        } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            throw new InvalidName(e.getMessage());
        }
    }

    public void add_client_request_interceptor(ClientRequestInterceptor i) throws DuplicateName {
        add(manager.clientInterceptors, i);
    }

    public void add_server_request_interceptor(ServerRequestInterceptor i) throws DuplicateName {
        add(manager.serverInterceptors, i);
    }

    public void add_ior_interceptor(IORInterceptor i) throws DuplicateName {
        add(manager.iorInterceptors, i);
    }

    /** Anonymous interceptors (name "") may be added any number of times. */
    private static void add(Vector list, Interceptor i) throws DuplicateName {
        String name = i.name();
        // The name is compared only with interceptors already in the same list, so one name may
        // appear in both the client and server lists. For example, adding "log" twice as a client
        // interceptor throws DuplicateName the second time and leaves the list unchanged.
        for (int j = 0; name.length() > 0 && j < list.size(); j++) {
            if (name.equals(((Interceptor) list.get(j)).name())) {
                throw new DuplicateName(name);
            }
        }
        list.add(i);
    }

    public int allocate_slot_id() {
        // Ids are returned as 0, 1, 2 and so on, in call order; checkSlot then accepts any id
        // below the final count. For example, three calls return 0, 1 and 2 and leave slotCount at
        // 3.
        return manager.slotCount++;
    }

    public void register_policy_factory(int type, PolicyFactory factory) {
        // The factory is passed straight to the ORB; this method does no checking of the type.
        orb.register_policy_factory(type, factory);
    }
}
