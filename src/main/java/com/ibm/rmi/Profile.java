/*
 * Holds one IIOP profile and converts it between its Java form and the encapsulated
 * TAG_INTERNET_IOP body. One constructor builds a profile of this ORB, adding the ORB's code sets
 * component from IIOP 1.1 on; the other decodes a received body. toTaggedProfile encodes it again
 * in the same field order: endian octet, version, host, port, key, then components only when minor
 * is at least 1. Components can be queried by tag and, before the profile is encoded, extended.
 */
package com.ibm.rmi;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

import org.omg.CORBA.OctetSeqHelper;
import org.omg.IOP.TAG_CODE_SETS;
import org.omg.IOP.TAG_INTERNET_IOP;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedComponentSeqHelper;
import org.omg.IOP.TaggedProfile;

/**
 * The IIOP profile (TAG_INTERNET_IOP): IIOP version, host, port, object key and, from IIOP 1.1
 * on, tagged components.
 */
public class Profile extends com.ibm.CORBA.iiop.Profile {

    private final org.omg.CORBA.ORB orb;

    private final byte major, minor;

    private final String host;

    private final int port;

    private final ObjectKey key;

    /**
     * Not final because addComponent replaces the array; never null, and empty when there are
     * none.
     */
    private TaggedComponent[] components;

    /**
     * A profile of this ORB; from IIOP 1.1 on it carries the ORB's code sets component. A null
     * host makes a headless profile (a client callback object's).
     */
    public Profile(org.omg.CORBA.ORB orb, byte major, byte minor, String host, int port, ObjectKey key) {
        this.orb = orb;
        this.major = major;
        this.minor = minor;
        this.host = host;
        this.port = port;
        this.key = key;
        // IIOP 1.0 profiles carry no components, and an ORB that is not a com.ibm.CORBA.iiop.ORB
        // has no code sets info to give, so both get an empty array.
        if (minor >= 1 && orb instanceof com.ibm.CORBA.iiop.ORB) {
            CDROutputStream out = new CDROutputStream(orb);
            // The component data is itself an encapsulation, so it starts with the byte-order
            // octet that CodeSetComponentInfo.write does not write.
            out.putEndian();
            ((CodeSetComponentInfo) ((com.ibm.CORBA.iiop.ORB) orb).getCodeSetComponentInfo()).write(out);
            components = new TaggedComponent[] { new TaggedComponent(TAG_CODE_SETS.value, out.toByteArray()) };
            out.releaseBuffer();
        } else {
            components = new TaggedComponent[0];
        }
    }

    /** Reads the profile body, an encapsulation. */
    public Profile(org.omg.CORBA.ORB orb, byte[] body) {
        this.orb = orb;
        CDRInputStream in = new CDRInputStream(orb, body, body.length, false);
        in.consumeEndian();
        major = in.read_octet();
        minor = in.read_octet();
        host = in.read_string();
        // read_ushort yields a signed short, and masking restores the unsigned port: 65535, read
        // as -1, becomes 65535 again.
        port = in.read_ushort() & 0xffff;
        key = new ObjectKey(OctetSeqHelper.read(in));
        // A 1.0 body ends after the object key.
        components = minor >= 1 ? TaggedComponentSeqHelper.read(in) : new TaggedComponent[0];
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public ObjectKey getObjectKeyObject() {
        return key;
    }

    public byte getMinor() {
        return minor;
    }

    /** The data of the first component with the tag, or null. */
    public byte[] getComponent(int tag) {
        for (int i = 0; i < components.length; i++)
            if (components[i].tag == tag)
                return components[i].component_data;
        return null;
    }

    /** The components with the tag. */
    public TaggedComponent[] getComponents(int tag) {
        java.util.Vector v = new java.util.Vector();
        for (int i = 0; i < components.length; i++)
            if (components[i].tag == tag)
                v.addElement(components[i]);
        // Returns a new array on each call, empty rather than null when no component has the tag.
        return (TaggedComponent[]) v.toArray(new TaggedComponent[v.size()]);
    }

    /** Adds a component (an IOR interceptor's) to a profile not yet in an IOR. */
    public void addComponent(TaggedComponent c) {
        // Copies into an array one longer. The IOR constructor encodes a profile only once, so a
        // component added after that does not reach that IOR.
        TaggedComponent[] a = new TaggedComponent[components.length + 1];
        System.arraycopy(components, 0, a, 0, components.length);
        a[components.length] = c;
        components = a;
    }

    public TaggedProfile toTaggedProfile() {
        CDROutputStream out = new CDROutputStream(orb);
        out.putEndian();
        out.write_octet(major);
        out.write_octet(minor);
        out.write_string(host);
        // The cast keeps the low 16 bits, the inverse of the mask used when reading, so 65535 is
        // written as -1.
        out.write_ushort((short) port);
        OctetSeqHelper.write(out, key.getBytes());
        if (minor >= 1)
            TaggedComponentSeqHelper.write(out, components);
        TaggedProfile tp = new TaggedProfile(TAG_INTERNET_IOP.value, out.toByteArray());
        out.releaseBuffer();
        return tp;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Profile))
            return false;
        Profile p = (Profile) o;
        // Version and components are ignored, and a null host (a headless profile) equals only
        // another null host.
        return port == p.port && key.equals(p.key) && (host == null ? p.host == null : host.equals(p.host));
    }

    public int hashCode() {
        // Uses only the key and port, both compared by equals, so equal profiles hash alike.
        return key.hashCode() ^ port;
    }
}
