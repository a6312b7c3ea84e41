/*
 * Gives access to the one boxed value of a value box through the DynValue base. The getters go
 * through state(), so a null box throws InvalidValue. The setters first make a null box a value
 * with a default component, then load that component.
 */
package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;

/**
 * DynValueBox: when not null, its one component is the boxed value.
 */
class DynValueBoxImpl extends DynValueImpl implements org.omg.DynamicAny.DynValueBox {

    DynValueBoxImpl(DynAnyFactoryImpl factory, TypeCode tc, TypeCode real) throws org.omg.CORBA.UserException {
        super(factory, tc, real);
    }

    public Any get_boxed_value() throws InvalidValue {
        return state()[0].to_any();
    }

    public void set_boxed_value(Any a) throws TypeMismatch {
        // Equivalence, not equality, is checked, so aliases of the content type are accepted. A
        // mismatch leaves the box as it was, null or not.
        if (!a.type().equivalent(content)) throw new TypeMismatch();
        set_to_value();
        components[0].load(a.create_input_stream());
    }

    public DynAny get_boxed_value_as_dyn_any() throws InvalidValue {
        return state()[0];
    }

    public void set_boxed_value_as_dyn_any(DynAny d) throws TypeMismatch {
        set_boxed_value(d.to_any());
    }
}
