package com.ibm.rmi.util;

/**
 * Parsed repository ids by their string.
 */
public class RepositoryIdCache {

    public RepositoryId getId(String id) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
