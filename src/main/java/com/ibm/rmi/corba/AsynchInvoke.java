package com.ibm.rmi.corba;

/**
 * Runs a deferred request on its own thread and tells the ORB when its response is there.
 */
public class AsynchInvoke implements Runnable {

    private final ORB orb;

    private final RequestImpl request;

    private final boolean notifyOrb;

    /** The request counts as sent from here, so get_response waits for it. */
    public AsynchInvoke(ORB orb, RequestImpl request, boolean notifyOrb) {
        this.orb = orb;
        this.request = request;
        this.notifyOrb = notifyOrb;
        // Counted before the thread starts, so a get_response called at once finds the request
        // pending.
        request.deferred();
    }

    public void run() {
        try {
            request.invoke();
        } finally {
            // In finally, so a request whose invoke throws still wakes its waiters.
            request.responseReceived();
            if (notifyOrb)
                orb.notifyResponse();
        }
    }
}
