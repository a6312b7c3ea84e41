/*
 * Builds this ORB's version strings and checks that the ORB and the running Java runtime are on
 * the same release line. The major and minor come from PartnerVersionUtil. The runtime version
 * comes from system properties read inside privileged blocks, so the lookup also works under a
 * security manager. checkVersions turns a mismatch into an INITIALIZE exception, logVersions
 * writes to the trace log, and main prints MAIN.
 */
package com.ibm.rmi.util;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.io.LibraryManager;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INITIALIZE;

public class Version
{
	public static final String PROJECT_NAME = "IBM Java ORB";
	public static final String BUILD = "orbsol131-20031017";
	public static final String FULL =
		PROJECT_NAME
		+ " "
		+ "build"
		+ " "
		+ BUILD;
	/**
	 * The major is printed in hexadecimal and the minor in decimal; for example, a major of 4880
	 * and a minor of 5 give "1310:5".
	 */
	public static final String PARTNER_VERSION = 
		Integer.toHexString(
			getVersionMajor()) + ":" + getVersionMinor();
	public static final String MAIN =
		FULL + " " + "version" + " " + PARTNER_VERSION;

	private static final String thisClassName =
		"com.ibm.rmi.util.Version";

	/**
	 * Filled on the first traced call to logVersions, so later calls skip the privileged lookup.
	 */
	private static String fullversion = null;
	
	public static String asString()
	{
		// Only the suffix depends on whether LibraryManager.load reports success.
		if (LibraryManager.load())
		{
			return
				FULL
				+ " "
				+ "using native library";
		}
		return
			FULL
			+ " "
			+ "native library unavailable";
	}

	public static String getBuildLevel() {
		return BUILD;
	}

	public static short getVersionMajor() {
		return PartnerVersionUtil.getORB_MAJOR();
	}

	public static short getVersionMinor() {
		return PartnerVersionUtil.getORB_MINOR();
	}

	private static String getBaseversion()
	{
		String version = (String)
			AccessController.doPrivileged(new PrivilegedAction(){
				public Object run(){
					return System.getProperty("java.version");
				}
			});
		// Keep only the part up to the second '.', e.g. "1.3" of "1.3.1_05"
		return version.substring(0,version.indexOf('.',version.indexOf('.')+1));
	}

	private static String getFullversion()
	{
		return (String) AccessController.doPrivileged(
			new PrivilegedAction(){
				public Object run(){
					return System.getProperty("java.fullversion");
				}
			});
	}

	public static void logVersions()
	{
		// Nothing is read or written unless trace logging is enabled.
		if (ORBRas.isTrcLogging) {
			if (fullversion == null) {
				fullversion = getFullversion();
			}
			ORBRas.orbTrcLogger.trace(8208L,
									  thisClassName,
									  "logVersions:117",
									  FULL );
			ORBRas.orbTrcLogger.trace(8208L,
									  thisClassName,
									  "logVersions:124",
									  fullversion);
		}
	}

	public static void checkVersions()
	{
		String result = "";
		String baseversion = getBaseversion();
		short major        = getVersionMajor();
		short minor        = getVersionMinor();

		double jdk_version;

		// Parses the two-part prefix as a number, so "1.4" gives 1.4 and "1.3" gives 1.3; later
		// parts of the version never affect the check.
		jdk_version = Double.valueOf(baseversion).doubleValue();

		try {
			// This ORB's major is ORB131, so this branch is the one that can trigger: any runtime
			// at 1.4 or above is rejected.
			if ( !PartnerVersionUtil.isORB14OrGreater(major, minor) && jdk_version >= 1.4 ) {
				result = "Cannot use a 1.3.x ORB with a 1.4.x JDK";
				System.err.println(result);
				throw new Exception(result);
			}
			else if ( PartnerVersionUtil.isORB14OrGreater(major, minor) && jdk_version < 1.4 ) {
				result = "Cannot use a 1.4.x ORB with a 1.3.x JDK";
				System.err.println(result);
				throw new Exception(result);
			}
		} 
		catch (Exception exception) {
			ORBRas.orbTrcLogger.exception(
				4104L,
				thisClassName,
				"checkVersions:160",
				exception);

			// The Exceptions above are thrown only to reach this handler. It logs them and
			// rethrows them as INITIALIZE with a fixed minor code and COMPLETED_NO.
			throw new INITIALIZE(exception.toString(),
							     0x4942F505,
							     CompletionStatus.COMPLETED_NO);
		}
	}

	public static void main(final String[] args)
	{
		System.out.println(MAIN);
	}
}
