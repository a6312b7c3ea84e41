package com.ibm.CORBA.iiop;

/**
 * A piece of work run on a ThreadPool thread.
 */
public interface WorkUnit {

    /**
     * Runs on a pool thread started by ThreadPool.startWorkerThread.
     */
    void doWork();
}
