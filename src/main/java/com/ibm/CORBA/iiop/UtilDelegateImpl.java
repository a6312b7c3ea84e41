package com.ibm.CORBA.iiop;

/**
 * The ORB's javax.rmi.CORBA.UtilDelegate.
 */
public class UtilDelegateImpl implements javax.rmi.CORBA.UtilDelegate {

    public static Object[] copyObjectsByProxy(Object[] objs, com.ibm.rmi.corba.ORB orb, ClassLoader loader,
            Class[] types, Object[] originals) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static Object copyObjectByProxy(Object obj, com.ibm.rmi.corba.ORB orb, ClassLoader loader, Class type,
            Object[] originals) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    /** By the given loader, else the thread's context loader; the codebase is not used yet. */
    public Class loadClass(String className, String remoteCodebase, ClassLoader loader)
            throws ClassNotFoundException {
        return Class.forName(className, false,
                loader != null ? loader : Thread.currentThread().getContextClassLoader());
    }

    public java.rmi.RemoteException mapSystemException(org.omg.CORBA.SystemException a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void writeAny(org.omg.CORBA.portable.OutputStream a0, Object a1) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Object readAny(org.omg.CORBA.portable.InputStream a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void writeRemoteObject(org.omg.CORBA.portable.OutputStream a0, Object a1) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void writeAbstractObject(org.omg.CORBA.portable.OutputStream a0, Object a1) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void registerTarget(javax.rmi.CORBA.Tie a0, java.rmi.Remote a1) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void unexportObject(java.rmi.Remote a0) throws java.rmi.NoSuchObjectException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public javax.rmi.CORBA.Tie getTie(java.rmi.Remote a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public javax.rmi.CORBA.ValueHandler createValueHandler() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String getCodebase(Class a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isLocal(javax.rmi.CORBA.Stub a0) throws java.rmi.RemoteException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.rmi.RemoteException wrapException(Throwable a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Object copyObject(Object a0, org.omg.CORBA.ORB a1) throws java.rmi.RemoteException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Object[] copyObjects(Object[] a0, org.omg.CORBA.ORB a1) throws java.rmi.RemoteException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
