package com.ibm.rmi.iiop;

import java.util.LinkedList;

/**
 * Byte buffers of one size, handed out and taken back; at most maxBuffers are kept. The name
 * the ORB gives a pool is not kept.
 */
public class BufferPool {

    private final int bufferSize;

    private final int maxBuffers;

    private final LinkedList free = new LinkedList();

    public BufferPool(String name, int bufferSize, int maxBuffers) {
        this.bufferSize = bufferSize;
        this.maxBuffers = maxBuffers;
    }

    /**
     * A buffer of at least size bytes: a kept one when size is the pool's size, else a new one.
     */
    public synchronized byte[] getBuffer(int size) {
        if (size == bufferSize && !free.isEmpty()) {
            return (byte[]) free.removeFirst();
        }
        // Only a request of exactly bufferSize reuses a kept buffer. Otherwise the array is at
        // least bufferSize: with bufferSize 1024, size 100 gets 1024 bytes and size 2000 gets
        // 2000.
        return new byte[Math.max(size, bufferSize)];
    }

    /**
     * Keeps a buffer of the pool's size while fewer than maxBuffers are kept.
     */
    public synchronized void releaseBuffer(byte[] buffer) {
        // Null, other lengths and buffers beyond maxBuffers are dropped.
        if (buffer != null && buffer.length == bufferSize && free.size() < maxBuffers) {
            free.addLast(buffer);
        }
    }
}
