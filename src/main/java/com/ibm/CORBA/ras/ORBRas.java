package com.ibm.CORBA.ras;

/**
 * The ORB's trace and message loggers, set up once per JVM by the ORB (initializeORBRas).
 * isTrcLogging follows setLogging of the trace logger.
 */
public class ORBRas {

    /**
     * Callers test this before building trace text, so no message strings are built while tracing
     * is off.
     */
    public static boolean isTrcLogging = false;

    public static boolean isRunningInApplet = false;

    public static ORBTrcLogger orbTrcLogger = com.ibm.rmi.ras.DefaultORBRasManager.newLogger("orbtrc");

    public static ORBMsgLogger orbMsgLogger = com.ibm.rmi.ras.DefaultORBRasManager.newLogger("orbmsg");
}
