package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.Plugin;
import com.ibm.CORBA.iiop.ThreadPool;
import com.ibm.CORBA.iiop.WorkUnit;
import com.ibm.CORBA.ras.ORBRas;

/**
 * ThreadPoolImpl is the Pluggin/Implementation class for the ThreadPool.
 */
public class ThreadPoolImpl implements ThreadPool, Plugin {

    /**
     * An ORB property used to set the minimum size of the thread pool.
     */
    private int minPoolSize;

    /**
     * An ORB property used to set the maximum size of the thread pool.
     */
    private int maxPoolSize;

    /**
     * An ORB property used to set the timeout to end a thread.
     *
     * When the timeout interval has elapsed without anything being processed by the
     * thread, then the thread ends.
     */
    private long inactivityTimeout;

    /**
     * An ORB property used to control whether the pool size can grow past the
     * maxPoolSize.
     *
     * True allows the pool size to grow beyond the ORB defined maxPoolSize.
     *
     * False means the workQueue is used to hold work to be done until a
     * thread becomes available.
     */
    private boolean isGrowable;

    /**
     * The ORB associated with this thread pool.
     */
    private com.ibm.CORBA.iiop.ORB orb;

    /**
     * The pool of threads from which work is assigned when it arrives in the
     * WorkQueue.
     */
    private WorkerPool workerPool;

    /**
     * The queue used to hold work to be assigned to a thread by the WorkerPool.
     */
    private WorkQueue workQueue;

    /***************************************************************************
     * Spec'ed Methods
     **************************************************************************/

    /**
     * Inits the ThreadPool.
     *
     * This method needs to be called BEFORE any calls to startWorkerThread are made.
     */
    @Override
    public void init(com.ibm.CORBA.iiop.ORB orb) {
        // The pool settings must be set before init, because they are copied into the WorkerPool
        // here. Setter calls after init only change what the getters return.
        this.orb = orb;
        this.workerPool =
                new WorkerPool(this.minPoolSize, this.maxPoolSize, this.inactivityTimeout, this.isGrowable);
        this.workQueue = new WorkQueue();
        // The queue must be set before initializeThreads. Each thread gets the pool's queue when
        // it is created and starts at once.
        this.workerPool.setWorkQueue(this.workQueue);
        this.workerPool.initializeThreads();
        this.workQueue.setWorkerPool(this.workerPool);
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(4128L, this, "init",
                    "ThreadPool initialization completed. The ThreadPool properties are set as follows: " + "MinimumSize="
                            + this.minPoolSize + " threads, " + "MaximumSize=" + this.maxPoolSize + " threads, "
                            + "InactivityTimeout=" + this.inactivityTimeout + " milliseconds , IsGrowable="
                            + this.isGrowable + ".");
        }

    }

    /**
     * Cleans up the ThreadPool
     */
    @Override
    public void cleanup() {
        // Shutdown goes through the queue; no thread is stopped directly here.
        this.workQueue.shutdown();
    }

    /**
     * Starts a unit of work to be done by this ThreadPool.
     * @param work A WorkUnit to schedule to start later.
     */
    @Override
    public void startWorkerThread(WorkUnit work) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                    "startWorkerThread:456");
        }
        // This only enqueues the work. Whether a thread picks it up or a new one is started is
        // decided by the queue and the pool.
        this.workQueue.addWorkToDo(work);
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                    "startWorkerThread:466");
        }
    }

    /***************************************************************************
     * Attribute Accessor Methods
     **************************************************************************/
    public long getInactivityTimeout() {
        return this.inactivityTimeout;
    }

    public boolean isGrowable() {
        return this.isGrowable;
    }

    public int getMaxPoolSize() {
        return this.maxPoolSize;
    }

    public int getMinPoolSize() {
        return this.minPoolSize;
    }

    public void setInactivityTimeout(long timeoutMilliseconds) {
        this.inactivityTimeout = timeoutMilliseconds;
    }

    public void setGrowable(boolean isGrowable) {
        this.isGrowable = isGrowable;
    }

    public void setMaxPoolSize(int maxThreads) {
        this.maxPoolSize = maxThreads;
    }

    public void setMinPoolSize(int minThreads) {
        this.minPoolSize = minThreads;
    }

}
