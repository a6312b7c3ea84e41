/*
 * Adds no behaviour: the base constructor already builds one default element per array position,
 * and set_elements must supply exactly that many.
 */
package com.ibm.rmi.corba.DynamicAny;

/**
 * DynArray: the elements are the components.
 */
class DynArrayImpl extends DynAnyImpl implements org.omg.DynamicAny.DynArray {

    DynArrayImpl(DynAnyFactoryImpl factory, org.omg.CORBA.TypeCode tc, org.omg.CORBA.TypeCode real)
            throws org.omg.CORBA.UserException {
        super(factory, tc, real);
    }
}
