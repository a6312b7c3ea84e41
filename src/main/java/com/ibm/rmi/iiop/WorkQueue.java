package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.WorkUnit;

import java.util.LinkedList;

/**
 * Work waiting for a pool thread. Work goes to a waiting thread when there is one for it;
 * otherwise the pool is asked for a new thread, and if it cannot make one the work stays queued
 * until a thread frees. The queue is also the monitor the threads wait on.
 */
final class WorkQueue {

    private final LinkedList work = new LinkedList();

    private WorkerPool workerPool = null;

    /** Threads waiting in WorkerThread.getWork for work. */
    private int workerCount = 0;

    private boolean shutdownPending = false;

    synchronized void setWorkerPool(WorkerPool workerPool) {
        this.workerPool = workerPool;
    }

    synchronized void addWorkToDo(WorkUnit unit) {
        work.addLast(unit);
        // Wakes a waiting thread only if there are at least as many waiting threads as queued
        // units. Otherwise a new thread is asked for: 2 waiting with 3 queued asks for one.
        if (workerCount >= work.size()) {
            notify();
        } else if (workerPool != null) {
            workerPool.createThread();
        }
    }

    /** Called with this queue's monitor held. */
    WorkUnit getWorkToDo() {
        // The caller must hold the monitor, since the list is not synchronized.
        return work.isEmpty() ? null : (WorkUnit) work.removeFirst();
    }

    void removeThread(WorkerThread thread) {
        // Needs setWorkerPool to have been called.
        workerPool.removeWorkerThread(thread);
    }

    synchronized void shutdown() {
        shutdownPending = true;
        if (workerPool != null) {
            workerPool.shutdown();
        }
        // Wakes every waiting thread so each can see shutdownPending.
        notifyAll();
    }

    synchronized boolean isShutdownPending() {
        return shutdownPending;
    }

    synchronized void incrementWorkerCount() {
        workerCount++;
    }

    synchronized void decrementWorkerCount() {
        workerCount--;
    }
}
