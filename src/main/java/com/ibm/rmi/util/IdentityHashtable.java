package com.ibm.rmi.util;

/**
 * A hashtable whose keys are compared by identity (==), not by equals.
 */
public class IdentityHashtable extends java.util.IdentityHashMap {

    /**
     * Unlike Hashtable, not synchronized, and null keys and values are allowed.
     */
    public IdentityHashtable() {
    }

    public IdentityHashtable(int size) {
        super(size);
    }
}
