/*
 * Builds a DynAny for a TypeCode by unwinding its aliases, choosing the DynAnyImpl subclass that
 * fits the real kind, and leaving it holding the default value with its cursor at the first
 * component. make then fills such a DynAny from an Any's CDR. The two public operations wrap
 * create and make and turn a BAD_TYPECODE raised while building into InconsistentTypeCode.
 * DynAnyImpl and its subclasses call back into create and make for every component they need, so a
 * whole tree of DynAnys comes from this one factory.
 */
package com.ibm.rmi.corba.DynamicAny;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.util.MinorCodes;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode;

/**
 * The ORB's DynAnyFactory. A TypeCode the factory refuses (a kind of Principal, native or
 * abstract interface anywhere a DynAny is made, or a TypeCode inconsistent with its kind) raises
 * BAD_TYPECODE inside and InconsistentTypeCode from the factory operations.
 */
public class DynAnyFactoryImpl extends org.omg.CORBA.LocalObject implements org.omg.DynamicAny.DynAnyFactory {

    /**
     * DynAnyImpl uses this ORB for its Anys, output streams and primitive TypeCodes.
     */
    protected final com.ibm.rmi.corba.ORB orb;

    public DynAnyFactoryImpl(com.ibm.rmi.corba.ORB orb) {
        this.orb = orb;
    }

    public org.omg.DynamicAny.DynAny create_dyn_any(org.omg.CORBA.Any value) throws org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode {
        try {
            return make(value);
        } catch (BAD_TYPECODE e) {
            // Only BAD_TYPECODE is converted; NO_IMPLEMENT for long double and fixed passes
            // through unchanged.
            throw refused(e);
        }
    }

    public org.omg.DynamicAny.DynAny create_dyn_any_from_type_code(org.omg.CORBA.TypeCode type) throws org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode {
        try {
            return create(type);
        } catch (BAD_TYPECODE e) {
            throw refused(e);
        }
    }

    private InconsistentTypeCode refused(BAD_TYPECODE e) {
        // The refusal is logged with its cause before the user exception replaces it.
        ORBRas.orbTrcLogger.exception(4104L, this, "create_dyn_any:refused", e);
        return new InconsistentTypeCode(e.getMessage());
    }

    /**
     * Builds a DynAny holding the default value, then overwrites it by reading the Any's CDR with
     * the DynAny's own read order. Component DynAnys also use this path.
     */
    DynAnyImpl make(Any a) {
        DynAnyImpl d = create(a.type());
        d.load(a.create_input_stream());
        return d;
    }

    /**
     * A DynAny of the type holding its default value (a null value for value and value box).
     * DynAnys of long double and fixed are not made.
     */
    DynAnyImpl create(TypeCode tc) {
        try {
            TypeCode t = tc;
            while (t.kind().value() == TCKind._tk_alias) t = t.content_type();
            int k = t.kind().value();
            DynAnyImpl d;
            switch (k) {
            // An exception takes the struct path, since its members are laid out like a struct's
            // after the repository id.
            case TCKind._tk_struct: case TCKind._tk_except: d = new DynStructImpl(this, tc, t); break;
            case TCKind._tk_union: d = new DynUnionImpl(this, tc, t); break;
            case TCKind._tk_enum: d = new DynEnumImpl(this, tc, t); break;
            case TCKind._tk_sequence: d = new DynSequenceImpl(this, tc, t); break;
            case TCKind._tk_array: d = new DynArrayImpl(this, tc, t); break;
            case TCKind._tk_Principal: case TCKind._tk_native: case TCKind._tk_abstract_interface:
                throw new BAD_TYPECODE("No DynAny of TCKind " + k, MinorCodes.TYPECODEIMPL_KIND_INVALID_2, CompletionStatus.COMPLETED_NO);
            case TCKind._tk_value: d = new DynValueImpl(this, tc, t); break;
            case TCKind._tk_value_box: d = new DynValueBoxImpl(this, tc, t); break;
            case TCKind._tk_longdouble: case TCKind._tk_fixed:
                throw new org.omg.CORBA.NO_IMPLEMENT("DynAny of TCKind " + k + " not implemented", 1229125892,
                                                     CompletionStatus.COMPLETED_NO);
            // Every basic kind falls here, and so do kinds such as null and void.
            default: d = new DynAnyImpl(this, tc, t);
            }
            // This puts the cursor on component 0, or sets it to -1 when there are no components.
            d.seek(0);
            return d;
        } catch (org.omg.CORBA.UserException e) {
            throw new BAD_TYPECODE("TypeCode inconsistent with its kind: " + e, MinorCodes.TYPECODEIMPL_CTOR_MISUSE_1,
                                   CompletionStatus.COMPLETED_NO);
        }
    }
}
