package com.ibm.CORBA.iiop;

/**
 * The ORB's javax.rmi.CORBA.UtilDelegate.
 */
public class UtilDelegateImpl {

    public static Object[] copyObjectsByProxy(Object[] objs, com.ibm.rmi.corba.ORB orb, ClassLoader loader,
            Class[] types, Object[] originals) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static Object copyObjectByProxy(Object obj, com.ibm.rmi.corba.ORB orb, ClassLoader loader, Class type,
            Object[] originals) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
