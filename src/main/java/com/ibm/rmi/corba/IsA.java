package com.ibm.rmi.corba;

/**
 * _is_a answered on a tie: a POA servant answers through its delegate, any other by its _ids.
 */
public class IsA extends SpecialMethod {

    public boolean execute(Object tie, String repId) {
        if (tie instanceof org.omg.PortableServer.Servant)
            return ((org.omg.PortableServer.Servant) tie)._is_a(repId);
        // A tie that is not a servant must be an ObjectImpl; anything else throws
        // ClassCastException.
        String[] ids = ((org.omg.CORBA.portable.ObjectImpl) tie)._ids();
        for (int i = 0; i < ids.length; i++)
            if (ids[i].equals(repId))
                return true;
        // Every object is a CORBA Object, so this id answers true even when _ids leaves it out.
        return "IDL:omg.org/CORBA/Object:1.0".equals(repId);
    }
}
