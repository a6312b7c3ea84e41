package com.ibm.rmi.iiop;

import com.ibm.CORBA.ras.ORBRas;

import java.util.LinkedList;

/**
 * Creates WorkerThreads and tracks the cached ones. Only cached threads are held in pool, so its
 * size never exceeds maxSize. Threads created beyond maxSize while growable run once and are not
 * tracked.
 */
final class WorkerPool {

    /**
     * The pool of threads from which work is assigned when it arrives in the
     * WorkQueue.
     */
    private LinkedList pool;

    /**
     * An ORB property used to set the minimum size of the thread pool.
     */
    private int minSize;

    /**
     * An ORB property used to set the maximum size of the thread pool.
     */
    private int maxSize;

    /**
     * An ORB property used to set whether the thread pool can grow beyond the
     * maximum size.
     */
    private boolean isGrowable;

    /**
     * An ORB property used to set the timeout to end a thread.
     */
    private long inactivityTimeout;

    /**
     * Denotes whether the WorkerPool has been shutdown.
     */
    private boolean shutdownPending = false;

    private WorkQueue workQueue = null;

    private int threadCounter = 0;

    private boolean initialized = false;

    @SuppressWarnings("unused")
    private WorkerPool() {}

    /**
     * Constructor for the WorkerPool.
     *
     * @param minSize Minimum size of the WorkerPool.
     * @param maxSize Maximum size of the WorkerPool.
     * @param inactivityTimeout Timeout to end Threads in the WorkerPool.
     * @param isGrowable Denotes whether the WorkerPool is allowed to grow beyond
     *                   the maximum size.
     */
    public WorkerPool(int minSize, int maxSize, long inactivityTimeout, boolean isGrowable) {
        this.pool = new LinkedList();
        this.minSize = minSize;
        this.maxSize = maxSize;

        // Adjust the inactivity timeout. WorkerThread.getWork() treats 0 as
        // "wait forever" and a negative value as an immediate timeout, so a
        // configured -1 is converted to 0 and a configured 0 to -1.
        if (inactivityTimeout == -1) {
            this.inactivityTimeout = 0;
        } else if (inactivityTimeout == 0) {
            this.inactivityTimeout = -1;
        } else {
            this.inactivityTimeout = inactivityTimeout;
        }

        this.isGrowable = isGrowable;
    }

    synchronized void setWorkQueue(WorkQueue workQueue) {
        this.workQueue = workQueue;
    }

    /**
     * Initialize the stipulated minimum number of threads.
     *
     * This method populates the ThreadPool with the configured minimum
     * number of threads.
     */
    synchronized void initializeThreads() {
        if (!this.initialized) {
            // For example, minSize 10 and maxSize 5 give 5 cached threads. When growable, 5
            // one-shot threads are added as well; when not growable, the other 5 creations return
            // false.
            for (int i = 0; i < this.minSize; i++) {
                createThread();
            }
            this.initialized = true;
        }
    }

    /**
     * Creates a new thread for the thread pool.
     *
     * The following rules as applied when determining if the thread is created:
     *   1.) Is the current size of the pool less than the maximum configured
     *       size of the pool?
     *   2.) If the pools current size is equal to or greater than the configured
     *       maximum size of the pool, then the pool can continue to grow, as long
     *       as the growable property is set to true.
     *
     * This method does not consider whether the WorkerPool has been shutdown.
     *
     * @return Boolean It returns false if a thread was not created.
     */
    synchronized boolean createThread() {
        if (this.pool.size() < this.maxSize) {
            return this.pool.add(createWorkerThread(true));
        } else if (this.isGrowable) {
            // This thread is not added to pool. It does at most one unit of work and never calls
            // removeWorkerThread.
            createWorkerThread(false);
            return true;
        } else {
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(4128L, this,
                        "createThread:333",

                        "Could not create a new Thread to service the request, it will be queued until an existing thread becomes available. If you see a lot of these messages, and suspect a Thread bottleneck, please review the com.ibm.CORBA.ThreadPoolImpl property settings.");
            }
        }

        // False means the work stays in the queue until an existing thread takes it.
        return false;
    }

    /**
     * Removes the given WorkerThread from the ThreadPool.
     *
     * A new WorkerThread will be started to take its place in the pool, depending
     * on the current pool size.
     *
     * The minimum number of WorkerThreads are always available for the system to
     * use.
     *
     */
    synchronized void removeWorkerThread(WorkerThread thread) {
        if (this.pool.remove(thread)) {
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(4160L, this,
                        "removeWorkerThread:354",
                        "Removed WorkerThread " + thread.getName() + " from the ThreadPool.");
            }
        }

        // Replacements only restore minSize. A thread above minSize that ends is not replaced, and
        // no thread is replaced once shutdown is pending.
        if (!isShutdownPending()) {
            // minSize threads is the minumum number of threads
            // this ThreadPool will keep in the pool to be able to
            // service work in a timely fashion. Therefore, when
            // a thread terminates we will add a new thread to the pool.
            if (this.pool.size() < this.minSize) {
                this.pool.add(createWorkerThread(true));
            }
        }
    }

    /**
     * Shutdown the WorkerPool.
     *
     * This method denotes that this worker pool SHOULD NOT create new
     * threads and that existing threads should go away when their task
     * is completed.
     */
    void shutdown() {
        // This only sets the flag; running threads are not interrupted.
        setShutdownPending(true);
    }

    private WorkerThread createWorkerThread(boolean isCached) {
        // This gives names "WT=0", "WT=1" and so on. Every caller holds this pool's lock, so no
        // two threads get the same number.
        String name = "WT=" + getThreadCounter();
        incrementThreadCounter();

        return new WorkerThread(this.inactivityTimeout, isCached, this.workQueue, name);
    }

    private synchronized void setShutdownPending(boolean isShutdown) {
        this.shutdownPending = true;
    }

    private synchronized boolean isShutdownPending() {
        return this.shutdownPending;
    }

    private synchronized int getThreadCounter() {
        return this.threadCounter;
    }

    private synchronized void incrementThreadCounter() {
        this.threadCounter++;
    }
}
