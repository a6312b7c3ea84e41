package com.ibm.CORBA.iiop;

import com.ibm.CORBA.ras.ORBMsgLogger;
import com.ibm.CORBA.ras.ORBTrcLogger;

/**
 * Creates the ORB's loggers; the class named by com.ibm.CORBA.RasManager implements it.
 */
public interface ORBRasManager {

    /**
     * The four strings identify the logger; the trace method takes the same four in the same
     * order.
     */
    ORBMsgLogger createOrbMsgLogger(String org, String product, String component, String name);

    ORBTrcLogger createOrbTrcLogger(String org, String product, String component, String name);
}
