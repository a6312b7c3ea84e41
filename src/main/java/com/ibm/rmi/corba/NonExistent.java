package com.ibm.rmi.corba;

/**
 * _non_existent answered on a tie: a POA servant answers through its delegate; any other tie
 * that is found exists.
 */
public class NonExistent extends SpecialMethod {

    public boolean execute(Object tie) {
        // A tie that is not a servant answers false without being called.
        return tie instanceof org.omg.PortableServer.Servant && ((org.omg.PortableServer.Servant) tie)._non_existent();
    }
}
