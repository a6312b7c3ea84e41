package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.PropertyManager;

import java.util.Properties;

/**
 * The ORB's own property manager: the names of the properties the ORB reads, and their values.
 */
public class BuiltinPropertyManager implements PropertyManager {

    public BuiltinPropertyManager(com.ibm.CORBA.iiop.ORB orb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Properties getProperties() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Object getPropertyNames() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String getProperty(String name) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean setProperty(String name, String value) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
