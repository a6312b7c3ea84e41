package com.ibm.rmi.pi;

import org.omg.CORBA.Any;
import org.omg.PortableInterceptor.InvalidSlot;

/**
 * The ORB's PICurrent: the slots the initializers allocated, per thread (the thread scope). A
 * request takes a copy of its caller's slots (the request scope client interceptors read); a
 * server request's slots are its servant thread's while the operation runs.
 */
public class CurrentImpl extends org.omg.CORBA.LocalObject implements org.omg.PortableInterceptor.Current {

    private final com.ibm.rmi.corba.ORB orb;

    private final ThreadLocal slots = new ThreadLocal();

    public CurrentImpl(com.ibm.rmi.corba.ORB orb) {
        this.orb = orb;
    }

    /** An unset slot holds an empty Any. */
    public Any get_slot(int id) throws InvalidSlot {
        Any a = slots(id)[id];
        return a != null ? a : orb.create_any();
    }

    public void set_slot(int id, Any data) throws InvalidSlot {
        slots(id)[id] = data;
    }

    private Any[] slots(int id) throws InvalidSlot {
        orb.getInterceptorManager().checkSlot(id);
        return copySlots(false);
    }

    /** The calling thread's slots, or a copy of them. */
    Any[] copySlots(boolean copy) {
        Any[] s = (Any[]) slots.get();
        if (s == null)
            slots.set(s = new Any[orb.getInterceptorManager().slotCount]);
        return copy ? (Any[]) s.clone() : s;
    }

    /** Makes s the calling thread's slots; returns those it had. */
    Any[] use(Any[] s) {
        Any[] own = copySlots(false);
        slots.set(s);
        return own;
    }
}
