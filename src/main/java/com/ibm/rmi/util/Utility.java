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
        // Checked first so that nothing reaches the trace logger while trace logging is off.
        if (com.ibm.CORBA.ras.ORBRas.isTrcLogging) {
            com.ibm.CORBA.ras.ORBRas.orbTrcLogger.trace(8208L, obj, "dprint", msg);
        }
    }

    /**
     * The stub PortableRemoteObject.toStub made for a tie that is a CORBA object, kept until
     * disconnect ends the tie's reference (the stub shares the tie's delegate).
     */
    public static final IdentityHashtable tieStubs = new IdentityHashtable();

    public static void purgeStubForTie(org.omg.CORBA.Object tie) {
        // Holds the shared table's own lock, so the removal does not interleave with other code
        // that locks tieStubs.
        synchronized (tieStubs) {
            tieStubs.remove(tie);
        }
    }

    /**
     * The factory registered with the ORB for the id, else the class's (or the id's class's)
     * DefaultFactory. MARSHAL if there is none.
     */
    public static ValueFactory getFactory(Class cl, String codebase, org.omg.CORBA.ORB orb, String repositoryId) {
        if (orb != null) {
            try {
                // Only BAD_PARAM falls through to the class lookup below. Any other exception from
                // the ORB leaves this method.
                return ((org.omg.CORBA_2_3.ORB) orb).lookup_value_factory(repositoryId);
            } catch (org.omg.CORBA.BAD_PARAM e) {
                // none registered under the id and none found by its name; try the class
            }
        }
        try {
            // With no class, the name comes from the repository id and Util.loadClass is given a
            // null loader.
            ClassLoader loader = cl == null ? null : cl.getClassLoader();
            String name = cl == null ? RepositoryId.cache.getId(repositoryId).getClassName() : cl.getName();
            // For a.b.V this loads a.b.VDefaultFactory. Because loader is passed as both loaders,
            // the fallback in loadClassForClass never runs here.
            return (ValueFactory) loadClassForClass(name + "DefaultFactory", codebase, loader, cl, loader)
                    .newInstance();
        } catch (Exception e) {
            // Every failure becomes MARSHAL with COMPLETED_MAYBE: no such class, no usable
            // constructor, or a class that is not a ValueFactory.
            com.ibm.CORBA.ras.ORBRas.orbTrcLogger.exception(4104L, Utility.class, "getFactory", e);
            throw new org.omg.CORBA.MARSHAL("Unable to locate value factory for " + repositoryId, MinorCodes.UNABLE_TO_LOCATE_VALUE_FACTORY,
                    org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        }
    }

    /**
     * Connects an unconnected RMI stub to the ORB, and replaces an exported RMI implementation by
     * its tie's object (connected to the ORB if it was not), or by a stub if convertToStub.
     */
    public static Object autoConnect(Object obj, org.omg.CORBA.ORB orb, boolean convertToStub) {
        if (obj instanceof javax.rmi.CORBA.Stub) {
            // A stub without a delegate throws BAD_OPERATION here, and only such a stub is
            // connected.
            try {
                ((javax.rmi.CORBA.Stub) obj)._get_delegate();
            } catch (org.omg.CORBA.BAD_OPERATION e) {
                try {
                    ((javax.rmi.CORBA.Stub) obj).connect(orb);
                } catch (java.rmi.RemoteException ex) {
                    // A failed connect is only logged, and the stub is returned still unconnected.
                    com.ibm.CORBA.ras.ORBRas.orbTrcLogger.exception(4104L, Utility.class, "autoConnect", ex);
                }
            }
        } else if (obj instanceof java.rmi.Remote && !(obj instanceof org.omg.CORBA.Object)) {
            javax.rmi.CORBA.Tie tie = javax.rmi.CORBA.Util.getTie((java.rmi.Remote) obj);
            // No tie means the object is not exported, so it is returned unchanged.
            if (tie != null) {
                try {
                    // A tie without an ORB throws here, and only then is it given this one.
                    tie.orb();
                } catch (SystemException e) {
                    tie.orb(orb);
                }
                try {
                    return convertToStub ? javax.rmi.PortableRemoteObject.toStub((java.rmi.Remote) obj)
                            : tie.thisObject();
                } catch (java.rmi.NoSuchObjectException e) {
                    // The object is logged and returned as it came.
                    com.ibm.CORBA.ras.ORBRas.orbTrcLogger.exception(4104L, Utility.class, "autoConnect", e);
                }
            }
        }
        // Stubs, CORBA objects, values that are not Remote, and failures all end here.
        return obj;
    }

    public static void throwNotSerializableForCorba(String className) {
        throw new org.omg.CORBA.BAD_PARAM("Class " + className + " is not Serializable", 1330446342,
                org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    /**
     * Loads a class that goes with relatedType (its Helper, factory or stub): through
     * Util.loadClass, else from relatedType's loader.
     */
    public static Class loadClassForClass(String name, String codebase, ClassLoader loader, Class relatedType,
            ClassLoader relatedLoader) throws ClassNotFoundException {
        try {
            return javax.rmi.CORBA.Util.loadClass(name, codebase, loader);
        } catch (ClassNotFoundException e) {
            // With no distinct related loader, the same loader is not asked twice and the first
            // failure stands.
            if (relatedLoader == null || relatedLoader == loader)
                throw e;
            // false: the class is loaded without being initialized.
            return Class.forName(name, false, relatedLoader);
        }
    }

    /**
     * The Helper of an IDL value box, by its class or the class its id names. MARSHAL if there is
     * none.
     */
    public static BoxedValueHelper getHelper(Class cl, String codebase, String repositoryId) {
        try {
            ClassLoader loader = cl == null ? null : cl.getClassLoader();
            String name = cl == null ? RepositoryId.cache.getId(repositoryId).getClassName() : cl.getName();
            // For a.b.Box this loads a.b.BoxHelper.
            return (BoxedValueHelper) loadClassForClass(name + "Helper", codebase, loader, cl, loader).newInstance();
        } catch (Exception e) {
            com.ibm.CORBA.ras.ORBRas.orbTrcLogger.exception(4104L, Utility.class, "getHelper", e);
            throw new org.omg.CORBA.MARSHAL("Unable to locate value helper for " + repositoryId, MinorCodes.UNABLE_TO_LOCATE_VALUE_FACTORY,
                    org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        }
    }

    /**
     * The state of a javax.rmi.CORBA.ClassDesc: the class's codebase and repository id.
     */
    public static void writeClassValue(org.omg.CORBA.portable.OutputStream out, Class cl) {
        ((org.omg.CORBA_2_3.portable.OutputStream) out).write_value(javax.rmi.CORBA.Util.getCodebase(cl));
        ((org.omg.CORBA_2_3.portable.OutputStream) out).write_value(RepositoryId.createForAnyType(cl));
    }

    /**
     * Writes a system exception as a GIOP reply body: its repository id, minor code and
     * completion status.
     */
    public static void writeSystemException(SystemException ex, org.omg.CORBA.portable.OutputStream out) {
        // The order must match readSystemException: id, then minor, then completion status.
        out.write_string(systemExceptionId(ex));
        out.write_ulong(ex.minor);
        out.write_ulong(ex.completed.value());
    }

    public static String systemExceptionId(SystemException ex) {
        String name = ex.getClass().getName();
        // Example: org.omg.CORBA.BAD_PARAM gives IDL:omg.org/CORBA/BAD_PARAM:1.0, where
        // substring(8) drops "org.omg.". com.x.E gives IDL:com/x/E:1.0.
        return "IDL:" + (name.startsWith("org.omg.") ? "omg.org/" + name.substring(8).replace('.', '/')
                : name.replace('.', '/')) + ":1.0";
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
            // Drops "IDL:" and the trailing version, which reverses systemExceptionId. An id too
            // short or without a colon throws here and ends as UNKNOWN.
            String name = id.substring(4, id.lastIndexOf(':'));
            Class c = Class.forName((name.startsWith("omg.org/") ? "org.omg." + name.substring(8) : name).replace('/',
                    '.'), false, Utility.class.getClassLoader());
            // A class that is not a SystemException, or lacks the (String, int, CompletionStatus)
            // constructor, also ends as UNKNOWN.
            if (SystemException.class.isAssignableFrom(c))
                return (SystemException) c.getConstructor(new Class[] { String.class, int.class,
                        org.omg.CORBA.CompletionStatus.class }).newInstance(new Object[] { message, new Integer(minor),
                        status });
        } catch (Exception e) {
            if (com.ibm.CORBA.ras.ORBRas.isTrcLogging)
                com.ibm.CORBA.ras.ORBRas.orbTrcLogger.trace(8208L, Utility.class.getName(), "readSystemException",
                        id + ": " + e);
        }
        // UNKNOWN keeps the received id in its message, along with the minor code and status that
        // were read.
        return new org.omg.CORBA.UNKNOWN(id + ": " + message, minor, status);
    }

    public static String bytesToHexString(byte[] bytes) {
        // Two lowercase hex digits per byte; for example {0x1F, (byte) 0xA0} gives "1fa0". The &
        // 0xf drops the sign bits that >> carries in for negative bytes.
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
        return sb.toString();
    }

    public static Object readAbstractAndNarrow(org.omg.CORBA_2_3.portable.InputStream in, Class cl) {
        return narrow(in.read_abstract_interface(), cl);
    }

    public static Object readObjectAndNarrow(org.omg.CORBA_2_3.portable.InputStream in, Class cl) {
        return narrow(in.read_Object(), cl);
    }

    private static Object narrow(Object obj, Class cl) {
        // A null reference stays null and is never passed to narrow.
        return obj == null ? null : javax.rmi.PortableRemoteObject.narrow(obj, cl);
    }

    /**
     * The stub class of a remote interface: _<name>_Stub for RMI interfaces, _<name>Stub for IDL
     * ones, in the interface's package.
     */
    public static Class loadStubClass(String repositoryId, String codebase, Class expectedType, ClassLoader loader)
            throws ClassNotFoundException {
        String name = expectedType != null ? expectedType.getName()
                : RepositoryId.cache.getId(repositoryId).getClassName();
        // Gives 0 for a class without a package, so the whole name gets the underscore.
        int dot = name.lastIndexOf('.') + 1;
        // For a.b.Foo, an "RMI:" id gives a.b._Foo_Stub and any other id gives a.b._FooStub.
        String stubName = name.substring(0, dot) + "_" + name.substring(dot)
                + (repositoryId.startsWith("RMI:") ? "_Stub" : "Stub");
        // With no expected type there is no related loader, so only Util.loadClass is tried.
        return loadClassForClass(stubName, codebase, loader, expectedType,
                expectedType == null ? null : expectedType.getClassLoader());
    }
}
