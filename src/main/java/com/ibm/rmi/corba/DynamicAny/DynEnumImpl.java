/*
 * Holds an enum as the ordinal of one of its member names, which is marshalled as a CDR ulong in
 * place of any components. read checks the ordinal read against the member count, and the setters
 * keep it in that range by matching a name or checking the number.
 */
package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;

/**
 * DynEnum: the value is the ordinal of a member; there are no components.
 */
class DynEnumImpl extends DynAnyImpl implements org.omg.DynamicAny.DynEnum {

    /**
     * The default value is 0, the first member.
     */
    private int ordinal;

    DynEnumImpl(DynAnyFactoryImpl factory, TypeCode tc, TypeCode real) throws org.omg.CORBA.UserException {
        super(factory, tc, real);
    }

    void read(InputStream in) {
        int v = in.read_ulong();
        // read_ulong returns a signed int, so values of 2^31 and above appear negative and are
        // refused along with those past the last member.
        if (v < 0 || v >= names.length)
            throw new org.omg.CORBA.MARSHAL("Bad enum value " + v, 1229125844,
                                            org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        ordinal = v;
    }

    void write(OutputStream out) {
        out.write_ulong(ordinal);
    }

    public String get_as_string() {
        live();
        return names[ordinal];
    }

    public void set_as_string(String v) throws InvalidValue {
        // The match is exact and case sensitive, and it stops at the first equal name.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(v)) {
                set_as_ulong(i);
                return;
            }
        }
        throw new InvalidValue();
    }

    public int get_as_ulong() {
        live();
        return ordinal;
    }

    public void set_as_ulong(int v) throws InvalidValue {
        live();
        // Accepts only ordinals from 0 up to the member count minus one.
        if (v < 0 || v >= names.length) throw new InvalidValue();
        ordinal = v;
    }
}
