package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.WorkUnit;
import com.ibm.CORBA.ras.ORBRas;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * WorkerThread is the Thread that gets assigned WorkUnits.
 */
final class WorkerThread implements Runnable {

    private final WorkQueue workQueue;

    private final long inactivityTimeout;

    private final boolean isCached;

    private final String threadName;

    /**
     * Constructor for the WorkerThread.
     *
     * @param workQueue The queue where instances of WorkUnit reside when there
     *                  is no pool thread.
     * @param isCached Flag isCached used to distinguished between non-cached thread and cached threads
     * @param inactivityTimeout A long value in ms. It tells the new thread for how long it should wait
     *                          for additional work before it dies on its own.
     * @param threadName The name of the newly created thread, used for debugging.
     */
    public WorkerThread(long inactivityTimeout, boolean isCached, WorkQueue workQueue, String threadName) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4132L, this,
                    "<init>:148");
        }

        this.inactivityTimeout = inactivityTimeout;
        this.isCached = isCached;
        this.workQueue = workQueue;
        this.threadName = threadName;
        // The fields are assigned before start, because run may begin before this constructor
        // returns.
        Thread runner = new Thread(this, this.threadName);

        // Mark the thread as a daemon inside a privileged block
        AccessController.doPrivileged(new PrivilegedAction() {

            @Override
            public Object run() {
                // Daemon threads do not keep the JVM alive. doPrivileged makes the permission
                // check depend on this code, not on whoever triggered thread creation.
                runner.setDaemon(true);
                return null;
            }

        });

        // Queue the Thread for startup
        runner.start();

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                    "<init>:172");
        }

    }

    /**
     * This method is invoked after the thread is started by the start( ) method in the thread instantiation.
     *
     * A non-cached thread fetches at most one WorkUnit and does it once.
     *
     * A cached thread keeps fetching and doing work from the WorkQueue until no work
     * arrives within the inactivity timeout or a shutdown is pending; it then removes
     * itself from the pool. Work already taken is always completed.
     */
    @Override
    public void

            run() {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                    "run:181");
        }

        if (this.isCached) {
            try {
                WorkUnit work;
                while ((work = getWork()) != null) {
                    work.doWork();
                }
            } catch (Throwable t) {
                ORBRas.orbTrcLogger.trace(4104L, this,
                        "run", "WorkerThread " + this.threadName + " terminated prematurely" + ". " + "Exception text: " + t.getMessage(), t);

                // The failure is traced first. ThreadDeath is then rethrown, and any other
                // Throwable just ends the thread.
                if (t instanceof ThreadDeath) {
                    throw (ThreadDeath) t;
                }
            } finally {
                // This runs on both normal and abnormal exit, so the pool can start a replacement
                // up to minSize.
                this.workQueue.removeThread(this);
            }
        } else {
            // A non-cached thread is not in the pool, so it never removes itself.
            WorkUnit work = getWork();
            if (work != null) {
                work.doWork();
            } // else -- no-op, a queued request took care of the request
        }

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                    "run:216");
        }

    }

    /**
     * Returns the name of the Thread.
     *
     * This is primarily used for helping read the trace logs.
     */
    String getName() {
        return this.threadName;
    }

    /**
     * Retreives work from the work queue.
     *
     * If the work queue is empty, the thread waits on the queue until work arrives,
     * a shutdown is pending, or the inactivityTimeout has elapsed. An
     * inactivityTimeout of 0 waits without timeout; a negative one does not wait.
     *
     * @return the next WorkUnit, or null if none was obtained.
     */
    private WorkUnit getWork() {
        WorkUnit result = null;

        synchronized (this.workQueue) {
            // The counter changes under the queue's monitor. wait releases that monitor while
            // blocked, so work can be added meanwhile.
            this.workQueue.incrementWorkerCount();
            result = this.workQueue.getWorkToDo();

            long waitTime = this.inactivityTimeout;
            // When the timeout is 0 or less, startTime is 0, so waitTime turns hugely negative
            // after the first wake. A timeout of 0 therefore means one unbounded wait until
            // notified, and a negative timeout means no wait at all.
            long startTime = (this.inactivityTimeout <= 0) ? 0L : System.currentTimeMillis();

            while (result == null && !this.workQueue.isShutdownPending() && waitTime >= 0) {
                try {
                    this.workQueue.wait(waitTime);
                } catch (InterruptedException e) {
                    // Ignore
                }
                // Remaining time is measured from the start of this call. For example, a 5000 ms
                // timeout and a wake after 1200 ms leave 3800 ms.
                waitTime = this.inactivityTimeout - (System.currentTimeMillis() - startTime);
                // No time left: 0 here would make wait(0) block without end.
                if (waitTime == 0) waitTime = -1;
                result = this.workQueue.getWorkToDo();
            }

            this.workQueue.decrementWorkerCount();
        }
        return result;
    }
}
