/*
 * Holds NamedValues in the order they are added; each add method builds a NamedValueImpl and
 * appends it, and add and add_item give it a fresh Any from the ORB. The static item and remove
 * turn Vector's index exceptions into Bounds and are shared with ExceptionListImpl.
 */
package com.ibm.rmi.corba;

import java.util.Vector;

import org.omg.CORBA.Bounds;

/**
 * The ORB's NVList.
 */
public class NVListImpl extends org.omg.CORBA.NVList {

    private final ORB orb;

    private final Vector list;

    public NVListImpl(ORB orb, int count) {
        this.orb = orb;
        // count is only the initial capacity; the list starts empty.
        list = new Vector(count);
    }

    public int count() {
        return list.size();
    }

    public org.omg.CORBA.NamedValue add(int flags) {
        return add_value("", orb.create_any(), flags);
    }

    public org.omg.CORBA.NamedValue add_item(String name, int flags) {
        return add_value(name, orb.create_any(), flags);
    }

    public org.omg.CORBA.NamedValue add_value(String name, org.omg.CORBA.Any value, int flags) {
        org.omg.CORBA.NamedValue nv = new NamedValueImpl(orb, name, value, flags);
        list.addElement(nv);
        return nv;
    }

    public org.omg.CORBA.NamedValue item(int index) throws Bounds {
        return (org.omg.CORBA.NamedValue) item(list, index);
    }

    public void remove(int index) throws Bounds {
        remove(list, index);
    }

    /** The element at index of the list of an NVList, ExceptionList or ContextList. */
    static Object item(Vector list, int index) throws Bounds {
        // elementAt throws ArrayIndexOutOfBoundsException for a negative index or one at or past
        // size, for example index 3 of a three-element list, and that becomes Bounds.
        try {
            return list.elementAt(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new Bounds();
        }
    }

    static void remove(Vector list, int index) throws Bounds {
        try {
            list.removeElementAt(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new Bounds();
        }
    }
}
