/*
 * Implements one root POA whose active object map links object ids and servants in both
 * directions. Its inner subcontract serves every object key that carries SUBCONTRACT_ID.
 * createRootPOA builds the POA with a new POAManagerImpl and the ORB's POACurrent, then registers
 * the subcontract with the ORB. From then on, ids handed out by activate_object or servant_to_id
 * become references through id_to_reference. Incoming requests and same-ORB calls pass through
 * doPreinvoke, which waits on or refuses entry via the manager and pushes this POA and the oid on
 * POACurrent, and doPostinvoke, which undoes both. Child POAs, policy factories and servant
 * managers are not offered.
 */
package com.ibm.rmi.poa;

import com.ibm.CORBA.iiop.ClientSubcontract;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.iiop.ServerDelegate;
import com.ibm.CORBA.iiop.ServerRequest;
import com.ibm.CORBA.iiop.ServerResponse;
import com.ibm.CORBA.iiop.UserKey;
import com.ibm.rmi.util.MinorCodes;

import java.util.Hashtable;

import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.POAPackage.ObjectAlreadyActive;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.WrongAdapter;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/**
 * The ORB's POA, with the RootPOA's policies (transient, unique system ids, implicit
 * activation, active object map only). Its subcontract serves its object keys: a request, or a
 * same-ORB call, runs on the active servant of its object id, when the POAManager lets it in,
 * with POACurrent set.
 */
public class POAImpl extends org.omg.CORBA.LocalObject implements POA {

    /** The subcontract id in the RootPOA's object keys. */
    public static final int SUBCONTRACT_ID = 2;

    /**
     * The ORB whose transport, interceptor manager and subcontract registry id_to_reference and
     * reference_to_id use; also handed to each new DelegateImpl.
     */
    private final com.ibm.CORBA.iiop.ORB orb;

    private final String name;

    private final POAManagerImpl manager;

    /**
     * Holds the POA and object id of the call in progress; pushed in doPreinvoke and popped in
     * doPostinvoke, so the two must stay paired.
     */
    private final POACurrent current;

    /** The active object map: object id (as an ObjectKey) to servant, and servant to id. */
    private final Hashtable servants = new Hashtable();

    /**
     * Reverse of servants, from servant to its byte[] object id; activate and deactivate_object
     * update both maps together, so each servant maps to at most one id.
     */
    private final Hashtable ids = new Hashtable();

    /**
     * Counter for system ids, advanced once per activation through activate(Servant) and never
     * reset, so a deactivated id is not handed out again by it.
     */
    private long nextId;

    private final Subcontract subcontract;

    private POAImpl(com.ibm.CORBA.iiop.ORB orb, String name, POAManagerImpl manager, POACurrent current) {
        this.orb = orb;
        this.name = name;
        // The new POAManagerImpl starts in HOLDING, so requests on this POA wait until the manager
        // is activated.
        this.manager = manager;
        this.current = current;
        // The subcontract is an inner class that reads this POA's maps, manager and current, so it
        // is built here, once per POA.
        subcontract = new Subcontract(orb);
    }

