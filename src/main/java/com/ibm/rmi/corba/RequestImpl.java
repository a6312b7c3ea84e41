package com.ibm.rmi.corba;

/**
 * A dynamic (DII) request.
 */
public abstract class RequestImpl extends org.omg.CORBA.Request {
}
