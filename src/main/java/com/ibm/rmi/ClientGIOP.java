package com.ibm.rmi;

/**
 * The client side of GIOP, as an ORB hands it out.
 */
public abstract class ClientGIOP {
}
