/*
 * Stand-in for com.ibm.jvm.Constants, a class of the JVM this ORB was built for (not of the ORB).
 * Only the member the ORB reads: the name of the ORB's properties file.
 */
package com.ibm.jvm;

public class Constants {
    public static final String orb_properties = "orb.properties";
}
