package com.ibm.rmi.io;

import java.lang.reflect.Field;

/**
 * A serializable field of a class.
 */
public class ObjectStreamField {

    public char getTypeCode() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ObjectStreamClass getObjectStreamClass() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isPrimitive() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String getName() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ReflectField getReflectField() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Field getField() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Class getType() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Class getClazz() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
