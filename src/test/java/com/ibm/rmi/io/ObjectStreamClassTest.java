/*
 * Checks the descriptors ObjectStreamClass.lookup builds: the order and wire kind of Sample's
 * fields, which serialization hooks each class gets, one cached descriptor per class, and how
 * writeReplace and readResolve pass down a class hierarchy.
 */
package com.ibm.rmi.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.junit.Test;

/**
 * Class descriptors: fields in the order RMI-IIOP sends them, how each type travels, and the
 * serialization methods found.
 */
public class ObjectStreamClassTest {

    /**
     * Gives Sample a package-private writeReplace but no writeObject, so this descriptor is not
     * custom.
     */
    static class Base implements Serializable {
        Object writeReplace() {
            return "replaced";
        }
    }

    static class Sample extends Base {
        static int notSent;
        transient int notSentEither;
        int b;
        String a;
        long c;
        Object d;
        boolean e;
        java.rmi.Remote r;
        Runnable q;
        Cloneable m;
        int[] arr;

        private void writeObject(ObjectOutputStream s) {
        }

        private void readObject(ObjectInputStream s) {
        }
    }

    /**
     * Its private readResolve must not reach Sub, which declares nothing of its own.
     */
    static class Resolving implements Serializable {
        private Object readResolve() {
            return "resolved";
        }
    }

    static class Sub extends Resolving {
    }

    @Test
    public void fieldsAndMethods() {
        ObjectStreamClass osc = ObjectStreamClass.lookup(Sample.class);
        StringBuffer fields = new StringBuffer();
        ObjectStreamField[] f = osc.getFieldsNoCopy();
        for (int i = 0; i < f.length; i++) {
            ObjectStreamClass type = f[i].getObjectStreamClass();
            // Static and transient fields never appear; each reference field is tagged with the
            // first kind its type reports, tried as value, any, remote, then abstract.
            fields.append(f[i].getName()).append(f[i].isPrimitive() ? "" : type.isValueType() ? "=value"
                    : type.isAny() ? "=any" : type.isRemoteInterface() ? "=remote" : type.isAbstractInterface()
                    ? "=abstract" : "=?").append(' ');
        }
        // Primitives come first by name (b, c, e), then references by name; String and int[] are
        // values, Object and Runnable anys, Cloneable abstract.
        assertEquals("b c e a=value arr=value d=any m=abstract q=any r=remote ", fields.toString());

        assertTrue(osc.hasWriteObject() && osc.readObjectMethod != null && osc.isCustomIDL());
        assertSame(osc, ObjectStreamClass.lookup(Sample.class));
        assertSame(ObjectStreamClass.lookup(Base.class), osc.getSuperclass());
        assertFalse(osc.getSuperclass().isCustomIDL());
        // Base's superclass descriptor is Object's, which is not serializable.
        assertFalse(osc.getSuperclass().getSuperclass().isSerializable());

        // writeReplace is inherited within the package; a private readResolve is not
        assertEquals("replaced", osc.writeReplace(new Sample()));
        Resolving r = new Resolving();
        assertEquals("resolved", ObjectStreamClass.lookup(Resolving.class).readResolve(r));
        Sub s = new Sub();
        // With no resolver inherited, readResolve returns its argument unchanged.
        assertSame(s, ObjectStreamClass.lookup(Sub.class).readResolve(s));
        assertNull(ObjectStreamClass.lookup(Sub.class).readObjectMethod);
    }
}
