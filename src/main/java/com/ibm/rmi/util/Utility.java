package com.ibm.rmi.util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.ValueFactory;

/**
 * Helpers of the ORB's value and reference marshalling.
 */
public class Utility {

    /** The ORB's debug messages go to the trace logger. */
    public static void dprint(Object obj, String msg) {
        if (com.ibm.CORBA.ras.ORBRas.isTrcLogging) {
            com.ibm.CORBA.ras.ORBRas.orbTrcLogger.trace(8208L, obj, "dprint", msg);
        }
    }

    public static void purgeStubForTie(org.omg.CORBA.Object tie) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static ValueFactory getFactory(Class cl, String codebase, org.omg.CORBA.ORB orb, String repositoryId) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static Object autoConnect(Object obj, org.omg.CORBA.ORB orb, boolean convertToStub) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static void throwNotSerializableForCorba(String className) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static Class loadClassForClass(String name, String codebase, ClassLoader loader, Class relatedType,
            ClassLoader relatedLoader) throws ClassNotFoundException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static BoxedValueHelper getHelper(Class cl, String codebase, String repositoryId) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static void writeClassValue(org.omg.CORBA.portable.OutputStream out, Class cl) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static void writeSystemException(SystemException ex, org.omg.CORBA.portable.OutputStream out) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static String bytesToHexString(byte[] bytes) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static Object readAbstractAndNarrow(org.omg.CORBA_2_3.portable.InputStream in, Class cl) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static Object readObjectAndNarrow(org.omg.CORBA_2_3.portable.InputStream in, Class cl) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static Class loadStubClass(String repositoryId, String codebase, Class expectedType, ClassLoader loader)
            throws ClassNotFoundException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
