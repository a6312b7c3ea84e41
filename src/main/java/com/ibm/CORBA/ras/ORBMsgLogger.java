/*
 * Lets callers switch message logging on or off and set where its output goes.
 */
package com.ibm.CORBA.ras;

/**
 * Message logger.
 */
public interface ORBMsgLogger {

    void setLogging(boolean enable);

    void setLoggingOutput(String dirName);
}
