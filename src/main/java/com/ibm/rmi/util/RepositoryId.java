package com.ibm.rmi.util;

import com.ibm.rmi.io.ObjectStreamClass;
import com.ibm.rmi.io.ObjectStreamField;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;

/**
 * RMI: and IDL: repository ids of Java types (Java-to-IDL mapping), and an id taken apart.
 * An RMI id is "RMI:<class name>:<hash code>[:<serialVersionUID>]"; characters above ISO Latin 1
 * are written as \Uxxxx, and the SUID follows only where it differs from the hash code. Partners
 * older than that form (oldSUID) get the id without the SUID.
 */
public class RepositoryId {

    public static final RepositoryIdCache cache = new RepositoryIdCache();

    public static final String kClassDescValueRepID = "RMI:javax.rmi.CORBA.ClassDesc:2BABDA04587ADCCC:CFBF02CF5294176B";

    public static final int kPreComputed_StandardRMIChunked = 0x7fffff0a;

    public static final int kPreComputed_CodeBaseRMIChunked = 0x7fffff0b;

    public static final int kPreComputed_StandardRMIChunked_NoRep = 0x7fffff08;

    public static final int kPreComputed_CodeBaseRMIChunked_NoRep = 0x7fffff09;

    public static final int kPreComputed_StandardRMIUnchunked = 0x7fffff02;

    public static final int kPreComputed_CodeBaseRMIUnchunked = 0x7fffff03;

    private static final String kWStringValueRepID = "IDL:omg.org/CORBA/WStringValue:1.0";

    private static final Hashtable ids = new Hashtable();        // Class -> id
    private static final Hashtable idlIds = new Hashtable();     // IDL type's Class -> its IDL id
    private static final Hashtable hashCodes = new Hashtable();  // Class -> Long
    private static final Hashtable byteArrays = new Hashtable(); // id -> its bytes on the wire

    private final String id;
    private String className;
    private long hash;
    private long suid;

    /**
     * Takes an id apart; an id of no known form raises BAD_PARAM.
     */
    RepositoryId(String id) {
        this.id = id;
        try {
            if (id.startsWith("RMI:")) {
                // "RMI:Foo:<16 hex>:<16 hex>" gives end = 7, the hash at 8 and the SUID at 25.
                // Without a SUID the length is end + 17 = 24, and suid stays equal to hash.
                int end = id.indexOf(':', 4);
                className = unescape(id.substring(4, end));
                // Short or non-hex parts throw runtime exceptions, which become BAD_PARAM below.
                hash = suid = parseHex(id, end + 1);
                if (id.length() > end + 17)
                    suid = parseHex(id, end + 18);
            } else if (id.equals(kWStringValueRepID)) {
                className = "java.lang.String";
            } else if (id.startsWith("IDL:")) {
                // "IDL:omg.org/CORBA/Any:1.0" gives "org.omg.CORBA.Any"; the version is dropped,
                // and hash and suid stay 0.
                String name = id.substring(4, id.lastIndexOf(':'));
                if (name.startsWith("omg.org/"))
                    name = "org/omg/" + name.substring(8);
                className = name.replace('/', '.');
            } else
                throw new IllegalArgumentException(id);
        } catch (RuntimeException e) {
            throw new BAD_PARAM("Bad repository id " + id, MinorCodes.BAD_REPOSITORY_ID, CompletionStatus.COMPLETED_MAYBE);
        }
    }

    public static String createForJavaType(Class cl) {
        return createForJavaType(cl, false);
    }

    public static String createForJavaType(Class cl, boolean oldSUID) {
        // Only the full id is cached; the oldSUID trim is redone on each call.
        String id = (String) ids.get(cl);
        if (id == null) {
            if (cl == String.class)
                id = kWStringValueRepID;
            else if (cl == Class.class)
                id = kClassDescValueRepID;
            else {
                long hash = getHashCode(cl);
                long suid = getSerialVersionUID(cl);
                // The SUID part is left out when it equals the hash, so the parser then reads suid
                // = hash.
                id = "RMI:" + escape(cl.getName()) + ":" + toHex(hash) + (suid == hash ? "" : ":" + toHex(suid));
            }
            ids.put(cl, id);
        }
        if (oldSUID && id.startsWith("RMI:")) {
            // end is the index just past the hash: "RMI:Foo:" plus 16 digits is cut back to 24
            // characters.
            int end = id.indexOf(':', 4) + 17;
            if (id.length() > end)
                id = id.substring(0, end);
        }
        return id;
    }

    /**
     * The id of a Java array sent as a value: "RMI:" and the array class's name, hash and SUID.
     */
    public static String createSequenceRepID(Class cl, boolean oldSUID) {
        return createForJavaType(cl, oldSUID);
    }

    /**
     * IDL types (IDLEntity, CORBA objects) get their IDL id, from their Helper where there is one;
     * all other types their RMI id.
     */
    public static String createForAnyType(Class cl) {
        // Arrays always get RMI ids, even arrays of IDL types.
        if (cl.isArray() || !org.omg.CORBA.portable.IDLEntity.class.isAssignableFrom(cl)
                && !org.omg.CORBA.Object.class.isAssignableFrom(cl))
            return createForJavaType(cl, false);
        String id = (String) idlIds.get(cl);
        if (id == null) {
            try {
                // Calls the Helper's static id(); any failure, or an empty result, falls back to
                // the name.
                id = (String) Utility.loadClassForClass(cl.getName() + "Helper", null, cl.getClassLoader(), cl,
                        cl.getClassLoader()).getMethod("id", new Class[0]).invoke(null, new Object[0]);
            } catch (Exception e) {
                // no Helper: the id follows from the name
            }
            if (id == null || id.length() == 0) {
                String name = cl.getName().replace('.', '/');
                // org.omg.CORBA.Any gives "IDL:omg.org/CORBA/Any:1.0"; com.x.Foo gives
                // "IDL:com/x/Foo:1.0".
                id = "IDL:" + (name.startsWith("org/omg/") ? "omg.org/" + name.substring(8) : name) + ":1.0";
            }
            idlIds.put(cl, id);
        }
        return id;
    }

