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

    /**
     * Writes a system exception as a GIOP reply body: its repository id, minor code and
     * completion status.
     */
    public static void writeSystemException(SystemException ex, org.omg.CORBA.portable.OutputStream out) {
        String name = ex.getClass().getName();
        out.write_string("IDL:" + (name.startsWith("org.omg.") ? "omg.org/" + name.substring(8) : name)
                .replace('.', '/') + ":1.0");
        out.write_ulong(ex.minor);
        out.write_ulong(ex.completed.value());
    }

    /**
     * Reads what writeSystemException wrote. An id naming no system exception class gives
     * UNKNOWN; message is the exception's message.
     */
    public static SystemException readSystemException(org.omg.CORBA.portable.InputStream in, String message) {
        String id = in.read_string();
        int minor = in.read_ulong();
        org.omg.CORBA.CompletionStatus status = org.omg.CORBA.CompletionStatus.from_int(in.read_ulong());
        try {
            String name = id.substring(4, id.lastIndexOf(':'));
            Class c = Class.forName((name.startsWith("omg.org/") ? "org.omg." + name.substring(8) : name).replace('/',
                    '.'), false, Utility.class.getClassLoader());
            if (SystemException.class.isAssignableFrom(c))
                return (SystemException) c.getConstructor(new Class[] { String.class, int.class,
                        org.omg.CORBA.CompletionStatus.class }).newInstance(new Object[] { message, new Integer(minor),
                        status });
        } catch (Exception e) {
            if (com.ibm.CORBA.ras.ORBRas.isTrcLogging)
                com.ibm.CORBA.ras.ORBRas.orbTrcLogger.trace(8208L, Utility.class.getName(), "readSystemException",
                        id + ": " + e);
        }
        return new org.omg.CORBA.UNKNOWN(id + ": " + message, minor, status);
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
        return sb.toString();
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
