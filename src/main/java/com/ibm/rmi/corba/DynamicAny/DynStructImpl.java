/*
 * Reads and writes a struct's or an exception's members through the base class in declaration
 * order; for an exception the repository id comes first in the CDR. The members are reported as
 * name and value pairs taken by position from the component DynAnys.
 */
package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.NameDynAnyPair;
import org.omg.DynamicAny.NameValuePair;

/**
 * DynStruct of a struct or an exception; an exception's CDR starts with its repository id.
 */
class DynStructImpl extends DynAnyImpl implements org.omg.DynamicAny.DynStruct {

    /**
     * The id is taken from the real TypeCode, with aliases unwound, and it is written ahead of an
     * exception's members.
     */
    private final String id;

    DynStructImpl(DynAnyFactoryImpl factory, TypeCode tc, TypeCode real) throws org.omg.CORBA.UserException {
        super(factory, tc, real);
        id = real.id();
    }

    void read(InputStream in) {
        // The incoming id is read only to move past it and is not checked against this type's id.
        if (kind == TCKind._tk_except) in.read_string();
        super.read(in);
    }

    void write(OutputStream out) {
        if (kind == TCKind._tk_except) out.write_string(id);
        super.write(out);
    }

    public NameValuePair[] get_members() {
        return members();
    }

    public NameDynAnyPair[] get_members_as_dyn_any() {
        return membersAsDynAny();
    }
}
