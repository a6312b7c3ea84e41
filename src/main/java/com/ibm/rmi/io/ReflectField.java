package com.ibm.rmi.io;

/**
 * Sets a field of an object being read.
 */
public class ReflectField {

    public void set(Object obj, Object value) throws IllegalAccessException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setBoolean(Object obj, boolean value) throws IllegalAccessException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setByte(Object obj, byte value) throws IllegalAccessException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setChar(Object obj, char value) throws IllegalAccessException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setShort(Object obj, short value) throws IllegalAccessException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setInt(Object obj, int value) throws IllegalAccessException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setLong(Object obj, long value) throws IllegalAccessException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setFloat(Object obj, float value) throws IllegalAccessException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setDouble(Object obj, double value) throws IllegalAccessException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
