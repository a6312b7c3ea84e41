package com.ibm.rmi;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.Utility;

import org.omg.CORBA.CompletionStatus;
import org.omg.IOP.IORHelper;
import org.omg.IOP.TAG_INTERNET_IOP;
import org.omg.IOP.TaggedProfile;

/**
 * An IOR: a type id and tagged profiles, of which the first IIOP profile is the one used. Other
 * profiles are kept as read, and written back unchanged.
 */
public class IOR extends com.ibm.CORBA.iiop.IOR {

    /** The null reference: an empty type id and no profile. */
    public static final IOR NULL = new IOR(null);

    private final org.omg.CORBA.ORB orb;

    /**
     * Empty, not null, so an unset IOR still marshals.
     */
    private String typeId = "";

    private TaggedProfile[] profiles = new TaggedProfile[0];

    private Profile profile;

    public IOR(org.omg.CORBA.ORB orb) {
        this.orb = orb;
    }

    public IOR(org.omg.CORBA.ORB orb, String typeId, String host, int port, ObjectKey key) {
        // IIOP 1.2.
        this(orb, typeId, new Profile(orb, (byte) 1, (byte) 2, host, port, key));
    }

    public IOR(org.omg.CORBA.ORB orb, String typeId, Profile profile) {
        this.orb = orb;
        this.typeId = typeId;
        this.profile = profile;
        // A headless profile has no host and is never written, so no tagged profile is made.
        if (profile.getHost() != null)
            profiles = new TaggedProfile[] { profile.toTaggedProfile() };
    }

    /**
     * Reads a stringified IOR ("IOR:" and the hex digits of an encapsulated IOR).
     */
    public IOR(org.omg.CORBA.ORB orb, String str) {
        this.orb = orb;
        // "IOR:" is 4 characters, so an odd total means an odd count of hex digits; "IOR:0" (5
        // characters) is refused.
        if (!str.startsWith("IOR:") || str.length() % 2 != 0)
            throw new org.omg.CORBA.DATA_CONVERSION("Bad stringified IOR length: " + str, MinorCodes.BAD_STRINGIFIED_IOR_LEN,
                    CompletionStatus.COMPLETED_NO);
        // Two digits per byte: "IOR:" and 8 digits give 4 bytes.
        byte[] b = new byte[(str.length() - 4) / 2];
        for (int i = 0; i < b.length; i++) {
            // Character.digit gives -1 for a non-hex character; upper and lower case letters are
            // both accepted.
            int hi = Character.digit(str.charAt(4 + 2 * i), 16), lo = Character.digit(str.charAt(5 + 2 * i), 16);
            if (hi < 0 || lo < 0)
                throw new org.omg.CORBA.DATA_CONVERSION("Bad hex digit in IOR: " + str, MinorCodes.BAD_HEX_DIGIT,
                        CompletionStatus.COMPLETED_NO);
            // Example: digits '0' and 'a' give hi 0 and lo 10, so byte 0x0a.
            b[i] = (byte) (hi << 4 | lo);
        }
        CDRInputStream in = new CDRInputStream(orb, b, b.length, false);
        // The first octet gives the byte order of the rest, as written by putEndian in stringify.
        in.consumeEndian();
        read(in);
    }

    public void read(com.ibm.CORBA.iiop.CDRInputStream in) {
        org.omg.IOP.IOR ior = IORHelper.read(in);
        typeId = ior.type_id;
        profiles = ior.profiles;
        // Only the first IIOP profile is decoded; without one, profile stays null while the
        // profiles are still kept.
        for (int i = 0; i < profiles.length && profile == null; i++)
            if (profiles[i].tag == TAG_INTERNET_IOP.value)
                profile = new Profile(orb, profiles[i].profile_data);
    }

    public void write(com.ibm.CORBA.iiop.CDROutputStream out) {
        // Writes the tagged profiles as read or built; a change made to profile afterwards is not
        // written.
        IORHelper.write(out, new org.omg.IOP.IOR(typeId, profiles));
    }

    public String stringify() {
        return stringify(orb);
    }

    public String stringify(org.omg.CORBA.ORB orb) {
        CDROutputStream out = new CDROutputStream(orb);
        out.putEndian();
        write(out);
        String s = "IOR:" + Utility.bytesToHexString(out.toByteArray());
        out.releaseBuffer();
        return s;
    }

    public boolean isNull() {
        // A headless IOR has no tagged profile but is not null, since profile is set.
        return profiles.length == 0 && profile == null;
    }

    /** A client callback object's IOR: its profile has no host until a connection gives one. */
    public boolean isHeadless() {
        return profile != null && profile.getHost() == null;
    }

    public com.ibm.CORBA.iiop.Profile getProfile() {
        return profile;
    }

    public String getTypeId() {
        return typeId;
    }

    /** Equivalent references: the same IIOP profile (host, port and key). */
    public boolean equals(Object o) {
        // The type id is ignored; a null profile equals only a null profile.
        return o instanceof IOR && (profile == null ? ((IOR) o).profile == null : profile.equals(((IOR) o).profile));
    }

    public int hashCode() {
        return profile == null ? 0 : profile.hashCode();
    }
}
