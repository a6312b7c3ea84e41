/*
 * Drives ThreadPoolImpl and its WorkerPool with Work units that record their thread and block on a
 * latch, so a test can keep a thread busy and see which thread ran what. pool sets sizes,
 * inactivity timeout and growth before init. field reads private state by reflection, namely the
 * list of waiting threads pool and threadCounter, so tests can count the threads that exist and
 * the threads ever made.
 */
package com.ibm.rmi.iiop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.CORBA.iiop.WorkUnit;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolTest {

    /** Work that records its thread and waits for the gate. */
    static class Work implements WorkUnit {
        /**
         * doWork blocks on the gate for up to 5 s; a zero-count latch lets work finish at once.
         */
        final CountDownLatch gate;
        /**
         * Counted down when doWork returns, which finished waits on.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile Thread thread;

        Work(CountDownLatch gate) {
            this.gate = gate;
        }

        public void doWork() {
            thread = Thread.currentThread();
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            done.countDown();
        }

        boolean finished(long ms) throws InterruptedException {
            return done.await(ms, TimeUnit.MILLISECONDS);
        }
    }

    private static ThreadPoolImpl pool(int min, int max, long timeout, boolean growable) {
        // The setters must come before init(null), which starts the minimum number of threads from
        // them.
        ThreadPoolImpl tp = new ThreadPoolImpl();
        tp.setMinPoolSize(min);
        tp.setMaxPoolSize(max);
        tp.setInactivityTimeout(timeout);
        tp.setGrowable(growable);
        tp.init(null);
        return tp;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there, not inherited.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void workRunsOnPoolThreadsAndCleanupEndsThem() throws Exception {
        ThreadPoolImpl tp = pool(1, 2, -1, false);
        CountDownLatch gate = new CountDownLatch(0);
        Work a = new Work(gate), b = new Work(gate);
        tp.startWorkerThread(a);
        tp.startWorkerThread(b);
        assertTrue(a.finished(2000) && b.finished(2000));
        assertTrue(a.thread.getName().startsWith("WT="));
        assertTrue(b.thread.getName().startsWith("WT="));
        // cleanup must end both threads within the two joins.
        tp.cleanup();
        a.thread.join(2000);
        b.thread.join(2000);
        assertFalse(a.thread.isAlive() || b.thread.isAlive());
    }

    @Test
    public void aFullPoolThatCannotGrowQueuesUntilAThreadFrees() throws Exception {
        ThreadPoolImpl tp = pool(1, 1, -1, false);
        CountDownLatch gate = new CountDownLatch(1);
        Work a = new Work(gate), b = new Work(new CountDownLatch(0));
        tp.startWorkerThread(a);
        tp.startWorkerThread(b);
        // The only thread is held by a and the pool cannot grow, so b stays queued for 200 ms;
        // opening the gate lets that same thread run b.
        assertFalse(b.finished(200));
        gate.countDown();
        assertTrue(b.finished(2000));
        assertEquals(a.thread, b.thread);
        tp.cleanup();
    }

    @Test
    public void aFullGrowablePoolStartsAnExtraThread() throws Exception {
        // Growth lets b start on a second thread even though the maximum is 1.
        ThreadPoolImpl tp = pool(1, 1, -1, true);
        CountDownLatch gate = new CountDownLatch(1);
        Work a = new Work(gate), b = new Work(new CountDownLatch(0));
        tp.startWorkerThread(a);
        tp.startWorkerThread(b);
        assertTrue(b.finished(2000));
        assertNotEquals(a.thread, b.thread);
        gate.countDown();
        tp.cleanup();
    }

    @Test
    public void workGoesToAWaitingThread() throws Exception {
        ThreadPoolImpl tp = pool(2, 2, -1, false);
        WorkerPool wp = (WorkerPool) field(tp, "workerPool");
        // Copied right after init, so it holds the two minimum threads.
        List before = new Vector((LinkedList) field(wp, "pool"));
        Work a = new Work(new CountDownLatch(0));
        // Gives both threads time to reach their waiting state.
        Thread.sleep(100);
        tp.startWorkerThread(a);
        assertTrue(a.finished(2000));
        assertEquals(2, before.size());
        assertEquals(2, ((LinkedList) field(wp, "pool")).size());
        // The counter is still 2, so a waiting thread took the work and none was created.
        assertEquals(2, field(wp, "threadCounter"));
        tp.cleanup();
    }

    @Test
    public void inactivityTimeoutConversion() throws Exception {
        // An inactivityTimeout of -1 is stored as 0, 0 as -1, and a positive value as given.
        assertEquals(0L, field(new WorkerPool(0, 1, -1, false), "inactivityTimeout"));
        assertEquals(-1L, field(new WorkerPool(0, 1, 0, false), "inactivityTimeout"));
        assertEquals(5000L, field(new WorkerPool(0, 1, 5000, false), "inactivityTimeout"));
    }

    @Test
    public void idleThreadsAboveTheMinimumEndAndAreNotReplaced() throws Exception {
        // With minimum 0 and a 50 ms timeout, the thread that ran a ends after idling, leaving the
        // pool empty with no replacement.
        ThreadPoolImpl tp = pool(0, 3, 50, false);
        WorkerPool wp = (WorkerPool) field(tp, "workerPool");
        Work a = new Work(new CountDownLatch(0));
        tp.startWorkerThread(a);
        assertTrue(a.finished(2000));
        a.thread.join(2000);
        assertFalse(a.thread.isAlive());
        assertEquals(0, ((LinkedList) field(wp, "pool")).size());
    }

    @Test
    public void removedThreadsAreReplacedUpToTheMinimumUntilShutdown() throws Exception {
        ThreadPoolImpl tp = pool(2, 4, -1, false);
        WorkerPool wp = (WorkerPool) field(tp, "workerPool");
        LinkedList threads = (LinkedList) field(wp, "pool");
        // Removing one of two threads at minimum 2 starts a replacement: the size stays 2 and the
        // counter reaches 3.
        wp.removeWorkerThread((WorkerThread) threads.getFirst());
        assertEquals(2, threads.size());
        assertEquals(3, field(wp, "threadCounter"));
        // Across createThread and the next removal, the counter rises only to 4 and the pool is
        // back at 2.
        wp.createThread();
        wp.removeWorkerThread((WorkerThread) threads.getFirst());
        assertEquals(2, threads.size());
        assertEquals(4, field(wp, "threadCounter"));
        // After cleanup the threads leave the pool within about 2 s, and the counter stays 4, so
        // none are replaced during shutdown.
        tp.cleanup();
        for (int i = 0; i < 100 && !threads.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(threads.isEmpty());
        assertEquals(4, field(wp, "threadCounter"));
    }
}
