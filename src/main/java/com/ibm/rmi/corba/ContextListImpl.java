/*
 * Keeps a ContextList's names in a Vector in the order they were added; count, item and remove
 * work by position, and item and remove hand the Vector and index to NVListImpl's static helpers.
 */
package com.ibm.rmi.corba;

import java.util.Vector;

import org.omg.CORBA.Bounds;

/**
 * The ORB's ContextList.
 */
public class ContextListImpl extends org.omg.CORBA.ContextList {

    private final Vector list = new Vector();

    public ContextListImpl(ORB orb) {
    }

    public int count() {
        return list.size();
    }

    public void add(String name) {
        list.addElement(name);
    }

    public String item(int index) throws Bounds {
        return (String) NVListImpl.item(list, index);
    }

    public void remove(int index) throws Bounds {
        NVListImpl.remove(list, index);
    }
}
