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
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int getTransientServerId() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ORBConnection createORBConnectionForServer() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Object getTransportData() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setTransportData(Object data) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String getProperty(String name) {
        return super.getProperty(name);
    }

    public boolean isShortExceptionDetails() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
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
