package com.ibm.rmi.poa;

import java.util.Vector;

import org.omg.PortableServer.CurrentPackage.NoContext;
import org.omg.PortableServer.POA;

/**
 * The POA and object id of the request being dispatched on this thread. The dispatch code pushes
 * an entry before it calls the servant and pops it after; calls nest, so entries form a stack.
 */
public class POACurrent extends org.omg.CORBA.LocalObject implements org.omg.PortableServer.Current {

    private final ThreadLocal stack = new ThreadLocal() {
        protected Object initialValue() {
            return new Vector();
        }
    };

    public void push(POA poa, byte[] objectId) {
        ((Vector) stack.get()).add(new Object[] { poa, objectId });
    }

    public void pop() {
        Vector entries = (Vector) stack.get();
        entries.remove(entries.size() - 1);
    }

    private Object[] top() throws NoContext {
        Vector entries = (Vector) stack.get();
        if (entries.isEmpty()) {
            throw new NoContext();
        }
        return (Object[]) entries.lastElement();
    }

    public POA get_POA() throws NoContext {
        return (POA) top()[0];
    }

    public byte[] get_object_id() throws NoContext {
        return (byte[]) top()[1];
    }
}
