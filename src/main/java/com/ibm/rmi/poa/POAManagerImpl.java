package com.ibm.rmi.poa;

import com.ibm.rmi.util.MinorCodes;

import org.omg.CORBA.CompletionStatus;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAManagerPackage.State;

/**
 * The POAManager of the ORB's POAs. It starts HOLDING; requests wait while it holds, are refused
 * with TRANSIENT while it discards and with OBJ_ADAPTER once it is inactive, and run while it is
 * active.
 */
public class POAManagerImpl extends org.omg.CORBA.LocalObject implements org.omg.PortableServer.POAManager {

    /**
     * Requests wait until activate() is called.
     */
    private int state = State._HOLDING;

    /** Requests running in the POAs. */
    private int active;

    public void activate() throws AdapterInactive {
        setState(State._ACTIVE, false);
    }

    public void hold_requests(boolean waitForCompletion) throws AdapterInactive {
        setState(State._HOLDING, waitForCompletion);
    }

    public void discard_requests(boolean waitForCompletion) throws AdapterInactive {
        setState(State._DISCARDING, waitForCompletion);
    }

    /** Servants are not etherealized: the RootPOA has no servant manager. */
    public void deactivate(boolean etherealize, boolean waitForCompletion) throws AdapterInactive {
        setState(State._INACTIVE, waitForCompletion);
    }

    public synchronized State get_state() {
        return State.from_int(state);
    }

    private synchronized void setState(int next, boolean waitForCompletion) throws AdapterInactive {
        // INACTIVE is final: every later change, including another deactivate, throws
        // AdapterInactive.
        if (state == State._INACTIVE)
            throw new AdapterInactive();
        state = next;
        // Wakes held requests to re-check the new state, and waiters for completion.
        notifyAll();
        // Waits until every request let in has called exit, which notifies.
        while (waitForCompletion && active > 0)
            pause();
    }

    /** Lets a request in as the state says (a held request waits). */
    synchronized void enter() {
        // A loop, since notifyAll wakes waiters on every change, not only on leaving HOLDING.
        while (state == State._HOLDING)
            pause();
        if (state == State._DISCARDING)
            throw new org.omg.CORBA.TRANSIENT("POAManager discards requests", 1330446337,
                    CompletionStatus.COMPLETED_NO);
        if (state == State._INACTIVE)
            throw new org.omg.CORBA.OBJ_ADAPTER("POAManager is inactive", MinorCodes.POA_INACTIVE, CompletionStatus.COMPLETED_NO);
        // Counted only once let in; every such enter needs exactly one exit.
        active++;
    }

    synchronized void exit() {
        active--;
        notifyAll();
    }

    private void pause() {
        try {
            wait();
        } catch (InterruptedException e) {
        }
    }
}
