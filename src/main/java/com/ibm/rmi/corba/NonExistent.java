package com.ibm.rmi.corba;

/**
 * _non_existent answered on a tie.
 */
public class NonExistent extends SpecialMethod {

    public boolean execute(Object tie) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
