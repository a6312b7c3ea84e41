/*
 * Holds one reflected Field and forwards each call to the matching Field setter on the given
 * object; one typed method per primitive lets a primitive value reach the field without being
 * boxed.
 */
package com.ibm.rmi.io;

import java.lang.reflect.Field;

/**
 * Sets a field of an object being read, through plain reflection.
 */
public class ReflectField {

    private final Field field;

    /**
     * Package-private, so only code in com.ibm.rmi.io can create one.
     */
    ReflectField(Field field) {
        this.field = field;
    }

    public void set(Object obj, Object value) throws IllegalAccessException {
        // Field.set unwraps a wrapper object for a primitive field, and throws
        // IllegalArgumentException if obj is not an instance of the field's declaring class.
        field.set(obj, value);
    }

    public void setBoolean(Object obj, boolean value) throws IllegalAccessException {
        field.setBoolean(obj, value);
    }

    public void setByte(Object obj, byte value) throws IllegalAccessException {
        field.setByte(obj, value);
    }

    public void setChar(Object obj, char value) throws IllegalAccessException {
        field.setChar(obj, value);
    }

    public void setShort(Object obj, short value) throws IllegalAccessException {
        field.setShort(obj, value);
    }

    public void setInt(Object obj, int value) throws IllegalAccessException {
        field.setInt(obj, value);
    }

    public void setLong(Object obj, long value) throws IllegalAccessException {
        field.setLong(obj, value);
    }

    public void setFloat(Object obj, float value) throws IllegalAccessException {
        field.setFloat(obj, value);
    }

    public void setDouble(Object obj, double value) throws IllegalAccessException {
        field.setDouble(obj, value);
    }
}
