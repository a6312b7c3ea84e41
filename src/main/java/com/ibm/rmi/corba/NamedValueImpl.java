/*
 * Holds a name, an Any and flags, all fixed at creation; value() hands out the same Any, so
 * writing into it changes the entry.
 */
package com.ibm.rmi.corba;

/**
 * The ORB's NamedValue.
 */
public class NamedValueImpl extends org.omg.CORBA.NamedValue {

    private final String name;

    private final org.omg.CORBA.Any value;

    /**
     * Argument-mode bits such as ARG_IN and ARG_OUT, which RequestImpl tests with a bitwise and.
     */
    private final int flags;

    public NamedValueImpl(ORB orb, String name, org.omg.CORBA.Any value, int flags) {
        this.name = name;
        this.value = value;
        this.flags = flags;
    }

    public String name() {
        return name;
    }

    public org.omg.CORBA.Any value() {
        return value;
    }

    public int flags() {
        return flags;
    }
}
