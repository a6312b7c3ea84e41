package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ServiceContext;

/**
 * The header of a GIOP Reply.
 */
public class ReplyMessage {

    public ReplyMessage(ServiceContext[] contexts, int requestId, int replyStatus, byte major, byte minor) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
