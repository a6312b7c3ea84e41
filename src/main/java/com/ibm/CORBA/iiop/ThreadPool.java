package com.ibm.CORBA.iiop;

/**
 * The ORB's pool of worker threads; the element "com.ibm.CORBA.iiop.ThreadPool" of the
 * PluginRegistry.
 */
public interface ThreadPool {

    void startWorkerThread(WorkUnit work);

    /**
     * The ORB calls this once it has shut down and no request is left.
     */
    void cleanup();
}
