package com.ibm.CORBA.ras;

/**
 * Trace logger. obj is the object logging (or its class name); method is the method tag.
 */
public interface ORBTrcLogger {

    void entry(long type, Object obj, String method);

    void entry(long type, Object obj, String method, Object parm);

    void entry(long type, Object obj, String method, Object parm1, Object parm2);

    void exit(long type, Object obj, String method);

    void exit(long type, Object obj, String method, Object parm);

    /**
     * Some callers report exceptions without testing ORBRas.isTrcLogging first, so an
     * implementation decides itself whether to record them.
     */
    void exception(long type, Object obj, String method, Exception ex);

    void trace(long type, Object obj, String method, String text);

    void trace(long type, Object obj, String method, String text, Object parm);

    void trace(long type, Object obj, String method, String text, Object parm1, Object parm2);

    void setLogging(boolean enable);

    void setLoggingOutput(String dirName);
}
