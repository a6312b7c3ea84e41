package com.ibm.rmi.io;

/**
 * Loads the ORB's native library (orbnative) once; the answer is kept.
 */
public class LibraryManager {

    private static Boolean loaded = null;

    /**
     * Synchronized so only one thread tries the load. Any Throwable, including
     * UnsatisfiedLinkError, records failure, and the load is never retried.
     */
    public static synchronized boolean load() {
        if (loaded == null) {
            try {
                System.loadLibrary("orbnative");
                loaded = Boolean.TRUE;
            } catch (Throwable t) {
                loaded = Boolean.FALSE;
            }
        }
        return loaded.booleanValue();
    }
}
