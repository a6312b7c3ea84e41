package com.ibm.rmi.io;

/**
 * TypeCodes of Java values.
 */
public class ValueUtility {

    public static org.omg.CORBA.TypeCode getTypeCode(org.omg.CORBA.ORB orb, Object value,
            org.omg.CORBA.portable.OutputStream out) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
