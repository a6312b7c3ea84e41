package com.ibm.rmi.io;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.omg.CORBA.ValueMember;

/**
 * The ORB's description of a serializable class.
 */
public class ObjectStreamClass implements ClassDescription {

    public Method readObjectMethod;

    public static ObjectStreamClass lookup(Class cl) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Serializable writeReplace(Serializable value) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Object readResolve(Object value) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isCustomIDL() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ObjectStreamField[] getFieldsNoCopy() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isExternalizable() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Class forClass() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ObjectStreamClass getSuperclass() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isSerializable() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean hasWriteObject() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String getName() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ObjectStreamField getField(ValueMember member) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Class getType() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isValueType() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isRemoteInterface() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isAbstractInterface() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isAny() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
