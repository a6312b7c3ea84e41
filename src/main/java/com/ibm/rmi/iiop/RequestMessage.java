/*
 * Writes and reads the header of a GIOP Request (type 0) or LocateRequest (any other type) in the
 * layout of the message's minor version, so write and read must keep the same field order. Before
 * 1.2 the target is a bare object key; from 1.2 it is a TargetAddress and the header ends padded
 * to an 8-byte boundary. The object key is always set, from the IOR's profile when built or from
 * the target when read.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.rmi.IOR;
import com.ibm.rmi.Profile;

import org.omg.CORBA.OctetSeqHelper;
import org.omg.IOP.TaggedProfileHelper;

/**
 * The header of a GIOP Request, or of a LocateRequest (no operation, contexts or response
 * flag). From GIOP 1.2 the target is a TargetAddress of the disposition asked: 0 KeyAddr, 1
 * ProfileAddr, 2 ReferenceAddr.
 */
public class RequestMessage extends Message {

    private boolean responseExpected;

    private String operation;

    private ObjectKey key;

    private IOR ior;

    private short disposition;

    /** A request header to be read. */
    public RequestMessage() {
    }

    /**
     * The IOR must not be null, since its profile gives the key.
     */
    public RequestMessage(ServiceContext[] contexts, int requestId, boolean responseExpected, IOR ior,
            String operation, byte minor, short disposition) {
        if (contexts != null)
            this.contexts = contexts;
        this.requestId = requestId;
        this.responseExpected = responseExpected;
        this.ior = ior;
        this.key = ior.getProfile().getObjectKeyObject();
        this.operation = operation;
        this.major = 1;
        this.minor = minor;
        // Headers before 1.2 can carry only a key, so a different disposition asked for is dropped
        // to 0 (KeyAddr).
        this.disposition = minor >= 2 ? disposition : 0;
    }

    public boolean isResponseExpected() {
        return responseExpected;
    }

    public String getOperation() {
        return operation;
    }

    public ObjectKey getObjectKeyObject() {
        return key;
    }

    public byte[] getAdapterId() {
        return key.getAdapterId();
    }

    /** The TargetAddress disposition the request came with (0 before GIOP 1.2). */
    public short getAddressingDisposition() {
        return disposition;
    }

    void write(CDROutputStream out, int type) {
        if (minor < 2) {
            if (type == 0)
                writeContexts(out);
            out.write_ulong(requestId);
            if (type == 0) {
                out.write_boolean(responseExpected);
                // GIOP 1.1 puts three reserved octets after the response flag.
                if (minor == 1)
                    out.write_octet_array(new byte[3], 0, 3);
            }
            OctetSeqHelper.write(out, key.getBytes());
            if (type == 0) {
                out.write_string(operation);
                out.write_ulong(0); // empty requesting_principal
            }
            return;
        }
        out.write_ulong(requestId);
        if (type == 0)
            out.write_octet_array(new byte[] { (byte) (responseExpected ? 3 : 0), 0, 0, 0 }, 0, 4);
        out.write_short(disposition);
        if (disposition == 0) {
            OctetSeqHelper.write(out, key.getBytes());
        } else if (disposition == 1) {
            TaggedProfileHelper.write(out, ((Profile) ior.getProfile()).toTaggedProfile());
        } else {
            // The index is written as 0, and read discards it.
            out.write_ulong(0); // selected_profile_index
            ior.write(out);
        }
        if (type == 0) {
            out.write_string(operation);
            writeContexts(out);
        }
        // Pads so the body starts on an 8-byte boundary, which alignBody matches on read.
        out.alignAndReserve(8, 0);
    }

    void read(IIOPInputStream in, int type) {
        major = in.giopMajor();
        minor = in.giopMinor();
        if (minor < 2) {
            if (type == 0)
                readContexts(in);
            requestId = in.read_ulong();
            if (type == 0) {
                responseExpected = in.read_boolean();
                if (minor == 1)
                    in.read_octet_array(new byte[3], 0, 3);
            }
            key = new ObjectKey(OctetSeqHelper.read(in));
            if (type == 0) {
                operation = in.read_string();
                // The requesting principal is read and discarded.
                OctetSeqHelper.read(in);
            }
            return;
        }
        requestId = in.read_ulong();
        if (type == 0) {
            byte[] flags = new byte[4];
            in.read_octet_array(flags, 0, 4);
            responseExpected = (flags[0] & 1) != 0;
        }
        disposition = in.read_short();
        if (disposition == 0) {
            key = new ObjectKey(OctetSeqHelper.read(in));
        } else if (disposition == 1) {
            // With ProfileAddr only the key is kept, and ior stays null.
            key = new Profile(in.orb(), TaggedProfileHelper.read(in).profile_data).getObjectKeyObject();
        } else {
            in.read_ulong();
            // With ReferenceAddr the whole IOR is kept, and the key comes from its profile.
            ior = new IOR(in.orb());
            ior.read(in);
            key = ior.getProfile().getObjectKeyObject();
        }
        if (type == 0) {
            operation = in.read_string();
            readContexts(in);
        }
        in.alignBody();
    }
}
