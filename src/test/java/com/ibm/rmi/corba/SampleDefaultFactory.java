package com.ibm.rmi.corba;

/** The factory lookup_value_factory finds by name for IDL:com/ibm/rmi/corba/Sample:1.0. */
public class SampleDefaultFactory implements org.omg.CORBA.portable.ValueFactory {
    /**
     * Returns null. The test checks only which class is found.
     */
    public java.io.Serializable read_value(org.omg.CORBA_2_3.portable.InputStream in) {
        return null;
    }
}
