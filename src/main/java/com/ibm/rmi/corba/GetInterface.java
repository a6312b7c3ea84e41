package com.ibm.rmi.corba;

import com.ibm.rmi.util.MinorCodes;

/**
 * _interface answered on a tie: a POA servant answers through its delegate; the ORB has no
 * interface repository to answer for any other tie.
 */
public class GetInterface extends SpecialMethod {

    public org.omg.CORBA.Object execute(Object tie) {
        if (tie instanceof org.omg.PortableServer.Servant)
            return ((org.omg.PortableServer.Servant) tie)._get_interface_def();
        // Every tie that is not a POA servant fails here; COMPLETED_NO, since nothing ran on the
        // object.
        throw new org.omg.CORBA.NO_IMPLEMENT("No interface repository for " + tie.getClass().getName(),
                MinorCodes.GETINTERFACE_NOT_IMPLEMENTED, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }
}
