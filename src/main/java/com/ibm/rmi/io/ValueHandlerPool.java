package com.ibm.rmi.io;

import java.util.Vector;

/**
 * Reused ValueHandlerImpls: one is taken for the outermost value an ORB stream writes and given
 * back when it is written.
 */
public class ValueHandlerPool {

    private static final Vector pool = new Vector();

    /**
     * Takes the most recently returned handler. When none is pooled, a new one is made, so callers
     * never wait and the pool has no upper bound.
     */
    public static ValueHandlerImpl getValueHandler() {
        synchronized (pool) {
            if (!pool.isEmpty())
                return (ValueHandlerImpl) pool.remove(pool.size() - 1);
        }
        return new ValueHandlerImpl();
    }

    public static void returnValueHandler(ValueHandlerImpl handler) {
        pool.add(handler);
    }
}
