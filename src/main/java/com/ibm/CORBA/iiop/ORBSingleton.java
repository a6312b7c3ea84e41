package com.ibm.CORBA.iiop;

/**
 * The ORB that org.omg.CORBA.ORB.init() creates for Helpers and holders: it is never started, its
 * TypeCode and Any factories work, the other calls that check the ORB's state raise NO_IMPLEMENT.
 */
public class ORBSingleton extends ORB {

    protected void checkState() {
        // Element 1 of the stack trace is the ORB method that called checkState, so that method's
        // name decides.
        String op = new Throwable().getStackTrace()[1].getMethodName();
        if (!op.endsWith("_tc") && !op.equals("create_any"))
            throw notImplemented(op);
    }
}
