package com.ibm.rmi.io;

import org.omg.CORBA.ValueMember;

/**
 * A ClassDescription for a field known only from the sender's ValueMember.
 */
public class ValueMemberWrapper implements ClassDescription {

    public ValueMemberWrapper() {
    }

    public void reset() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setValueMember(ValueMember member) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isPrimitive() {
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
