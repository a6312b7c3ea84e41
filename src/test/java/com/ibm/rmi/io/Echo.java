package com.ibm.rmi.io;

/**
 * The RMI-IIOP interface of RemoteValueTest's server.
 */
public interface Echo extends java.rmi.Remote {

    /**
     * The parameter and result are Object, so the stub sends both as anys.
     */
    Object echo(Object o) throws java.rmi.RemoteException;
}
