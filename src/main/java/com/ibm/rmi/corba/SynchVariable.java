package com.ibm.rmi.corba;

/**
 * A flag that get_next_response waits on and notifyResponse sets.
 */
public class SynchVariable {

    private boolean value = false;

    /**
     * Only sets the flag; it wakes no waiting thread itself.
     */
    public void set() {
        value = true;
    }

    public void reset() {
        value = false;
    }

    public boolean value() {
        return value;
    }
}
