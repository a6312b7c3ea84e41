package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.PropertyManager;

import java.util.Properties;

/**
 * The ORB's own property manager: the names of the properties the ORB reads, and their values as
 * the ORB's readProperties finds them (orb.properties in java.home/lib, then in user.home, system
 * properties, the application's Properties, -ORB arguments or applet parameters, each overriding
 * the one before), completed by checkPropertyDefaults.
 */
public class BuiltinPropertyManager implements PropertyManager {

    /**
     * The last six are the deprecated names that checkForDeprecatedProperties maps and the ORB id;
     * they are listed so that system properties of those names are read too.
     */
    private static final String[] names = { "com.ibm.CORBA.BootstrapHost",
            "com.ibm.CORBA.BootstrapPort", "com.ibm.CORBA.BufferSize", "com.ibm.CORBA.Debug",
            "com.ibm.CORBA.Debug.Output", "com.ibm.CORBA.FragmentSize",
            "com.ibm.CORBA.FragmentTimeout", "com.ibm.CORBA.GIOPAddressingDisposition",
            "com.ibm.CORBA.InitialReferencesURL", "com.ibm.CORBA.ListenerPort",
            "com.ibm.CORBA.LocalHost", "com.ibm.CORBA.LocateRequestTimeout",
            "com.ibm.CORBA.MaxBufferPoolSize", "com.ibm.CORBA.MaxOpenConnections",
            "com.ibm.CORBA.MinOpenConnections", "com.ibm.CORBA.NoLocalInterceptors",
            "com.ibm.CORBA.ORBCharEncoding", "com.ibm.CORBA.ORBWCharDefault",
            "com.ibm.CORBA.RasManager", "com.ibm.CORBA.RequestTimeout",
            "com.ibm.CORBA.SendingContextRunTimeSupported", "com.ibm.CORBA.ServerId",
            "com.ibm.CORBA.ServerSocketQueueDepth", "com.ibm.CORBA.ThreadPool.InactivityTimeout",
            "com.ibm.CORBA.ThreadPool.IsGrowable", "com.ibm.CORBA.ThreadPool.MaximumSize",
            "com.ibm.CORBA.ThreadPool.MinimumSize", "com.ibm.CORBA.enableClientCallbacks",
            "com.ibm.CORBA.enableLocateRequest", "com.ibm.CORBA.requestRetriesCount",
            "com.ibm.CORBA.requestRetriesDelay", "org.omg.CORBA.ORBInitialHost",
            "org.omg.CORBA.ORBInitialPort", "org.omg.CORBA.ORBInitialServices",
            "com.sun.CORBA.ORBServerPort", "com.sun.CORBA.ORBServerHost", "org.omg.CORBA.ORBid" };

    /** Applet parameters of these names are made absolute against the applet's document base. */
    private static final String[] urlNames = { "com.ibm.CORBA.InitialReferencesURL" };

    private final Properties props;

    public BuiltinPropertyManager(com.ibm.CORBA.iiop.ORB orb) {
        // Only the listed names are read from system properties; urlNames lists the applet
        // parameters resolved against the document base.
        props = orb.readProperties(this, names, urlNames);
        // Runs on the merged result, after every source has been read.
        orb.checkPropertyDefaults(props);
    }

    public Properties getProperties() {
        return props;
    }

    public Object getPropertyNames() {
        // This is the static array itself, shared by every instance.
        return names;
    }

    public String getProperty(String name) {
        // Null for a name that no source set and no default filled.
        return props.getProperty(name);
    }

    /**
     * Later reads of the property (getListenerPort, getBootstrapPort, ...) see the new value;
     * values parsed at start keep theirs. A null value is refused.
     */
    public boolean setProperty(String name, String value) {
        // Properties is a Hashtable, whose put throws NullPointerException for a null value; the
        // refusal is reported as false instead.
        if (value == null) {
            return false;
        }
        // Stored in the same table getProperties returns, so holders of it see the change.
        props.put(name, value);
        return true;
    }
}
