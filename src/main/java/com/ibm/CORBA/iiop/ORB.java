package com.ibm.CORBA.iiop;

/**
 * The ORB that org.omg.CORBA.ORB.init creates.
 */
public class ORB extends com.ibm.rmi.iiop.ORB implements ORBForTransports {

    /**
     * Built with the field, so it exists before the constructor body runs; countRequest shuts it
     * down once the ORB has shut down and no request is left.
     */
    private final com.ibm.CORBA.transport.TransportManager transportManager =
            new com.ibm.CORBA.transport.TransportManager(this);

    public ORB() {
    }

    /** Serves this ORB's initial references to other ORBs under the object key "INIT". */
    public void createBootstrapServer(Object unused) {
        new com.ibm.rmi.corba.BootstrapServer(this);
    }

    public static ServiceContext createServiceContext(int id, byte[] data) {
        return new com.ibm.rmi.ServiceContext(id, data);
    }

    /** Gives a POA servant (Servant._this_object(orb)) this ORB's servant delegate. */
    public void set_delegate(Object servant) {
        ((org.omg.PortableServer.Servant) servant)._set_delegate(new com.ibm.rmi.poa.DelegateImpl(this));
    }

    private int transientServerId;

    private Object transportData;

    /**
     * The server id in this ORB's object keys: the ServerId property when set, else a number
     * drawn once, so keys of an earlier run are not taken for this one's.
     */
    public synchronized int getTransientServerId() {
        // Zero means not drawn yet. The ^ binds before the | 1, so a drawn id is odd, never zero,
        // and kept from then on.
        if (transientServerId == 0)
            transientServerId = getServerId() != -1 ? getServerId()
                    : (int) System.currentTimeMillis() ^ System.identityHashCode(this) | 1;
        return transientServerId;
    }

    public ORBConnection createORBConnectionForServer() {
        return new com.ibm.rmi.iiop.Connection(this, true);
    }

    public Object getTransportData() {
        return transportData;
    }

    public void setTransportData(Object data) {
        transportData = data;
    }

    public String getProperty(String name) {
        return super.getProperty(name);
    }

    /** No property selects the short mode: exception details are sent in full. */
    public boolean isShortExceptionDetails() {
        return false;
    }

    public int getSocketQueueDepth() {
        return super.getSocketQueueDepth();
    }

    public CodeSetComponentInfo getCodeSetComponentInfo() {
        return super.getCodeSetComponentInfo();
    }

    public com.ibm.CORBA.transport.TransportManager getTransportManager() {
        return transportManager;
    }

    /** Requests in progress, from their arrival to their reply sent (Connection counts them). */
    private int requests;

    private final Object requestsLock = new Object();

    /**
     * Requests in progress complete and send their replies, before this returns if
     * wait_for_completion, else after; then the listener, the connections and the thread pool
     * close and run() returns. Later calls raise BAD_INV_ORDER (checkState).
     */
    public void shutdown(boolean wait_for_completion) {
        checkState();
        setState(SHUTDOWN);
        synchronized (requestsLock) {
            // An interrupt does not end the wait; only the count reaching zero does.
            while (wait_for_completion && requests > 0) {
                try {
                    requestsLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        // Closes here if no request is left; otherwise the last countRequest(-1) closes, as the
        // state is already SHUTDOWN. If one already closed during the wait, the state is INACTIVE
        // and this does nothing.
        countRequest(0);
    }

    /** Counts a request in (1) or out (-1); the ORB shutting down closes once none is left. */
    public void countRequest(int n) {
        synchronized (requestsLock) {
            requests += n;
            requestsLock.notifyAll();
            // INACTIVE is set inside the lock, so only one caller runs the closing steps below,
            // and they run outside the lock.
            if (requests > 0 || getState() != SHUTDOWN)
                return;
            setState(INACTIVE);
        }
        transportManager.shutdown();
        getThreadPool().cleanup();
        // Wakes the threads waiting on shutdownObj, so run() can return.
        synchronized (shutdownObj) {
            shutdownObj.notifyAll();
        }
    }

    /** Shuts an active ORB down first; later calls raise OBJECT_NOT_EXIST (checkState). */
    public void destroy() {
        // An ORB already shut down skips shutdown, which would raise BAD_INV_ORDER if called
        // again.
        if (getState() != INACTIVE) {
            shutdown(true);
        }
        // Interceptors go only after the requests in progress have finished.
        interceptorManager.destroy();
        setState(DESTROYED);
    }

    public String[] getArguments() {
        return super.getArguments();
    }

    public void register_initial_reference(String id, org.omg.CORBA.Object obj)
            throws org.omg.CORBA.ORBPackage.InvalidName {
        super.register_initial_reference(id, obj);
    }

    protected com.ibm.rmi.ClientGIOP getClientGIOP() {
        throw notImplemented("getClientGIOP");
    }

    protected CDRInputStream newInputStream(byte[] buf, int size) {
        return new com.ibm.rmi.iiop.CDRInputStream(this, buf, size, false);
    }

    protected CDRInputStream newInputStream(byte[] buf, int size, int numBufs, int cbCtx) {
        throw notImplemented("newInputStream");
    }

    protected CDRInputStream newInputStream(byte[] buf, int size, boolean storesValue) {
        throw notImplemented("newInputStream");
    }

    protected CDRInputStream newInputStream(byte[] buf, int start, boolean storesValue, int stringsLimit,
            int stringsJVMIncompatible) {
        throw notImplemented("newInputStream");
    }

    protected CDROutputStream newOutputStream() {
        return new com.ibm.rmi.iiop.CDROutputStream(this);
    }

    protected CDROutputStream newOutputStream(int size, int version) {
        throw notImplemented("newOutputStream");
    }

    static org.omg.CORBA.NO_IMPLEMENT notImplemented(String name) {
        // COMPLETED_NO tells the caller the operation did not run.
        return new org.omg.CORBA.NO_IMPLEMENT(name + "() not implemented", 1229125892,
                org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }
}
