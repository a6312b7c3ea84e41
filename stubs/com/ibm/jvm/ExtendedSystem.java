/*
 * Stand-in for com.ibm.jvm.ExtendedSystem, a class of the JVM this ORB was built for (not of the
 * ORB). Only the array helpers the ORB calls, done with java.lang.reflect.Array.
 */
package com.ibm.jvm;

import java.lang.reflect.Array;

public class ExtendedSystem {

    /**
     * A new array of the old one's component type and the given length, holding the old array's
     * elements from start to end (exclusive) at its beginning.
     */
    public static Object resizeArray(int newSize, Object array, int start, int end) {
        Object result = Array.newInstance(array.getClass().getComponentType(), newSize);
        System.arraycopy(array, start, result, 0, Math.min(end - start, newSize));
        return result;
    }

    /**
     * A new array of the given component class and length; the third argument (the object asking)
     * is not needed here.
     */
    public static Object newArray(Class type, int size, Object requester) {
        return Array.newInstance(type, size);
    }
}
