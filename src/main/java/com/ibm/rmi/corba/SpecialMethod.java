package com.ibm.rmi.corba;

/**
 * The operations every object answers itself: 0 _is_a, 1 _interface, 2 _non_existent.
 */
public abstract class SpecialMethod {

    public static SpecialMethod getSpecialMethod(int index) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
