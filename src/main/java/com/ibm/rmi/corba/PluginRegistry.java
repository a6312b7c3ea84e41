package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.Plugin;

import java.util.List;

/**
 * The ORB's plugins and the elements they provide.
 */
public class PluginRegistry {

    public PluginRegistry(ORB orb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void loadPrereqPluginsGroupOne(List plugins) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void loadPrereqPluginsGroupTwo(List plugins) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void loadPrereqPluginsGroupThree(List plugins) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void loadPlugins(List plugins) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Object getElement(String name) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Plugin getPlugin(String id) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Plugin[] getPlugins(String id) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Plugin[] getPlugins() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
