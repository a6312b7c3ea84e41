package com.ibm.rmi.javax.rmi;

import com.ibm.rmi.util.RepositoryId;
import com.ibm.rmi.util.Utility;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * The ORB's javax.rmi.PortableRemoteObject delegate: exports RMI-IIOP servers through their ties
 * (_<class>_Tie) and narrows references to stubs (_<interface>_Stub).
 */
public class PortableRemoteObject implements javax.rmi.CORBA.PortableRemoteObjectDelegate {

    /**
     * Registers a tie for the object: the tie of its class, or of the nearest superclass that has
     * one.
     */
    public void exportObject(Remote obj) throws RemoteException {
        // An object can be exported only once until it is unexported.
        if (Util.getTie(obj) != null)
            throw new ExportException(obj.getClass().getName() + " already exported");
        for (Class cl = obj.getClass(); cl != null; cl = cl.getSuperclass()) {
            String name = cl.getName();
            // The tie of a.b.Impl is a.b._Impl_Tie. For a class in no package, dot is 0 and the
            // name is _Impl_Tie.
            int dot = name.lastIndexOf('.') + 1;
            try {
                Class tieClass = Utility.loadClassForClass(name.substring(0, dot) + "_" + name.substring(dot) + "_Tie",
                        Util.getCodebase(cl), cl.getClassLoader(), cl, cl.getClassLoader());
                // The tie class is loaded from the class's codebase, then through its own loader.
                Util.registerTarget((Tie) tieClass.newInstance(), obj);
                return;
            } catch (ClassNotFoundException e) {
                // try the superclass's tie
            } catch (Exception e) {
                // Only ClassNotFoundException moves on to the superclass. Any other failure, such
                // as instantiation or a class that is not a Tie, ends the export.
                throw new ExportException("Cannot create the tie of " + name, e);
            }
        }
        throw new ExportException("No tie for " + obj.getClass().getName());
    }

    /**
     * A stub for an exported object whose tie is connected to an ORB, of its first remote
     * interface; a stub is its own stub. The stub of a tie that is a CORBA object is made once,
     * until disconnect purges it.
     */
    public Remote toStub(Remote obj) throws NoSuchObjectException {
        if (obj instanceof Stub)
            return obj;
        Tie tie = Util.getTie(obj);
        if (tie == null)
            throw new NoSuchObjectException("Object not exported: " + obj.getClass().getName());
        // A stub cached for this tie is returned before any interface search.
        synchronized (Utility.tieStubs) {
            Remote stub = (Remote) Utility.tieStubs.get(tie);
            if (stub != null)
                return stub;
        }
        // The search takes the class and then each superclass, with interfaces in declaration
        // order. The first interface assignable to Remote wins, and java.rmi.Remote itself
        // matches.
        for (Class cl = obj.getClass(); cl != null; cl = cl.getSuperclass()) {
            Class[] interfaces = cl.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                if (Remote.class.isAssignableFrom(interfaces[i])) {
                    try {
                        Remote stub = (Remote) newStub(interfaces[i],
                                ((ObjectImpl) tie.thisObject())._get_delegate());
                        // Only ties that are CORBA objects are cached; others get a new stub on
                        // every call.
                        if (tie instanceof org.omg.CORBA.Object)
                            synchronized (Utility.tieStubs) {
                                Utility.tieStubs.put(tie, stub);
                            }
                        return stub;
                    } catch (Exception e) {
                        throw new NoSuchObjectException("No stub for " + obj.getClass().getName() + ": " + e);
                    }
                }
            }
        }
        throw new NoSuchObjectException("No remote interface in " + obj.getClass().getName());
    }

    public void unexportObject(Remote obj) throws NoSuchObjectException {
        Util.unexportObject(obj);
    }

    /**
     * The object itself if it is of the class; else a new stub of the class sharing its delegate,
     * if the object is of that remote type.
     */
    public Object narrow(Object obj, Class cl) throws ClassCastException {
        // A null object passes through for any class, and a null class returns the object
        // unchanged.
        if (obj == null || cl == null || cl.isInstance(obj))
            return obj;
        // Only a remote reference narrowed to an interface can get a stub. Any other mismatch is a
        // ClassCastException at once.
        if (!(obj instanceof ObjectImpl) || !cl.isInterface())
            throw new ClassCastException(obj.getClass().getName() + " is not a " + cl.getName());
        ObjectImpl ref = (ObjectImpl) obj;
        // The check uses the interface's RMI-IIOP repository id.
        if (!ref._is_a(RepositoryId.createForAnyType(cl)))
            throw new ClassCastException(obj.getClass().getName() + " is not a " + cl.getName());
        try {
            return newStub(cl, ref._get_delegate());
        } catch (Exception e) {
            ClassCastException ex = new ClassCastException("No stub for " + cl.getName());
            // The cause is kept so the reason no stub could be made is not lost.
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Connects target (an exported object or a stub) to the ORB source is connected to.
     */
    public void connect(Remote target, Remote source) throws RemoteException {
        org.omg.CORBA.ORB orb;
        try {
            // Source may be a stub (its ORB) or an exported object (its tie's ORB). An unexported
            // or unconnected source ends up here as a RemoteException.
            orb = source instanceof ObjectImpl ? ((ObjectImpl) source)._orb() : Util.getTie(source).orb();
        } catch (Exception e) {
            throw new RemoteException("Source is not connected", e);
        }
        if (target instanceof Stub) {
            ((Stub) target).connect(orb);
            return;
        }
        Tie tie = Util.getTie(target);
        if (tie == null)
            throw new NoSuchObjectException("Object not exported: " + target.getClass().getName());
        try {
            // Connecting to the ORB the tie already has does nothing.
            if (tie.orb() != orb)
                throw new RemoteException("Object is connected to another ORB");
        } catch (SystemException e) {
            // A SystemException from tie.orb() is taken to mean the tie has no ORB yet, so it is
            // connected to this one.
            tie.orb(orb);
        }
    }

    private static Object newStub(Class intf, org.omg.CORBA.portable.Delegate delegate) throws Exception {
        // The stub class is found from the interface's repository id and codebase, then its
        // loader.
        ObjectImpl stub = (ObjectImpl) Utility.loadStubClass(RepositoryId.createForAnyType(intf),
                Util.getCodebase(intf), intf, intf.getClassLoader()).newInstance();
        stub._set_delegate(delegate);
        return stub;
    }
}
