/*
 * Checks that RepositoryId builds RMI repository ids whose hash code and SUID match what Java
 * serialization computes, and that the id cache parses those ids back into class names. Each
 * nested class differs from the others in one way (a declared SUID, a writeObject method,
 * Externalizable or Remote), so each assertion ties one part of an id to that difference. Two
 * helpers cut the SUID and the hash out of an id so they can be compared.
 */
package com.ibm.rmi.util;

import static com.ibm.rmi.util.RepositoryId.cache;
import static com.ibm.rmi.util.RepositoryId.createForAnyType;
import static com.ibm.rmi.util.RepositoryId.createForJavaType;
import static com.ibm.rmi.util.RepositoryId.createSequenceRepID;
import static com.ibm.rmi.util.RepositoryId.useFullValueDescription;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.junit.Test;
import org.omg.CORBA.BAD_PARAM;

/**
 * Repository ids of the Java-to-IDL mapping: hash codes and SUIDs as Java computes them.
 */
public class RepositoryIdTest {

    static {
        // Runs once when the test class is initialised, before any test calls RepositoryId.
        com.ibm.CORBA.iiop.OrbTestSupport.installationProperties();
    }

    static class Plain implements Serializable {
        int i;
        String s;
    }

    /**
     * Has the same fields as Plain but declares SUID 42, so its id keeps Plain's hash and ends in
     * 000000000000002A.
     */
    static class Declared implements Serializable {
        private static final long serialVersionUID = 42L;
        int i;
        String s;
    }

    /**
     * Differs from Plain only by having writeObject, and the assertions show that this alone
     * changes the hash.
     */
    static class Custom implements Serializable {
        int i;
        String s;

        private void writeObject(ObjectOutputStream out) {
        }
    }

    public static class Ext implements Externalizable {
        public void writeExternal(ObjectOutput out) {
        }

        public void readExternal(ObjectInput in) {
        }
    }

    interface Service extends java.rmi.Remote {
    }

    static class \u03a3 implements Serializable {
    }

    /**
     * Pads the uppercase hex SUID to 16 digits: 42 gives "2A", and substring(2) of the sixteen
     * zeros puts 14 zeros in front of it.
     */
    private static String suid(Class cl) {
        String hex = Long.toHexString(java.io.ObjectStreamClass.lookup(cl).getSerialVersionUID()).toUpperCase();
        return "0000000000000000".substring(hex.length()) + hex;
    }

    /**
     * Returns the 16 characters after the colon that ends the class name; starting the search at
     * index 4 skips the colon of "RMI:". For "RMI:java.lang.Integer:47693FFB4FE579F4:..." it
     * returns 47693FFB4FE579F4.
     */
    private static String hash(String id) {
        return id.substring(id.indexOf(':', 4) + 1, id.indexOf(':', 4) + 17);
    }

    @Test
    public void idsOfJavaTypes() {
        // ids published for JDK classes, hash code and SUID computed here
        assertEquals(RepositoryId.kClassDescValueRepID, createForJavaType(javax.rmi.CORBA.ClassDesc.class));
        assertEquals("RMI:java.util.Hashtable:86573568A211C011:13BB0F25214AE4B8",
                createForJavaType(java.util.Hashtable.class));
        assertEquals("RMI:java.lang.Integer:47693FFB4FE579F4:12E2A0A4F7818738", createForJavaType(Integer.class));

        // the SUID Java serialization computes or the class declares; the hash code follows the
        // serializable fields and writeObject
        String plain = createForJavaType(Plain.class);
        assertTrue(plain, plain.matches("RMI:com\\.ibm\\.rmi\\.util\\.RepositoryIdTest\\$Plain:[0-9A-F]{16}:"
                + suid(Plain.class)));
        String declared = createForJavaType(Declared.class);
        assertTrue(declared, hash(declared).equals(hash(plain)) && declared.endsWith(":000000000000002A"));
        assertFalse(hash(plain).equals(hash(createForJavaType(Custom.class))));

        // A remote interface gets a zero hash and no SUID part, and an Externalizable class gets
        // hash 1 followed by its SUID.
        assertEquals("RMI:com.ibm.rmi.util.RepositoryIdTest$Service:0000000000000000",
                createForJavaType(Service.class));
        assertEquals("RMI:com.ibm.rmi.util.RepositoryIdTest$Ext:0000000000000001:" + suid(Ext.class),
                createForJavaType(Ext.class));
        assertEquals("RMI:[Ljava.lang.String;:071DA8BE7F971128:" + suid(String[].class),
                createSequenceRepID(String[].class, false));
        // As these expected ids show, passing true leaves the SUID off, and the non-ASCII class
        // name is written with a \U escape.
        assertEquals("RMI:[I:071DA8BE7F971128", createSequenceRepID(int[].class, true));
        assertEquals("RMI:com.ibm.rmi.util.RepositoryIdTest$\\U03A3:071DA8BE7F971128",
                createForJavaType(\u03a3.class, true));

        // String and Class map to fixed ids, and an IDL type gets its IDL id from createForAnyType
        // but an RMI id from createForJavaType.
        assertEquals("IDL:omg.org/CORBA/WStringValue:1.0", createForJavaType(String.class));
        assertEquals(RepositoryId.kClassDescValueRepID, createForJavaType(Class.class));
        assertEquals("IDL:omg.org/CosNaming/NameComponent:1.0",
                createForAnyType(org.omg.CosNaming.NameComponent.class));
        assertTrue(createForJavaType(org.omg.CosNaming.NameComponent.class).startsWith("RMI:"));
        assertEquals("IDL:omg.org/CORBA/Object:1.0", createForAnyType(org.omg.CORBA.Object.class));
    }

    @Test
    public void idsTakenApart() {
        // getId undoes the escaping, so the id of the Σ class parses back to its real class name.
        assertEquals(\u03a3.class.getName(), cache.getId(createForJavaType(\u03a3.class)).getClassName());
        assertTrue(cache.getId(createSequenceRepID(String[].class, false)).isSequence());
        assertEquals("[Ljava.lang.String;", cache.getId(createSequenceRepID(String[].class, false)).getClassName());
        assertEquals("java.lang.String", cache.getId("IDL:omg.org/CORBA/WStringValue:1.0").getClassName());
        assertEquals("org.omg.CosNaming.NameComponent",
                cache.getId("IDL:omg.org/CosNaming/NameComponent:1.0").getClassName());

        // the sender's description is needed where its class differs in structure or SUID
        String plain = createForJavaType(Plain.class);
        // Returns false for Plain's own id, with or without the SUID, and true for an id with
        // another SUID or with Custom's hash under Plain's name.
        assertFalse(useFullValueDescription(Plain.class, plain, false));
        assertFalse(useFullValueDescription(Plain.class, createForJavaType(Plain.class, true), true));
        String otherSUID = plain.substring(0, plain.lastIndexOf(':')) + ":0000000000000001";
        assertTrue(useFullValueDescription(Plain.class, otherSUID, false));
        String custom = createForJavaType(Custom.class);
        assertTrue(useFullValueDescription(Plain.class, custom.replace("Custom", "Plain"), false));

        // An RMI id with no hash code is rejected with BAD_PARAM carrying this minor code.
        try {
            cache.getId("RMI:no.hash");
            fail();
        } catch (BAD_PARAM e) {
            assertEquals(1229124137, e.minor);
        }
    }
}
