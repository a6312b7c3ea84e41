/*
 * Parses a corbaloc locator once, in the constructor, into an object key and per-address host,
 * version and port, and raises BAD_PARAM as soon as any part is malformed. resolve later turns
 * that state into an object: through the ORB's initial references for rir, or through an IIOP
 * profile built from one of the addresses. split and unescape also serve Corbaname, which passes
 * "NameService" as the default key. For example, "iiop:1.2@host:2809/a%20b" gives host "host",
 * version 1.2, port 2809 and key "a b".
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ObjectURL;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.util.MinorCodes;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;

/**
 * A corbaloc: URL (INS): "rir:" (this ORB's initial reference) or one or more IIOP addresses
 * "iiop:" or ":", then [major.minor@]host[:port] (IIOP 1.0 and port 2809 by default), and
 * "/" the object key with its %-escapes. An empty key is "NameService" for rir.
 */
public class Corbaloc extends ObjectURL {

    private final String key;

    /** Per address: host, port, major, minor; none for rir. */
    private final String[] hosts;

    /**
     * Parallel to hosts: {major, minor, port} for each address.
     */
    private final int[][] versionAndPort;

    public Corbaloc(String url) {
        this(url.substring("corbaloc:".length()), null);
    }

    /** The locator part of a corbaloc or corbaname URL; defaultKey stands for an empty key. */
    Corbaloc(String locator, String defaultKey) {
        // Only the first '/' ends the address list, so later slashes stay part of the key.
        int slash = locator.indexOf('/');
        String[] addrs = split(slash < 0 ? locator : locator.substring(0, slash), ',');
        String k = slash < 0 ? "" : unescape(locator.substring(slash + 1));
        boolean rir = addrs.length == 1 && addrs[0].equalsIgnoreCase("rir:");
        // The key is chosen in this order: an explicit key, then the caller's default, then
        // "NameService" for rir. For example, "rir:" with no slash gives "NameService", while
        // "iiop:host" from the public constructor gives null and is rejected.
        key = k.length() > 0 ? k : defaultKey != null ? defaultKey : rir ? "NameService" : null;
        if (key == null)
            throw bad("No object key in corbaloc " + locator, MinorCodes.INS_BAD_SCHEME_SPECIFIC_PART);
        hosts = new String[rir ? 0 : addrs.length];
        versionAndPort = new int[hosts.length][];
        for (int i = 0; i < hosts.length; i++) {
            String a = addrs[i];
            // start is where the address proper begins: 5 after "iiop:" (any case), 1 after a bare
            // ":", and -1 for an unknown protocol, which is rejected just below.
            int start = a.regionMatches(true, 0, "iiop:", 0, 5) ? 5 : a.startsWith(":") ? 1 : -1;
            // The port colon is searched for only after the '@' or the protocol prefix. Trace for
            // "iiop:1.2@host:2809": start 5, at 8, dot 6, colon 13, giving major "1", minor "2",
            // host "host" and port 2809.
            int at = a.indexOf('@'), dot = a.indexOf('.'), colon = a.indexOf(':', Math.max(start, at + 1));
            try {
                if (start < 0)
                    throw new NumberFormatException("unknown protocol");
                versionAndPort[i] = new int[] {
                        at < 0 ? 1 : Integer.parseInt(a.substring(start, dot)),
                        at < 0 ? 0 : Integer.parseInt(a.substring(dot + 1, at)),
                        colon < 0 ? ORB.defaultInitialServicesPort : Integer.parseInt(a.substring(colon + 1)) };
                hosts[i] = a.substring(at < 0 ? start : at + 1, colon < 0 ? a.length() : colon);
            } catch (RuntimeException e) {
                throw bad("Bad corbaloc address " + a + ": " + e, MinorCodes.INS_BAD_ADDRESS);
            }
            // An empty host is rejected here. A port whose bits above the low 16 are not zero is
            // also rejected, so only ports 0 to 65535 pass, and a negative port fails as well.
            if (hosts[i].length() == 0 || versionAndPort[i][2] >> 16 != 0)
                throw bad("Bad corbaloc address " + a, MinorCodes.INS_BAD_ADDRESS);
        }
    }

    static BAD_PARAM bad(String msg, int minor) {
        return new BAD_PARAM(msg, minor, CompletionStatus.COMPLETED_NO);
    }

    /**
     * Keeps empty fields: "a,,b" gives three strings and "" gives one empty string. An empty
     * address list therefore fails later as an unknown protocol instead of yielding no addresses.
     */
    static String[] split(String s, char sep) {
        java.util.Vector v = new java.util.Vector();
        for (int from = 0, to; from <= s.length(); from = to + 1) {
            to = s.indexOf(sep, from);
            if (to < 0)
                to = s.length();
            v.add(s.substring(from, to));
        }
        return (String[]) v.toArray(new String[v.size()]);
    }

    /** Each %xx becomes the char of that octet. */
    static String unescape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%') {
                // Both hex digits must be present; a '%' within the last two characters, or a
                // non-hex digit, raises BAD_PARAM.
                int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
                int lo = hi < 0 ? -1 : Character.digit(s.charAt(i + 2), 16);
                if (lo < 0)
                    throw bad("Bad %-escape in " + s, MinorCodes.INS_BAD_SCHEME_SPECIFIC_PART);
                // The result is always a char from 0 to 255, so resolve's byte conversion of the
                // key loses nothing. For example, "%20" becomes a space.
                c = (char) (hi << 4 | lo);
                i += 2;
            }
            b.append(c);
        }
        return b.toString();
    }

    /**
     * rir: this ORB's initial reference. IIOP: a reference of the first address that takes a
     * connection, the last one unless an earlier one does.
     */
    public org.omg.CORBA.Object resolve(com.ibm.CORBA.iiop.ORB orb) {
        if (hosts.length == 0) {
            try {
                return orb.resolve_initial_references(key);
            } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
                throw bad("corbaloc:rir: unknown initial reference " + key, MinorCodes.INS_OTHER);
            }
        }
        byte[] k = new byte[key.length()];
        // This getBytes form keeps the low eight bits of each char, which turns each unescaped
        // octet back into one byte.
        key.getBytes(0, k.length, k, 0);
        // The loop needs no bound: the last address is never tested, so it always reaches the
        // return.
        for (int i = 0;; i++) {
            int[] v = versionAndPort[i];
            com.ibm.rmi.Profile p = new com.ibm.rmi.Profile(orb, (byte) v[0], (byte) v[1], hosts[i], v[2],
                    new com.ibm.CORBA.iiop.ObjectKey(k));
            try {
                // Only the addresses before the last are tried for a connection. A SystemException
                // there moves on to the next address, and the last address is used untried.
                if (i < hosts.length - 1)
                    orb.getTransportManager().getConnection(p);
            } catch (SystemException e) {
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.trace(8208L, this, "resolve", hosts[i] + ":" + v[2] + " " + e);
                continue;
            }
            // The reference is an IOR with an empty type id and the single chosen profile,
            // resolved through IorURL.
            return new IorURL(new com.ibm.rmi.IOR(orb, "", p), orb).resolve(orb);
        }
    }
}
