package com.ibm.CORBA.iiop;

import java.util.Properties;

/**
 * Starts ORBs the way applications do, after setting the installation properties and presenting
 * the JDK 1.3 that Version.checkVersions asks for.
 */
public class OrbTestSupport {

    public static void installationProperties() {
        // These are process-wide system properties, set again before every ORB start in this JVM.
        System.setProperty("java.version", "1.3.1");
        // ORB.init and the javax.rmi.CORBA classes read these class names from system properties.
        System.setProperty("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
        System.setProperty("org.omg.CORBA.ORBSingletonClass", "com.ibm.CORBA.iiop.ORBSingleton");
        System.setProperty("javax.rmi.CORBA.UtilClass", "com.ibm.CORBA.iiop.UtilDelegateImpl");
        System.setProperty("javax.rmi.CORBA.StubClass", "com.ibm.rmi.javax.rmi.CORBA.StubDelegateImpl");
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass",
                "com.ibm.rmi.javax.rmi.PortableRemoteObject");
    }

    public static ORB start(String[] args, Properties props) {
        installationProperties();
        return (ORB) org.omg.CORBA.ORB.init(args, props);
    }

    /** Properties from alternating names and values. */
    public static Properties props(String[] namesAndValues) {
        Properties props = new Properties();
        // An odd-length array fails on its last name with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            props.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return props;
    }
}
