package com.ibm.CORBA.iiop;

/**
 * What a transport may ask of the ORB.
 */
public interface ORBForTransports {

    /**
     * In this ORB each call makes a new server-side Connection.
     */
    ORBConnection createORBConnectionForServer();

    Object getTransportData();

    void setTransportData(Object data);

    String getProperty(String name);
}
