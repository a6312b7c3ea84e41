package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ServiceContext;

/**
 * The header of a GIOP Reply (status 0 NO_EXCEPTION to 5 NEEDS_ADDRESSING_MODE) or LocateReply
 * (status 0 UNKNOWN_OBJECT to 5 LOC_NEEDS_ADDRESSING_MODE). A reply read keeps its stream,
 * positioned at the body.
 */
public class ReplyMessage extends Message {

    private int status;

    private IIOPInputStream in;

    public ReplyMessage(ServiceContext[] contexts, int requestId, int replyStatus, byte major, byte minor) {
        // Null contexts keep the empty list.
        if (contexts != null)
            this.contexts = contexts;
        this.requestId = requestId;
        this.status = replyStatus;
        this.major = major;
        this.minor = minor;
    }

    /** Reads the header of the reply in the stream's message. */
    ReplyMessage(IIOPInputStream in) {
        this.in = in;
        read(in, in.getMessageType());
    }

    public int getReplyStatus() {
        return status;
    }

    public IIOPInputStream getInputStream() {
        return in;
    }

    void write(CDROutputStream out, int type) {
        // Type 1 is Reply. Before GIOP 1.2 its contexts come first; from 1.2 they follow the
        // request id and status. A LocateReply has none.
        if (type == 1 && minor < 2)
            writeContexts(out);
        out.write_ulong(requestId);
        out.write_ulong(status);
        if (type == 1 && minor >= 2)
            writeContexts(out);
        // From GIOP 1.2 the body starts on an 8-byte boundary. Reserving 0 bytes only aligns.
        if (minor >= 2)
            out.alignAndReserve(8, 0);
    }

    void read(IIOPInputStream in, int type) {
        major = in.giopMajor();
        minor = in.giopMinor();
        if (type == 1 && minor < 2)
            readContexts(in);
        requestId = in.read_ulong();
        status = in.read_ulong();
        if (type == 1 && minor >= 2)
            readContexts(in);
        if (minor >= 2)
            in.alignBody();
    }
}