    public static POA createRootPOA(com.ibm.rmi.iiop.ORB orb) {
        try {
            POAImpl poa = new POAImpl((com.ibm.CORBA.iiop.ORB) orb, "RootPOA", new POAManagerImpl(),
                    (POACurrent) orb.resolve_initial_references("POACurrent"));
            // Registering under SUBCONTRACT_ID routes each object key carrying that id to this
            // POA's subcontract; reference_to_id checks the same registry to accept a key.
            orb.getSubcontractRegistry().register(SUBCONTRACT_ID, poa.subcontract);
            return poa;
        } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            // Raised when the ORB has no POACurrent initial reference; nothing is registered in
            // that case.
            throw new org.omg.CORBA.INTERNAL("No POACurrent: " + e, MinorCodes.INITIAL_REF_ERROR, CompletionStatus.COMPLETED_NO);
        }
    }

    public String the_name() {
        return name;
    }

    /** The RootPOA has no parent. */
    public POA the_parent() {
        return null;
    }

    public POAManager the_POAManager() {
        return manager;
    }

    public synchronized byte[] activate_object(Servant servant) throws ServantAlreadyActive, WrongPolicy {
        // A servant already in the map is refused rather than given a second id, which keeps each
        // servant to one id.
        if (ids.containsKey(servant))
            throw new ServantAlreadyActive();
        return activate(servant);
    }

    /** Activates the servant under the next system id. */
    private byte[] activate(Servant servant) {
        byte[] oid = new byte[8];
        // Packs the counter big-endian into 8 bytes, byte i taking shift 56 - 8*i: nextId 258
        // gives 00 00 00 00 00 00 01 02.
        long n = nextId++;
        for (int i = 0; i < 8; i++)
            oid[i] = (byte) (n >>> (56 - 8 * i));
        activate(oid, servant);
        return oid;
    }

    public synchronized void activate_object_with_id(byte[] oid, Servant servant) throws ServantAlreadyActive,
            ObjectAlreadyActive, WrongPolicy {
        // Both the id and the servant must be free; the id is checked first, so a call with both
        // already in use throws ObjectAlreadyActive.
        if (servants.containsKey(new ObjectKey(oid)))
            throw new ObjectAlreadyActive();
        if (ids.containsKey(servant))
            throw new ServantAlreadyActive();
        activate(oid, servant);
    }

    /** Enters the servant in the map, giving it a delegate if it has none. */
    private void activate(byte[] oid, Servant servant) {
        // Both directions are entered before the delegate check; each caller holds the POA lock,
        // so the two maps change together.
        servants.put(new ObjectKey(oid), servant);
        ids.put(servant, oid);
        try {
            // A servant with no delegate throws BAD_INV_ORDER here and gets a new DelegateImpl;
            // one that already has a delegate, such as a servant activated again after
            // deactivation, keeps it.
            servant._get_delegate();
        } catch (BAD_INV_ORDER e) {
            servant._set_delegate(new DelegateImpl(orb));
        }
    }

    public synchronized void deactivate_object(byte[] oid) throws ObjectNotActive, WrongPolicy {
        // Removing from servants yields the servant needed to drop the reverse entry; an unknown
        // id throws ObjectNotActive and changes nothing.
        Object servant = servants.remove(new ObjectKey(oid));
        if (servant == null)
            throw new ObjectNotActive();
        ids.remove(servant);
    }

    /** The servant's id, activating it first (implicit activation). */
    public synchronized byte[] servant_to_id(Servant servant) throws WrongPolicy {
        byte[] oid = (byte[]) ids.get(servant);
        // Implicit activation: a servant not yet in the map gets the next system id and stays
        // active from then on.
        return oid != null ? oid : activate(servant);
    }

    public org.omg.CORBA.Object servant_to_reference(Servant servant) throws WrongPolicy {
        try {
            // servant_to_id and id_to_reference each take the POA lock on their own, so another
            // thread can deactivate the object in between; that case arrives as ObjectNotActive
            // and is turned into OBJECT_NOT_EXIST.
            return id_to_reference(servant_to_id(servant));
        } catch (ObjectNotActive e) {
            throw new org.omg.CORBA.OBJECT_NOT_EXIST("Servant deactivated meanwhile", MinorCodes.SERVANT_NOT_FOUND_2,
                    CompletionStatus.COMPLETED_NO);
        }
    }

    public synchronized Servant id_to_servant(byte[] oid) throws ObjectNotActive, WrongPolicy {
        Servant servant = (Servant) servants.get(new ObjectKey(oid));
        if (servant == null)
            throw new ObjectNotActive();
        return servant;
    }

    /**
     * A reference to the active object: its primary interface, this ORB's profile with the IOR
     * interceptors' components, a key of this POA.
     */
    public org.omg.CORBA.Object id_to_reference(byte[] oid) throws ObjectNotActive, WrongPolicy {
        // The first entry of the servant's _all_interfaces becomes the IOR's type id; an inactive
        // oid throws ObjectNotActive before any profile is built.
        String typeId = id_to_servant(oid)._all_interfaces(this, oid)[0];
        Profile p = orb.getTransportManager().getServerIIOPProfile();
        // Host and port come from the ORB's server IIOP profile; the key combines SUBCONTRACT_ID,
        // the ORB's transient server id and the oid, so reference_to_id can read the oid back from
        // it.
        com.ibm.rmi.Profile profile = new com.ibm.rmi.Profile(orb, (byte) 1, (byte) 2, p.getHost(), p.getPort(),
                new ObjectKey(SUBCONTRACT_ID, orb.getTransientServerId(), oid));
        // Interceptors add their components to the profile before the IOR is built from it.
        orb.getInterceptorManager().establishComponents(profile);
        return orb.IORToObject(new com.ibm.rmi.IOR(orb, typeId, profile));
    }

    public byte[] reference_to_id(org.omg.CORBA.Object reference) throws WrongAdapter, WrongPolicy {
        ObjectKey key;
        try {
            // Walks from reference to delegate to profile to key; a reference that is not an
            // ObjectImpl, has no ClientSubcontract delegate or fails anywhere along the way is
            // reported as WrongAdapter.
            key = ((ClientSubcontract) ((ObjectImpl) reference)._get_delegate()).marshal().getProfile()
                    .getObjectKeyObject();
        } catch (RuntimeException e) {
            throw new WrongAdapter();
        }
        // Only keys the registry maps to this POA's own subcontract are accepted; keys served by
        // other subcontracts are refused even when they parse.
        if (orb.getSubcontractRegistry().getServerSubcontract(key) != subcontract)
            throw new WrongAdapter();
        // The user key part is the oid that id_to_reference put into the key.
        return key.getUserKey();
    }

    public Servant reference_to_servant(org.omg.CORBA.Object reference) throws ObjectNotActive, WrongPolicy,
            WrongAdapter {
        return id_to_servant(reference_to_id(reference));
    }

    /** The RootPOA keeps no default servant and no servant manager. */
    public Servant get_servant() throws org.omg.PortableServer.POAPackage.NoServant, WrongPolicy {
        // This and the three setters and getters below always throw WrongPolicy, so no default
        // servant or servant manager can ever be set or read.
        throw new WrongPolicy();
    }

    public org.omg.PortableServer.ServantManager get_servant_manager() throws WrongPolicy {
        throw new WrongPolicy();
    }

    public void set_servant_manager(org.omg.PortableServer.ServantManager manager) throws WrongPolicy {
        throw new WrongPolicy();
    }

    public void set_servant(Servant servant) throws WrongPolicy {
        throw new WrongPolicy();
    }

    /**
     * The POA's server subcontract, a ServerDelegate so that same-ORB calls on its servants run
     * through doPreinvoke and doPostinvoke as requests do through dispatch.
     */
    private class Subcontract extends ServerDelegate {

        Subcontract(com.ibm.CORBA.iiop.ORB orb) {
            super(orb, SUBCONTRACT_ID);
        }

        /**
         * Builds a key from the user key alone, the same kind of key activate stores; the result
         * is null for an id that is not active.
         */
        public Object getServant(ObjectKey key) {
            return servants.get(new ObjectKey(key.getUserKey()));
        }

        /**
         * Lets the call in as the POAManager says and names this POA and the servant's object id
         * (the cookie) in POACurrent; OBJECT_NOT_EXIST if the servant is not active.
         */
        public Object doPreinvoke(Object servant, String operation) {
            // Blocks while the manager holds, or throws TRANSIENT or OBJ_ADAPTER; once past this
            // line the manager counts the call as running.
            manager.enter();
            // The reverse map is consulted so that a servant deactivated after getServant found it
            // is treated as not active.
            byte[] oid = servant == null ? null : (byte[]) ids.get(servant);
            if (oid == null) {
                // Undoes enter's count before throwing, since callers run no doPostinvoke after a
                // failed doPreinvoke.
                manager.exit();
                throw new org.omg.CORBA.OBJECT_NOT_EXIST("No active object in " + name, MinorCodes.SERVANT_NOT_FOUND_2,
                        CompletionStatus.COMPLETED_NO);
            }
            current.push(POAImpl.this, oid);
            // The oid serves as the cookie; it is never null here, and doPostinvoke uses a
            // non-null cookie to know that enter and push both happened.
            return oid;
        }

        public void doPostinvoke(Object cookie) {
            if (cookie != null) {
                // Pop then exit, the reverse order of doPreinvoke; exit wakes state changes that
                // wait for running requests to finish.
                current.pop();
                manager.exit();
            }
        }

        public ServerResponse dispatch(ServerRequest request) {
            Object servant = getServant(request.getObjectKeyObject());
            // doPreinvoke sits outside the try: if it throws, it has already undone its own work,
            // and doPostinvoke must not run.
            Object cookie = doPreinvoke(servant, request.getOperationName());
            try {
                // The inherited invoke runs the operation on the servant; the finally pops
                // POACurrent and releases the manager even when invoke throws.
                return invoke(request, servant);
            } finally {
                doPostinvoke(cookie);
            }
        }

        /**
         * References are made by id_to_reference, not through the subcontract; both objref methods
         * throw NO_IMPLEMENT.
         */
        public void createObjref(UserKey key, org.omg.CORBA.Object obj, com.ibm.CORBA.iiop.Profile profile) {
            throw notImplemented("createObjref");
        }

        public void destroyObjref(org.omg.CORBA.Object obj) {
            throw notImplemented("destroyObjref");
        }
    }

    /**
     * Returns the exception rather than throwing it, so each caller writes throw and the compiler
     * sees the method end there.
     */
    private static org.omg.CORBA.NO_IMPLEMENT notImplemented(String name) {
        return new org.omg.CORBA.NO_IMPLEMENT(name + "() not implemented", 1229125892, CompletionStatus.COMPLETED_NO);
    }

    /**
     * Like every operation below it, this throws NO_IMPLEMENT without touching the POA's state.
     */
    public org.omg.PortableServer.POA create_POA(java.lang.String adapterName, org.omg.PortableServer.POAManager poaManager, org.omg.CORBA.Policy[] policies) throws org.omg.PortableServer.POAPackage.AdapterAlreadyExists, org.omg.PortableServer.POAPackage.InvalidPolicy {
        throw notImplemented("create_POA");
    }

    public org.omg.PortableServer.POA find_POA(java.lang.String adapterName, boolean activateIt) throws org.omg.PortableServer.POAPackage.AdapterNonExistent {
        throw notImplemented("find_POA");
    }

    public void destroy(boolean etherealizeObjects, boolean waitForCompletion) {
        throw notImplemented("destroy");
    }

    public org.omg.PortableServer.ThreadPolicy create_thread_policy(org.omg.PortableServer.ThreadPolicyValue value) {
        throw notImplemented("create_thread_policy");
    }

    public org.omg.PortableServer.LifespanPolicy create_lifespan_policy(org.omg.PortableServer.LifespanPolicyValue value) {
        throw notImplemented("create_lifespan_policy");
    }

    public org.omg.PortableServer.IdUniquenessPolicy create_id_uniqueness_policy(org.omg.PortableServer.IdUniquenessPolicyValue value) {
        throw notImplemented("create_id_uniqueness_policy");
    }

    public org.omg.PortableServer.IdAssignmentPolicy create_id_assignment_policy(org.omg.PortableServer.IdAssignmentPolicyValue value) {
        throw notImplemented("create_id_assignment_policy");
    }

    public org.omg.PortableServer.ImplicitActivationPolicy create_implicit_activation_policy(org.omg.PortableServer.ImplicitActivationPolicyValue value) {
        throw notImplemented("create_implicit_activation_policy");
    }

    public org.omg.PortableServer.ServantRetentionPolicy create_servant_retention_policy(org.omg.PortableServer.ServantRetentionPolicyValue value) {
        throw notImplemented("create_servant_retention_policy");
    }

    public org.omg.PortableServer.RequestProcessingPolicy create_request_processing_policy(org.omg.PortableServer.RequestProcessingPolicyValue value) {
        throw notImplemented("create_request_processing_policy");
    }

    public org.omg.PortableServer.POA[] the_children() {
        throw notImplemented("the_children");
    }

    public org.omg.PortableServer.AdapterActivator the_activator() {
        throw notImplemented("the_activator");
    }

    public void the_activator(org.omg.PortableServer.AdapterActivator activator) {
        throw notImplemented("the_activator");
    }

    public org.omg.CORBA.Object create_reference(java.lang.String intf) throws org.omg.PortableServer.POAPackage.WrongPolicy {
        throw notImplemented("create_reference");
    }

    public org.omg.CORBA.Object create_reference_with_id(byte[] oid, java.lang.String intf) {
        throw notImplemented("create_reference_with_id");
    }

    /**
     * Adapter ids are not offered either: id() always throws NO_IMPLEMENT.
     */
    public byte[] id() {
        throw notImplemented("id");
    }
}
