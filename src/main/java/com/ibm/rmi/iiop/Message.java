package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ServiceContext;

import org.omg.CORBA.OctetSeqHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * What the GIOP message headers share: the GIOP version, the request id and the service
 * contexts. Subclasses write and read the header of their message types.
 */
public abstract class Message {

    protected byte major, minor;

    protected int requestId;

    /**
     * Never null, so an empty list is written and looped over as a count of 0.
     */
    protected ServiceContext[] contexts = new ServiceContext[0];

    public int getRequestId() {
        return requestId;
    }

    public byte getGIOPMajor() {
        return major;
    }

    public byte getGIOPMinor() {
        return minor;
    }

    public ServiceContext[] getServiceContextList() {
        return contexts;
    }

    public ServiceContext getServiceContext(int id) {
        // The first context with the id, or null if there is none.
        for (int i = 0; i < contexts.length; i++)
            if (contexts[i].getId() == id)
                return contexts[i];
        return null;
    }

    /**
     * Adds the context, or replaces one with its id when dupOkay; false when one with its id is
     * there and dupOkay is false.
     */
    public synchronized boolean setServiceContext(com.ibm.rmi.ServiceContext sc, boolean dupOkay) {
        // A duplicate id is replaced in place. A new id grows the list by copying into a new array
        // one longer.
        for (int i = 0; i < contexts.length; i++) {
            if (contexts[i].getId() == sc.getId()) {
                if (!dupOkay)
                    return false;
                contexts[i] = sc;
                return true;
            }
        }
        ServiceContext[] c = new ServiceContext[contexts.length + 1];
        System.arraycopy(contexts, 0, c, 0, contexts.length);
        c[contexts.length] = sc;
        contexts = c;
        return true;
    }

    /** Writes the header of a message of this GIOP type. */
    abstract void write(CDROutputStream out, int type);

    /** Reads the header of a message of this GIOP type. */
    abstract void read(IIOPInputStream in, int type);

    void writeContexts(OutputStream out) {
        // Wire form: the count, then for each context its id and its data as an octet sequence.
        out.write_ulong(contexts.length);
        for (int i = 0; i < contexts.length; i++) {
            out.write_ulong(contexts[i].getId());
            OctetSeqHelper.write(out, contexts[i].getContextData());
        }
    }

    void readContexts(InputStream in) {
        // The array is sized by the count read from the stream.
        contexts = new ServiceContext[in.read_ulong()];
        for (int i = 0; i < contexts.length; i++)
            contexts[i] = new com.ibm.rmi.ServiceContext(in.read_ulong(), OctetSeqHelper.read(in));
    }
}
