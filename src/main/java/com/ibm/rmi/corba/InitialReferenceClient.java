package com.ibm.rmi.corba;

import java.net.URL;
import java.util.Properties;

import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * The ORB's initial references: its own, those named by -ORBInitRef, and those of a bootstrap
 * server.
 */
public class InitialReferenceClient {

    public InitialReferenceClient(ORB orb) {
    }

    public void setDefaultRefs(String[] args) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setDefaultRefsFromProperties(Properties props) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setInitialServicesPort(int port) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setServicesURL(URL url) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String[] list_initial_services() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Object resolve_initial_references_remote(String name, String[] urls) throws InvalidName {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String[] list_initial_services_remote(String[] urls) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void register_initial_reference(String name, org.omg.CORBA.Object obj) throws InvalidName {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
