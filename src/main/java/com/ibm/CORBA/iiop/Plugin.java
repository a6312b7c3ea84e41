package com.ibm.CORBA.iiop;

/**
 * A part of the ORB loaded by the PluginRegistry; init is called once the ORB has read its
 * properties.
 */
public interface Plugin {

    /**
     * The ORB's properties are already set when this runs.
     */
    void init(ORB orb);
}
