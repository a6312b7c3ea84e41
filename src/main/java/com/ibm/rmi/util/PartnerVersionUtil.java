/*
 * Maps a partner ORB's reported major and minor numbers to yes-or-no answers about which wire and
 * serialization behaviour to use with it. Every method is static and keeps no state: callers pass
 * the pair and branch on the result. Most checks compare the major with the private constants at
 * the bottom, so their numeric order matters. The codes 11, 12 and 13 sort below ORB13S, ORB131,
 * ORB14 and ORB141, so a single comparison covers every later code. A major of 0 equals
 * NO_MAJOR_VER, and several methods test for it.
 */
package com.ibm.rmi.util;

abstract public class PartnerVersionUtil
{
	/*** Current Version ***/
	public static boolean consumeDefaultFields(short major, short minor) {
		// Partners at ORB14 or later give false; everything else gives true, including a major of
		// 0.
		if (isORB14OrGreater(major, minor))
			return false;
		else
			return true;
	}

	public static boolean sendJavaCharAsIDLChar(short major, short minor) {
		// Only an exact match with one of the four oldest codes gives true; a major of 0 or any
		// later code gives false.
		if (major == ORB11 || major == ORB12 ||
			major == ORB13 || major == ORB13S)
			return true;
		else
			return false;
	}		

	public static boolean useWChar(short major, short minor) {
		return isORB131OrGreater(major, minor);
	}
	
	public static boolean useOldNestingDepths(short major, short minor) {
		// The zero test keeps a partner with no major off the old depths. For example, ORB13S with
		// any minor gives true, and ORB131 gives false.
		if (major != 0 && !isORB131OrGreater(major, minor))
			return true;
		else
			return false;
	}
	/*** End Current Version ***/
	
	/**
	 * Support for extended SUID.
	 */
	public static boolean useOldSUID(short major, short minor) {
		// Only nonzero majors below ORB12 qualify, and only with a minor under 2. For example,
		// major 11 with minor 1 gives true, and major 11 with minor 2 gives false.
		if ( (major != 0) && (major < PartnerVersionUtil.ORB12) &&
			 (minor < 2))
			return true;
		else
			return false;
	}

	/**
	 * Support for old ID's 
	 */
	public static boolean useOldRepID(short major, short minor) {
		if (major == ORB11 && minor < 2)
			return true;
		else
			return false;
	}

	/**
	 * No WCharCodeset support
	 */
	public static boolean noWCharCodeset(short major, short minor) {
		if (major == ORB11 && minor < 2)
			return true;
		else
			return false;
	}

	/**
	 * Whether the partner ORB uses the old char handling.
	 */
	public static boolean useOldChar(short major, short minor) {
		// Every nonzero major up to ORB12 counts as old whatever its minor. ORB13 switches at
		// minor 3 and ORB13S at minor 2, and later codes never match.
		if (   (major != 0 && major <= ORB12)
		    || (major == ORB13 && minor < 3)
			|| (major == ORB13S && minor < 2)
		   )
			return true;
		else
			return false;
	}

	public static boolean useStreamFormat2(short major, short minor) {
		// Gives true for ORB141 and above, for ORB14 from minor 6 and for ORB131 from minor 5. For
		// example, ORB14 with minor 5 passes all three tests and gives false, while ORB131 with
		// minor 5 gives true.
		if ( (major < PartnerVersionUtil.ORB141) &&
			 ( (major != PartnerVersionUtil.ORB14) || (minor < 6) ) && 
			 ( (major != PartnerVersionUtil.ORB131) || (minor < 5) ) )
			return false;
		else
			return true;
	}
	
