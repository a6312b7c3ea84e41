package com.ibm.rmi.corba;

/**
 * _is_a answered on a tie.
 */
public class IsA extends SpecialMethod {

    public boolean execute(Object tie, String repId) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
