package com.ibm.rmi.javax.rmi.CORBA;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

import javax.rmi.CORBA.Stub;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * The ORB's javax.rmi.CORBA.StubDelegate: what RMI-IIOP stubs do through their ORB delegate.
 */
public class StubDelegateImpl implements javax.rmi.CORBA.StubDelegate {

    /** The IOR of a stub read with readObject, as a string. */
    private String ior;

    public int hashCode(Stub self) {
        try {
            // BAD_OPERATION means the stub has no delegate. All such stubs hash to 0, which agrees
            // with equals returning false for them.
            return self._hash(Integer.MAX_VALUE);
        } catch (BAD_OPERATION e) {
            return 0;
        }
    }

    /**
     * Stubs are equal when they refer to the same object.
     */
    public boolean equals(Stub self, Object obj) {
        if (self == obj)
            return true;
        try {
            // An unconnected stub equals only itself.
            return obj instanceof Stub && self._is_equivalent((Stub) obj);
        } catch (BAD_OPERATION e) {
            return false;
        }
    }

    /**
     * The delegate's description, or null for an unconnected stub.
     */
    public String toString(Stub self) {
        try {
            return self._get_delegate().toString(self);
        } catch (BAD_OPERATION e) {
            return null;
        }
    }

    /**
     * A stub connected to the ORB stays so; one connected to another ORB cannot be connected; an
     * unconnected one read with readObject gets a delegate for the IOR it was read with.
     */
    public void connect(Stub self, ORB orb) throws RemoteException {
        try {
            // BAD_OPERATION from _get_delegate means no delegate yet. Connecting to the ORB the
            // stub already has does nothing.
            if (self._get_delegate().orb(self) != orb)
                throw new RemoteException("Stub is connected to another ORB");
        } catch (BAD_OPERATION e) {
            if (ior == null)
                throw new RemoteException("Stub has no object reference");
            // The delegate is taken from an object the ORB makes from the stringified IOR, so the
            // stub then refers to the same object.
            self._set_delegate(((ObjectImpl) orb.string_to_object(ior))._get_delegate());
        }
    }

    /**
     * Reads the stub's IOR, as writeObject writes it; connect gives the stub its delegate.
     */
    public void readObject(Stub self, ObjectInputStream stream) throws IOException, ClassNotFoundException {
        ior = stream.readUTF();
    }

    /**
     * Writes the stringified IOR of the stub (or the one it was read with if it is unconnected).
     */
    public void writeObject(Stub self, ObjectOutputStream stream) throws IOException {
        try {
            // The IOR is kept, so a stub that later has no delegate can still be written. writeUTF
            // throws UTFDataFormatException if its encoding exceeds 65535 bytes.
            ior = self._orb().object_to_string(self);
        } catch (BAD_OPERATION e) {
            if (ior == null)
                throw new IOException("Stub has no object reference");
        }
        stream.writeUTF(ior);
    }
}
