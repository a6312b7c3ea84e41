/*
 * Keeps exception TypeCodes in the order they are added. item and remove use NVListImpl's shared
 * helpers, so an index outside 0..count()-1 throws Bounds.
 */
package com.ibm.rmi.corba;

import java.util.Vector;

import org.omg.CORBA.Bounds;

/**
 * The ORB's ExceptionList.
 */
public class ExceptionListImpl extends org.omg.CORBA.ExceptionList {

    private final Vector list = new Vector();

    public int count() {
        return list.size();
    }

    public void add(org.omg.CORBA.TypeCode tc) {
        list.addElement(tc);
    }

    public org.omg.CORBA.TypeCode item(int index) throws Bounds {
        return (org.omg.CORBA.TypeCode) NVListImpl.item(list, index);
    }

    /**
     * Later entries shift down by one.
     */
    public void remove(int index) throws Bounds {
        NVListImpl.remove(list, index);
    }
}
