/*
 * Checks each PartnerVersionUtil rule at the edge of its threshold by passing a partner version
 * and a minor value and asserting the result just inside and just outside the range. The pair (0,
 * 0) stands for an unknown partner, and every rule tested with it returns false except
 * consumeDefaultFields.
 */
package com.ibm.rmi.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The partner-version rules at the edges of their thresholds.
 */
public class PartnerVersionUtilTest {

    /**
     * Partner versions in ascending order from ORB11 to ORB141, so each assertion can name the
     * last version a rule holds for and the first one it fails for.
     */
    private static final short ORB11 = 11, ORB12 = 12, ORB13 = 13, ORB13S = 4865, ORB131 = 4880,
            ORB14 = 5120, ORB141 = 5136;

    @Test
    public void thresholds() {
        // consumeDefaultFields holds through ORB131, even with minor 9, and stops at ORB14.
        assertEquals(true, PartnerVersionUtil.consumeDefaultFields((short) 0, (short) 0));
        assertEquals(true, PartnerVersionUtil.consumeDefaultFields(ORB131, (short) 9));
        assertEquals(false, PartnerVersionUtil.consumeDefaultFields(ORB14, (short) 0));

        // sendJavaCharAsIDLChar holds only at ORB13S among these three, while useWChar below goes
        // the other way: false at ORB13S whatever the minor, true from ORB131.
        assertEquals(true, PartnerVersionUtil.sendJavaCharAsIDLChar(ORB13S, (short) 0));
        assertEquals(false, PartnerVersionUtil.sendJavaCharAsIDLChar(ORB131, (short) 0));
        assertEquals(false, PartnerVersionUtil.sendJavaCharAsIDLChar((short) 0, (short) 0));

        assertEquals(false, PartnerVersionUtil.useWChar(ORB13S, (short) 9));
        assertEquals(true, PartnerVersionUtil.useWChar(ORB131, (short) 0));

        assertEquals(false, PartnerVersionUtil.useOldNestingDepths((short) 0, (short) 0));
        assertEquals(true, PartnerVersionUtil.useOldNestingDepths(ORB13S, (short) 0));
        assertEquals(false, PartnerVersionUtil.useOldNestingDepths(ORB131, (short) 0));

        // At ORB11 the minor value decides: 1 keeps the old SUID and the old repository id, 2 does
        // not.
        assertEquals(true, PartnerVersionUtil.useOldSUID(ORB11, (short) 1));
        assertEquals(false, PartnerVersionUtil.useOldSUID(ORB11, (short) 2));
        assertEquals(false, PartnerVersionUtil.useOldSUID(ORB12, (short) 0));
        assertEquals(false, PartnerVersionUtil.useOldSUID((short) 0, (short) 0));

        assertEquals(true, PartnerVersionUtil.useOldRepID(ORB11, (short) 1));
        assertEquals(false, PartnerVersionUtil.useOldRepID(ORB11, (short) 2));
        assertEquals(true, PartnerVersionUtil.noWCharCodeset(ORB11, (short) 1));
        assertEquals(false, PartnerVersionUtil.noWCharCodeset(ORB12, (short) 0));

        // useOldChar has a minor cutoff for each version: any minor at ORB12 (9 shown), up to 2 at
        // ORB13, up to 1 at ORB13S.
        assertEquals(true, PartnerVersionUtil.useOldChar(ORB12, (short) 9));
        assertEquals(true, PartnerVersionUtil.useOldChar(ORB13, (short) 2));
        assertEquals(false, PartnerVersionUtil.useOldChar(ORB13, (short) 3));
        assertEquals(true, PartnerVersionUtil.useOldChar(ORB13S, (short) 1));
        assertEquals(false, PartnerVersionUtil.useOldChar(ORB13S, (short) 2));
        assertEquals(false, PartnerVersionUtil.useOldChar((short) 0, (short) 0));

        // The minor value where stream format 2 starts rises from 5 at ORB131 to 6 at ORB14, and
        // ORB141 needs none.
        assertEquals(false, PartnerVersionUtil.useStreamFormat2(ORB131, (short) 4));
        assertEquals(true, PartnerVersionUtil.useStreamFormat2(ORB131, (short) 5));
        assertEquals(false, PartnerVersionUtil.useStreamFormat2(ORB14, (short) 5));
        assertEquals(true, PartnerVersionUtil.useStreamFormat2(ORB14, (short) 6));
        assertEquals(true, PartnerVersionUtil.useStreamFormat2(ORB141, (short) 0));
        assertEquals(false, PartnerVersionUtil.useStreamFormat2((short) 0, (short) 0));

        // isOptimisedTCVersion starts at minor 3 for ORB12, is false at ORB13S with minor 1, and
        // is true at ORB131 with any minor.
        assertEquals(false, PartnerVersionUtil.isOptimisedTCVersion(ORB12, (short) 2));
        assertEquals(true, PartnerVersionUtil.isOptimisedTCVersion(ORB12, (short) 3));
        assertEquals(false, PartnerVersionUtil.isOptimisedTCVersion(ORB13S, (short) 1));
        assertEquals(true, PartnerVersionUtil.isOptimisedTCVersion(ORB131, (short) 0));

        // At ORB12 the two cutoffs sit one apart: the old null TypeCode holds through minor 3 and
        // the wrong serialization format through minor 4.
        assertEquals(true, PartnerVersionUtil.useOldNullTC(ORB12, (short) 3));
        assertEquals(false, PartnerVersionUtil.useOldNullTC(ORB12, (short) 4));
        assertEquals(true, PartnerVersionUtil.isWrongSerializationFormat(ORB12, (short) 4));
        assertEquals(false, PartnerVersionUtil.isWrongSerializationFormat(ORB12, (short) 5));
        assertEquals(false, PartnerVersionUtil.isWrongSerializationFormat(ORB131, (short) 0));

        assertEquals(true, PartnerVersionUtil.noMajorVersion((short) 0));
        assertEquals(false, PartnerVersionUtil.noMinorVersion((short) 1));
    }
}
