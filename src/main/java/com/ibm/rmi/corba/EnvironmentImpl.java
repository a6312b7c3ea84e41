package com.ibm.rmi.corba;

/**
 * The ORB's Environment: the exception of the last call of a dynamic request, or null.
 */
public class EnvironmentImpl extends org.omg.CORBA.Environment {

    /**
     * RequestImpl clears this at the start of each send, so it only ever holds the last call's
     * exception.
     */
    private Exception exception;

    public Exception exception() {
        return exception;
    }

    public void exception(Exception e) {
        exception = e;
    }

    public void clear() {
        exception = null;
    }
}
