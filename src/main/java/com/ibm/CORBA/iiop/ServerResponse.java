package com.ibm.CORBA.iiop;

/**
 * The reply to an incoming request.
 */
public interface ServerResponse {
}
