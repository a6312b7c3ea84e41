package com.ibm.CORBA.iiop;

/**
 * The ORB that org.omg.CORBA.ORB.init creates.
 */
public class ORB extends com.ibm.rmi.iiop.ORB implements ORBForTransports {

    private final com.ibm.CORBA.transport.TransportManager transportManager =
            new com.ibm.CORBA.transport.TransportManager(this);

    public ORB() {
    }

    public void createBootstrapServer(Object unused) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static ServiceContext createServiceContext(int id, byte[] data) {
        return new com.ibm.rmi.ServiceContext(id, data);
    }

    private int transientServerId;

    private Object transportData;

    /**
     * The server id in this ORB's object keys: the ServerId property when set, else a number
     * drawn once, so keys of an earlier run are not taken for this one's.
     */
    public synchronized int getTransientServerId() {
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

    protected com.ibm.rmi.ClientGIOP getClientGIOP() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    protected CDRInputStream newInputStream(byte[] buf, int size) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    protected CDRInputStream newInputStream(byte[] buf, int size, int numBufs, int cbCtx) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    protected CDRInputStream newInputStream(byte[] buf, int size, boolean storesValue) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    protected CDRInputStream newInputStream(byte[] buf, int start, boolean storesValue, int stringsLimit,
            int stringsJVMIncompatible) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    protected CDROutputStream newOutputStream() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    protected CDROutputStream newOutputStream(int size, int version) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
