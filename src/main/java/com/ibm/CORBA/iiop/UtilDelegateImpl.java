package com.ibm.CORBA.iiop;

import com.ibm.rmi.io.ValueHandlerImpl;
import com.ibm.rmi.util.IdentityHashtable;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.Utility;

import java.rmi.AccessException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.ServerError;
import java.rmi.ServerException;
import java.rmi.UnexpectedException;
import java.rmi.server.RMIClassLoader;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.ValueHandler;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INV_OBJREF;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;
import org.omg.CORBA.portable.UnknownException;

/**
 * The ORB's javax.rmi.CORBA.UtilDelegate: RMI-IIOP marshalling helpers, the ties of exported RMI
 * objects, class loading, and the mapping of CORBA system exceptions to RMI exceptions.
 */
public class UtilDelegateImpl implements javax.rmi.CORBA.UtilDelegate {

    /** The ties of exported RMI objects, by their target (exported and marshalled on any thread). */
    private static final java.util.Map ties = java.util.Collections.synchronizedMap(new IdentityHashtable());

    /**
     * The RMI exception for a CORBA system exception, as the Java-to-IDL mapping says; a Java
     * exception the server raised and sent as UNKNOWN comes back as itself (runtime exceptions are
     * thrown) or wrapped like wrapException does.
     */
    public RemoteException mapSystemException(SystemException ex) {
        // Only Errors, RemoteExceptions and RuntimeExceptions come back as themselves;
        // wrapException throws the runtime ones, so this call may throw instead of returning. Any
        // other original is mapped by its CORBA type below.
        if (ex instanceof UnknownException) {
            Throwable orig = ((UnknownException) ex).originalEx;
            if (orig instanceof Error || orig instanceof RemoteException || orig instanceof RuntimeException)
                return wrapException(orig);
        }
        String name = ex.getClass().getName();
        int status = ex.completed.value();
        // Example: MARSHAL with minor 5 and COMPLETED_MAYBE gives "CORBA MARSHAL 5 Maybe".
        String message = "CORBA " + name.substring(name.lastIndexOf('.') + 1) + " " + ex.minor + " "
                + (status == CompletionStatus._COMPLETED_YES ? "Yes"
                        : status == CompletionStatus._COMPLETED_NO ? "No" : "Maybe");
        RemoteException mapped;
        if (ex instanceof COMM_FAILURE || ex instanceof MARSHAL || ex instanceof BAD_PARAM)
            mapped = new MarshalException(message);
        else if (ex instanceof INV_OBJREF || ex instanceof OBJECT_NOT_EXIST)
            mapped = new NoSuchObjectException(message);
        else if (ex instanceof NO_PERMISSION)
            mapped = new AccessException(message);
        else
            mapped = new RemoteException(message);
        // detail keeps the CORBA exception for the caller.
        mapped.detail = ex;
        return mapped;
    }

    /**
     * out must be this ORB's CDROutputStream; any other stream fails the cast.
     */
    public void writeAny(OutputStream out, Object obj) {
        ((com.ibm.rmi.iiop.CDROutputStream) out).writeAnyOpt(obj);
    }