	/**
	 * Determines whether the remote ORB understands the optimised way
	 * type codes are written and interpreted.
	 */
	public static boolean isOptimisedTCVersion(short major, short minor) {
		// Any major above ORB13S passes whatever its minor, which covers ORB131, ORB14 and ORB141;
		// a major of 0 or 11 never passes.
		if (   (major == PartnerVersionUtil.ORB12 && minor >= 3)
		    || (major == PartnerVersionUtil.ORB13 && minor >= 3)
			|| (major == PartnerVersionUtil.ORB13S && minor >= 2)
		    || (major > PartnerVersionUtil.ORB13S)
		   )
			return true;
		else
			return false;
	}

	/**
	 * In versions > 1.2.3 we have a different type of empty TypeCodes.
	 */
	public static boolean useOldNullTC(short major, short minor) {
		if (   (major == ORB11)
		    || (major == ORB12 && minor < 4)
			|| (major == ORB13 && minor < 3)
			|| (major == ORB13S && minor < 2)
		   )
			return true;
		else
			return false;
	}

	/**
	 * Whether the partner ORB uses the old, incorrect serialization format.
	 */

	public static boolean isWrongSerializationFormat(short major, short minor) {
		// Same shape as useOldNullTC, with each minor threshold one higher. For example, ORB12
		// with minor 4 has the new null TypeCode but still the wrong serialization format.
		if (   (major == ORB11)
		    || (major == ORB12 && minor < 5)
			|| (major == ORB13 && minor < 4)
			|| (major == ORB13S && minor < 3)
		   )
			return true;
		else
			return false;
	}

	public static boolean noMajorVersion(short major) {
		if (major == PartnerVersionUtil.NO_MAJOR_VER)
			return true;
		else
			return false;
	}

	public static boolean noMinorVersion(short minor) {
		if (minor == PartnerVersionUtil.NO_MINOR_VER)
			return true;
		else
			return false;
	}
	
	protected static boolean isORB131OrGreater(short major, short minor) {
		// The minor argument is ignored here and in the two checks below; only the major decides.
		if (major >= PartnerVersionUtil.ORB131)
			return true;
		else
			return false;
	}

	protected static boolean isORB13SOrGreater(short major, short minor) {
		if (major >= PartnerVersionUtil.ORB13S)
			return true;
		else
			return false;
	}

	protected static boolean isORB14OrGreater(short major, short minor) {
		if (major >= PartnerVersionUtil.ORB14)
			return true;
		else
			return false;
	}
	
	public static short getORB11() {
		return ORB11;
	}
	
	public static short getORB12() {
		return ORB12;
	}
	
	public static short getORB13() {
		return ORB13;
	}
	
	public static short getORB13S() {
		return ORB13S;
	}
	
	public static short getORB131() {
		return ORB131;
	}
	
	public static short getORB14() {
		return ORB14;
	}
	
	public static short getORB141() {
		return ORB141;
	}
	
	/**
	 * gets the ORBVersion Major number
	 * @return short
	 */
	public static short getORB_MAJOR()
	{
		return ORB_MAJOR;
	}
	
	/**
	 * gets the ORBVersion Minor number
	 * @return short
	 */
	public static short getORB_MINOR()
	{
		return ORB_MINOR;
	}

	/*** private constants ***/
	static private final short NO_MAJOR_VER = (short)0;
	static private final short NO_MINOR_VER = (short)0;

	static private final short ORB11  = (short)11;
	static private final short ORB12  = (short)12;
	static private final short ORB13  = (short)13;
	/**
	 * The later codes are large values instead of continuing 11, 12, 13, so numeric comparisons
	 * place them after every older code.
	 */
	static private final short ORB13S = (short)4865;
	static private final short ORB14  = (short)5120;
	static private final short ORB141 = (short)5136;
	static private final short ORB131 = (short)4880;
	// Current Version
	static private final short ORB_MAJOR = ORB131;
	/**
	 * With ORB_MAJOR, this marks this ORB as ORB131 minor 5. Version publishes the pair, and
	 * checkVersions relies on the major being below ORB14.
	 */
	static private final short ORB_MINOR = (short)5;
}