    public static byte[] getByteArray(String id) {
        return (byte[]) byteArrays.get(id);
    }

    public static void setByteArray(String id, byte[] bytes) {
        byteArrays.put(id, bytes);
    }

    /**
     * Whether a value sent with this id must be read with the sender's full value description:
     * its class's structure (hash code) differs from the local class, or its SUID does. Ids of
     * partners without the SUID are judged by the hash code alone.
     */
    public static boolean useFullValueDescription(Class cl, String id, boolean oldSUID) {
        // A malformed id throws BAD_PARAM here.
        RepositoryId rid = cache.getId(id);
        // && binds first: the hash differs, or (partner sends SUIDs and the SUID differs).
        return rid.hash != getHashCode(cl) || !oldSUID && rid.suid != getSerialVersionUID(cl);
    }

    public boolean isSequence() {
        // Array class names start with "[".
        return id.startsWith("RMI:[");
    }

    /**
     * The name Class.forName takes ("[L...;" for arrays).
     */
    public String getClassName() {
        return className;
    }

    public String toString() {
        return id;
    }

    private static long getSerialVersionUID(Class cl) {
        java.io.ObjectStreamClass desc = java.io.ObjectStreamClass.lookup(cl);
        // Classes that are not Serializable have no descriptor and get 0.
        return desc == null ? 0 : desc.getSerialVersionUID();
    }

    /**
     * The spec's hash code: 0 for interfaces and classes that are not serializable, 1 for
     * Externalizable ones, else the first 8 bytes (least significant first) of the SHA-1 of the
     * superclass's hash code, 2 or 1 for having writeObject or not, and the name and descriptor of
     * each serializable field sorted by name.
     */
    private static long getHashCode(Class cl) {
        Long known = (Long) hashCodes.get(cl);
        if (known != null)
            return known.longValue();
        ObjectStreamClass osc = ObjectStreamClass.lookup(cl);
        long hash = 0;
        // Interfaces are checked first and always get 0.
        if (cl.isInterface() || !osc.isSerializable())
            hash = 0;
        else if (osc.isExternalizable())
            hash = 1;
        else {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                DataOutputStream data = new DataOutputStream(new DigestOutputStream(new ByteArrayOutputStream(), md));
                if (cl.getSuperclass() != null)
                    data.writeLong(getHashCode(cl.getSuperclass()));
                data.writeInt(osc.hasWriteObject() ? 2 : 1);
                // Sorted on a copy, so the descriptor's own field order is not changed.
                ObjectStreamField[] fields = (ObjectStreamField[]) osc.getFieldsNoCopy().clone();
                Arrays.sort(fields, new Comparator() {
                    public int compare(Object a, Object b) {
                        return ((ObjectStreamField) a).getName().compareTo(((ObjectStreamField) b).getName());
                    }
                });
                for (int i = 0; i < fields.length; i++) {
                    data.writeUTF(fields[i].getName());
                    // The descriptor is taken from an array class name: int gives "[I", then "I";
                    // String gives "Ljava/lang/String;".
                    data.writeUTF(Array.newInstance(fields[i].getType(), 0).getClass().getName().substring(1)
                            .replace('.', '/'));
                }
                data.flush();
                byte[] digest = md.digest();
                // Digest byte 0 ends up lowest: bytes 01 02 … 08 give 0x0807060504030201.
                for (int i = 7; i >= 0; i--)
                    hash = (hash << 8) | (digest[i] & 0xFF);
            } catch (Exception e) {
                throw new InternalError(e.toString());
            }
        }
        hashCodes.put(cl, new Long(hash));
        return hash;
    }

    private static String toHex(long value) {
        String s = Long.toHexString(value).toUpperCase();
        // Pads to 16 digits: 0x2BAB gives "0000000000002BAB"; negative values already have 16.
        return "0000000000000000".substring(s.length()) + s;
    }

    private static long parseHex(String s, int at) {
        // Parsed as two 8-digit halves, since Long.parseLong rejects 16-digit values above
        // 7FFFFFFFFFFFFFFF, as in "CFBF02CF5294176B".
        return (Long.parseLong(s.substring(at, at + 8), 16) << 32) | Long.parseLong(s.substring(at + 8, at + 16), 16);
    }

    private static String escape(String name) {
        StringBuffer buf = new StringBuffer(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // char 0x4E2D is written as \U4E2D; chars up to 0xFF pass unchanged.
            if (c > 0xFF) {
                String hex = Integer.toHexString(c).toUpperCase();
                buf.append("\\U").append("0000".substring(hex.length())).append(hex);
            } else
                buf.append(c);
        }
        return buf.toString();
    }

    private static String unescape(String name) {
        int i = name.indexOf("\\U");
        // Each \U takes exactly 4 hex digits; the rest of the name is unescaped recursively.
        return i < 0 ? name : name.substring(0, i) + (char) Integer.parseInt(name.substring(i + 2, i + 6), 16)
                + unescape(name.substring(i + 6));
    }
}