    /**
     * Reads what writeAny writes: a TypeCode, then the value, object reference or abstract
     * interface it describes.
     */
    public Object readAny(InputStream in) {
        // Only the kinds listed here are read; any other TypeCode, a primitive's among them,
        // raises MARSHAL.
        switch (in.read_TypeCode().kind().value()) {
            case TCKind._tk_null:
                return null;
            case TCKind._tk_value:
            case TCKind._tk_value_box:
                return ((org.omg.CORBA_2_3.portable.InputStream) in).read_value();
            case TCKind._tk_objref:
                return in.read_Object();
            case TCKind._tk_abstract_interface:
                return ((org.omg.CORBA_2_3.portable.InputStream) in).read_abstract_interface();
            default:
                throw new MARSHAL("Unexpected type for any", MinorCodes.UNSPECIFIED_MARSHAL_56, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Writes a CORBA object, an RMI stub or an exported RMI object (as its tie's object).
     */
    public void writeRemoteObject(OutputStream out, Object obj) {
        Object ref = Utility.autoConnect(obj, out.orb(), false);
        // A non-CORBA result means obj is a Remote without a tie. A null ref passes on to
        // write_Object.
        if (ref != null && !(ref instanceof org.omg.CORBA.Object))
            throw new MARSHAL(obj.getClass().getName() + " is not exported", MinorCodes.UNSPECIFIED_MARSHAL_55,
                    CompletionStatus.COMPLETED_NO);
        out.write_Object((org.omg.CORBA.Object) ref);
    }

    public void writeAbstractObject(OutputStream out, Object obj) {
        ((org.omg.CORBA_2_3.portable.OutputStream) out).write_abstract_interface(
                Utility.autoConnect(obj, out.orb(), false));
    }

    public void registerTarget(Tie tie, Remote target) {
        tie.setTarget(target);
        // The target is set on the tie before the tie is put in the map where other threads find
        // it.
        ties.put(target, tie);
    }

    /**
     * Forgets the tie of an exported object and deactivates it.
     */
    public void unexportObject(Remote target) throws NoSuchObjectException {
        // Removal comes first, so a second unexport raises NoSuchObjectException even when
        // deactivate failed.
        Tie tie = (Tie) ties.remove(target);
        if (tie == null)
            throw new NoSuchObjectException("Object not exported: " + target.getClass().getName());
        try {
            tie.deactivate();
        } catch (SystemException e) {
            // never connected to an ORB
        }
    }

    public Tie getTie(Remote target) {
        return (Tie) ties.get(target);
    }

    public ValueHandler createValueHandler() {
        return new ValueHandlerImpl();
    }

    public String getCodebase(Class clz) {
        return RMIClassLoader.getClassAnnotation(clz);
    }

    /**
     * Loads a class through the given loader (else the thread's context loader), and where that
     * fails from the sender's codebase.
     */
    public Class loadClass(String className, String remoteCodebase, ClassLoader loader)
            throws ClassNotFoundException {
        if (loader == null)
            loader = Thread.currentThread().getContextClassLoader();
        try {
            // false: the class is loaded but not initialized. With no context loader the system
            // loader is used.
            return Class.forName(className, false, loader != null ? loader : ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            // Without a codebase the first failure is rethrown as is.
            if (remoteCodebase == null)
                throw e;
            try {
                return RMIClassLoader.loadClass(remoteCodebase, className);
            } catch (java.net.MalformedURLException ex) {
                // A malformed codebase comes out as a ClassNotFoundException with it as cause.
                throw new ClassNotFoundException(className, ex);
            }
        }
    }

    public boolean isLocal(Stub stub) throws RemoteException {
        try {
            return stub._is_local();
        } catch (SystemException e) {
            throw mapSystemException(e);
        }
    }

    /**
     * The RMI exception a client sees for what an implementation method threw.
     */
    public RemoteException wrapException(Throwable orig) {
        // SystemException is a RuntimeException, so it must be tested before the RuntimeException
        // case.
        if (orig instanceof SystemException)
            return mapSystemException((SystemException) orig);
        if (orig instanceof Error)
            return new ServerError("Error occurred in server thread", (Error) orig);
        if (orig instanceof RemoteException)
            return new ServerException("RemoteException occurred in server thread", (Exception) orig);
        // Runtime exceptions are thrown, not returned.
        if (orig instanceof RuntimeException)
            throw (RuntimeException) orig;
        // A Throwable that is neither Error nor Exception gets no cause.
        return orig instanceof Exception ? new UnexpectedException(orig.toString(), (Exception) orig)
                : new UnexpectedException(orig.toString());
    }

    public Object copyObject(Object obj, org.omg.CORBA.ORB orb) throws RemoteException {
        return copyObjects(new Object[] { obj }, orb)[0];
    }

    /**
     * Copies objects by marshalling them, as one array so that objects they share stay shared.
     */
    public Object[] copyObjects(Object[] objs, org.omg.CORBA.ORB orb) throws RemoteException {
        try {
            org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) orb
                    .create_output_stream();
            out.write_value(objs);
            // Reads back the bytes just written, so the result shares nothing with objs.
            return (Object[]) ((org.omg.CORBA_2_3.portable.InputStream) out.create_input_stream()).read_value();
        } catch (SystemException e) {
            throw mapSystemException(e);
        }
    }

    /**
     * Copies objects into another class loader, for a call between a stub and a servant of
     * different loaders in one ORB: they are marshalled together (so shared objects stay shared)
     * on the ORB's stream and read back with classes loaded through loader. Primitives and strings
     * are kept; a holder is read into its original where one is given, else into a new holder of
     * its class in loader; references are narrowed to the declared type in loader.
     */
    public static Object[] copyObjectsByProxy(Object[] objs, com.ibm.rmi.corba.ORB orb, ClassLoader loader,
            Class[] types, Object[] originals) {
        OutputStream out = orb.create_output_stream();
        for (int i = 0; i < objs.length; i++) {
            // The write and read passes must choose alike for each element, or later elements read
            // the wrong bytes. Strings and declared primitives are not written at all.
            if (objs[i] instanceof Streamable)
                ((Streamable) objs[i])._write(out);
            else if (!(objs[i] instanceof String || types != null && i < types.length && types[i] != null
                    && types[i].isPrimitive()))
                javax.rmi.CORBA.Util.writeAny(out, objs[i]);
        }
        com.ibm.rmi.iiop.CDRInputStream in = (com.ibm.rmi.iiop.CDRInputStream) out.create_input_stream();
        // Set before any read so value classes load through loader.
        in.setClassLoader(loader);
        // copies is objs itself: the caller's array is overwritten with the copies and returned.
        Object[] copies = objs;
        try {
            for (int i = 0; i < objs.length; i++) {
                // A types array shorter than objs leaves the rest untyped.
                Class type = types != null && i < types.length ? types[i] : null;
                if (objs[i] instanceof Streamable) {
                    // A new holder needs a public no-argument constructor in the class of the same
                    // name in loader.
                    Streamable holder = originals != null && originals[i] instanceof Streamable
                            ? (Streamable) originals[i]
                            : (Streamable) Class.forName(objs[i].getClass().getName(), false, loader).newInstance();
                    holder._read(in);
                    copies[i] = holder;
                } else if (objs[i] instanceof String || type != null && type.isPrimitive()) {
                    copies[i] = objs[i];
                } else {
                    copies[i] = javax.rmi.CORBA.Util.readAny(in);
                    // Only interface types are narrowed, to the class of that name in loader.
                    if (copies[i] instanceof org.omg.CORBA.Object && type != null && type.isInterface())
                        copies[i] = javax.rmi.PortableRemoteObject.narrow(copies[i],
                                Class.forName(type.getName(), false, loader));
                }
            }
        } catch (Exception e) {
            // System exceptions pass through; anything else, such as a class loading failure, is
            // traced and becomes MARSHAL.
            if (e instanceof SystemException)
                throw (SystemException) e;
            com.ibm.CORBA.ras.ORBRas.orbTrcLogger.exception(4104L, UtilDelegateImpl.class, "copyObjectsByProxy", e);
            throw new MARSHAL(e.toString(), MinorCodes.UNSPECIFIED_MARSHAL_47, CompletionStatus.COMPLETED_NO);
        }
        return copies;
    }

    public static Object copyObjectByProxy(Object obj, com.ibm.rmi.corba.ORB orb, ClassLoader loader, Class type,
            Object[] originals) {
        // originals is passed on unchanged, so its element 0 is obj's holder.
        return copyObjectsByProxy(new Object[] { obj }, orb, loader, new Class[] { type }, originals)[0];
    }
}
