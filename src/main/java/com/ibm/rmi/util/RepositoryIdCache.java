/*
 * Caches parsed RepositoryId objects by id string, parsing each id once and returning the same
 * object on later calls.
 */
package com.ibm.rmi.util;

import java.util.Hashtable;

/**
 * Parsed repository ids by their string.
 */
public class RepositoryIdCache {

    private final Hashtable ids = new Hashtable();

    public RepositoryId getId(String id) {
        RepositoryId rid = (RepositoryId) ids.get(id);
        if (rid == null) {
            // A malformed id throws BAD_PARAM here, before put, so it is never cached.
            rid = new RepositoryId(id);
            ids.put(id, rid);
        }
        return rid;
    }
}
