package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.NameDynAnyPair;
import org.omg.DynamicAny.NameValuePair;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;

/**
 * DynValue: the value's members as components, as in a DynStruct, or none when it is null; the
 * base of DynValueBox. In CDR it is a value under its repository id, read and written as its own
 * BoxedValueHelper. An Any from to_any holds the value that its class or factory reads; without
 * one, a copy of this DynValue, a StreamableValue that writes the members.
 */
class DynValueImpl extends DynAnyImpl implements org.omg.DynamicAny.DynValue,
        org.omg.CORBA.portable.StreamableValue, org.omg.CORBA.portable.BoxedValueHelper {

    private final String id;

    /**
     * A new DynValue starts null.
     */
    private boolean isNull = true;

    DynValueImpl(DynAnyFactoryImpl factory, TypeCode tc, TypeCode real) throws org.omg.CORBA.UserException {
        super(factory, tc, real);
        id = real.id();
    }

    public boolean is_null() {
        live();
        return isNull;
    }

    public void set_to_null() {
        live();
        isNull = true;
        components = new DynAnyImpl[0];
        index = -1;
    }

    /** A null value gets its members, or the boxed value, with their default values. */
    public void set_to_value() {
        if (is_null()) {
            isNull = false;
            // A box has exactly one component, the boxed value; any other value has one component
            // per member name.
            resize(kind == TCKind._tk_value_box ? 1 : names.length);
            seek(0);
        }
    }

    /** The components of a value that is not null. */
    DynAnyImpl[] state() throws InvalidValue {
        if (is_null()) throw new InvalidValue();
        return components;
    }

    int current() throws TypeMismatch, InvalidValue {
        state();
        return super.current();
    }

    public NameValuePair[] get_members() throws InvalidValue {
        state();
        return members();
    }

    public NameDynAnyPair[] get_members_as_dyn_any() throws InvalidValue {
        state();
        return membersAsDynAny();
    }

    /** set_members and set_members_as_dyn_any make a null value a value. */
    void set(Object[] v) throws TypeMismatch, InvalidValue {
        // Only a list with one entry per member makes a null value a value; a list of any other
        // length leaves the null state as it is for super.set.
        if (v.length == names.length) set_to_value();
        super.set(v);
    }

    void read(InputStream in) {
        org.omg.CORBA.portable.BoxedValueHelper helper = this;
        // A value present on the wire is read through this helper's read_value; a null one comes
        // back as null and empties this DynValue.
        if (((org.omg.CORBA_2_3.portable.InputStream) in).read_value(helper) == null) set_to_null();
    }

    /**
     * A null value is written as a CORBA null; otherwise the stream calls back write_value, which
     * writes the members.
     */
    void write(OutputStream out) {
        ((org.omg.CORBA_2_3.portable.OutputStream) out).write_value(is_null() ? null : this, this);
    }

    public java.io.Serializable read_value(InputStream in) {
        // The components must exist before the members are read into them; a value that is already
        // not null keeps its components.
        set_to_value();
        super.read(in);
        return this;
    }

    public void write_value(OutputStream out, java.io.Serializable v) {
        super.write(out);
    }

    public String get_id() {
        return id;
    }

    public String[] _truncatable_ids() {
        return new String[] { id };
    }

    public void _read(InputStream in) {
        read_value(in);
    }

    public void _write(OutputStream out) {
        super.write(out);
    }

    public TypeCode _type() {
        return type;
    }

    /** The value that its class or factory reads from in; without one, a DynValue read from in. */
    Any any(InputStream in) {
        // A fresh DynValue is used so that reading in leaves this one unchanged.
        DynValueImpl d = (DynValueImpl) factory.create(type);
        d.load(in);
        try {
            return super.any(d.cdr());
        } catch (org.omg.CORBA.MARSHAL e) {
            // MARSHAL means no class or factory read the value, so the Any holds d itself, which
            // writes its own members.
            Any a = factory.orb.create_any();
            a.insert_Value(d, type);
            return a;
        }
    }
}
