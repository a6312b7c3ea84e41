package com.ibm.rmi.pi;

/**
 * What server interceptors see of a request.
 */
public class ServerRequestInfoImpl {
}
