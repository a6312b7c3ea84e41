package com.ibm.rmi.corba;

/**
 * _interface answered on a tie.
 */
public class GetInterface extends SpecialMethod {

    public org.omg.CORBA.Object execute(Object tie) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
