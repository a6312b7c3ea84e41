package com.ibm.rmi.io;

import com.ibm.rmi.util.RepositoryId;

import javax.rmi.CORBA.Util;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.ValueMember;

/**
 * A ClassDescription for a field known only from the sender's ValueMember: its TypeCode says how
 * it travels, its id names its type.
 */
public class ValueMemberWrapper implements ClassDescription {

    private ValueMember member;
    /**
     * Loaded lazily from member.id. It is cleared whenever the member changes, so a reused wrapper
     * never reports the previous member's class.
     */
    private Class type;

    public ValueMemberWrapper() {
    }

    public void reset() {
        member = null;
        type = null;
    }

    public void setValueMember(ValueMember member) {
        this.member = member;
        type = null;
    }

    public boolean isPrimitive() {
        return ValueUtility.isPrimitiveKind(kind());
    }

    /**
     * The member's type loaded from its id; a type not found locally is read as a value of the
     * class its repository id names (null), or as a plain CORBA object reference.
     */
    public Class getType() {
        if (type == null) {
            try {
                type = Util.loadClass(RepositoryId.cache.getId(member.id).getClassName(), null, null);
            } catch (Exception e) {
                // For any other kind the type stays null, and loading is tried again on the next
                // call.
                if (kind() == TCKind._tk_objref)
                    type = org.omg.CORBA.Object.class;
            }
        }
        return type;
    }

    public boolean isValueType() {
        return kind() == TCKind._tk_value || kind() == TCKind._tk_value_box;
    }

    public boolean isRemoteInterface() {
        return kind() == TCKind._tk_objref;
    }

    public boolean isAbstractInterface() {
        return kind() == TCKind._tk_abstract_interface;
    }

    public boolean isAny() {
        return kind() == TCKind._tk_any;
    }

    /**
     * Needs setValueMember first: after reset or construction member is null, and every is-method
     * would throw NullPointerException.
     */
    private int kind() {
        return member.type.kind().value();
    }
}
