package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.NameDynAnyPair;
import org.omg.DynamicAny.NameValuePair;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;

/**
 * DynStruct of a struct or an exception; an exception's CDR starts with its repository id.
 */
class DynStructImpl extends DynAnyImpl implements org.omg.DynamicAny.DynStruct {

    private final String id;

    DynStructImpl(DynAnyFactoryImpl factory, TypeCode tc, TypeCode real) throws org.omg.CORBA.UserException {
        super(factory, tc, real);
        id = real.id();
    }

    void read(InputStream in) {
        if (kind == TCKind._tk_except) in.read_string();
        super.read(in);
    }

    void write(OutputStream out) {
        if (kind == TCKind._tk_except) out.write_string(id);
        super.write(out);
    }

    private int current() throws TypeMismatch, InvalidValue {
        if (parts().length == 0) throw new TypeMismatch();
        if (index < 0) throw new InvalidValue();
        return index;
    }

    public String current_member_name() throws TypeMismatch, InvalidValue {
        return names[current()];
    }

    public TCKind current_member_kind() throws TypeMismatch, InvalidValue {
        return types[current()].kind();
    }

    public NameValuePair[] get_members() {
        org.omg.CORBA.Any[] v = get_elements();
        NameValuePair[] p = new NameValuePair[v.length];
        for (int i = 0; i < v.length; i++) p[i] = new NameValuePair(names[i], v[i]);
        return p;
    }

    public void set_members(NameValuePair[] v) throws TypeMismatch, InvalidValue {
        set(v);
    }

    public NameDynAnyPair[] get_members_as_dyn_any() {
        NameDynAnyPair[] p = new NameDynAnyPair[parts().length];
        for (int i = 0; i < p.length; i++) p[i] = new NameDynAnyPair(names[i], components[i]);
        return p;
    }

    public void set_members_as_dyn_any(NameDynAnyPair[] v) throws TypeMismatch, InvalidValue {
        set(v);
    }
}
