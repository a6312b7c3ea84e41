/*
 * Round-trips object graphs through this ORB's CDR streams: copy writes one value plus a trailing
 * sentinel long and reads them back under a chosen stream format. The nested classes cover plain
 * fields, putFields/readFields with validation, Externalizable, writeReplace/readResolve chains,
 * IDL custom and streamable values made by registered factories, and a boxed IDL struct. Further
 * tests copy graphs with Util.copyObjects and into a separate class loader. Each check asserts
 * that shared references and cycles come back as shared references and cycles.
 */
package com.ibm.rmi.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.CORBA.iiop.OrbTestSupport;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import org.junit.Test;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.DataInputStream;
import org.omg.CORBA.DataOutputStream;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.CustomValue;
import org.omg.CORBA.portable.StreamableValue;
import org.omg.CORBA.portable.ValueFactory;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

/**
 * Java objects by value, locally: written with write_value on an ORB's stream and read back with
 * read_value.
 */
public class ValueTest {

    /**
     * One ORB, started when the class loads, is shared by every test and by SHelper's typecode.
     */
    static org.omg.CORBA.ORB orb = OrbTestSupport.start(new String[0], null);

    /**
     * Filled by Fields.validateObject in callback order; customMarshalling clears it before each
     * copy.
     */
    static Vector log = new Vector();

    public static class Node implements Serializable {
        public String name;
        public Node next;
        public Object any;
        public int[] data;
        public long l;
    }

    /** Custom data through putFields/readFields, then a nested custom value as the last data. */
    static class Fields implements Serializable, ObjectInputValidation {
        int i;
        String s;
        Object o;
        Fields inner;

        /**
         * Writes the put fields first, then -i and inner as custom data; readObject must read them
         * back in this same order.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            ObjectOutputStream.PutField f = out.putFields();
            f.put("i", i);
            f.put("s", s);
            f.put("o", o);
            out.writeFields();
            out.writeInt(-i);
            out.writeObject(inner);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            ObjectInputStream.GetField f = in.readFields();
            // readFields must report the descriptor of the local Fields class.
            assertSame(java.io.ObjectStreamClass.lookup(Fields.class), f.getObjectStreamClass());
            i = f.get("i", 0);
            s = (String) f.get("s", "none");
            o = f.get("o", null);
            assertEquals(-i, in.readInt());
            inner = (Fields) in.readObject();
            // Registers with priority i; a higher priority runs first, so inner (i = 2) logs
            // before its outer object (i = 1).
            in.registerValidation(this, i);
        }

        public void validateObject() {
            log.add("valid " + i);
        }
    }

    /** Default fields and no custom data: format 2 sends a null value in its place. */
    static class Defaults implements Serializable {
        int n = 3;

        private void writeObject(ObjectOutputStream out) throws IOException {
            // Only default fields, so n = 3 must survive without any custom data following.
            out.defaultWriteObject();
        }
    }

    public static class Ext implements Externalizable {
        public String v;
        public Ext self;

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeUTF(v);
            // self may be the object being written, which must come back as a reference to the
            // copy itself, not a second copy.
            out.writeObject(self);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            v = in.readUTF();
            self = (Ext) in.readObject();
        }
    }

    static class Replaced implements Serializable {
        int n;

        /**
         * The Resolving written in its place turns into an Integer on reading, so a Replaced
         * arrives as Integer(n).
         */
        private Object writeReplace() {
            Resolving r = new Resolving();
            r.n = n;
            return r;
        }
    }

    static class Resolving implements Serializable {
        int n;

        private Object readResolve() {
            return new Integer(n);
        }
    }

    static class NotSerializableField implements Serializable {
        /**
         * Thread is not Serializable, so writing this object fails with BAD_PARAM.
         */
        Thread t = new Thread();
    }

    /** An IDL custom value, made by the factory registered for its id. */
    static class Pair implements CustomValue {
        int x;
        Serializable next;

        public void marshal(DataOutputStream out) {
            out.write_long(x);
            // With next pointing back at this Pair, the write must emit an indirection rather than
            // recurse.
            out.write_Value(next);
        }

        public void unmarshal(DataInputStream in) {
            x = in.read_long();
            next = in.read_Value();
        }

        public String[] _truncatable_ids() {
            return new String[] { "IDL:test/Pair:1.0" };
        }
    }

    /** An IDL value read with _read. */
    static class Point implements StreamableValue {
        int y;

        public void _write(org.omg.CORBA.portable.OutputStream out) {
            out.write_long(y);
        }

        public void _read(org.omg.CORBA.portable.InputStream in) {
            y = in.read_long();
        }

        public TypeCode _type() {
            return null;
        }

        public String[] _truncatable_ids() {
            return new String[] { "IDL:test/Point:1.0" };
        }
    }

    /** An IDL struct (an IDL entity): in an any it travels as a boxed value. */
    public static class S implements org.omg.CORBA.portable.IDLEntity {
        public int v;

        S(int v) {
            this.v = v;
        }
    }

    public static class SHelper {
        public static TypeCode type() {
            return orb.create_struct_tc("IDL:test/S:1.0", "S",
                    new StructMember[] { new StructMember("v", orb.get_primitive_tc(TCKind.tk_long), null) });
        }

        public static void write(org.omg.CORBA.portable.OutputStream out, S s) {
            // A negative v makes the write throw; idlValuesAndAbstractInterfaces expects MARSHAL
            // from this.
            if (s.v < 0)
                throw new IllegalArgumentException("negative");
            out.write_long(s.v);
        }

        public static S read(org.omg.CORBA.portable.InputStream in) {
            return new S(in.read_long());
        }
    }

    /** Format 3 is format 1 for a partner of the old nesting depths. */
    static Object copy(Serializable v, int format) {
        com.ibm.rmi.iiop.CDROutputStream out = (com.ibm.rmi.iiop.CDROutputStream) orb.create_output_stream();
        // The reader is given the same partner version as the writer, so both sides use the same
        // layout.
        short partner = (short) (format == 3 ? 4865 : 0);
        out.setPartnerVersion(partner, (short) 5);
        out.setStreamFormatVersion((byte) (format == 3 ? 1 : format));
        out.write_value(v);
        // The sentinel 77 after the value proves the reader consumed exactly the bytes the value
        // used.
        out.write_long(77);
        com.ibm.rmi.iiop.CDRInputStream in = (com.ibm.rmi.iiop.CDRInputStream) out.create_input_stream();
        in.setPartnerVersion(partner, (short) 5);
        Object r = in.read_value();
        assertEquals(77, in.read_long());
        return r;
    }

    @Test
    public void graphWithSharedReferencesAndCycles() {
        Node a = new Node(), b = new Node();
        a.name = "a";
        b.name = "b";
        a.next = b;
        b.next = a;
        a.data = new int[] { 1, 2 };
        b.any = a.data;
        a.any = "x";
        a.l = 5;
        // a and b form a cycle and b.any shares a.data, so the copy must keep both the cycle and
        // the shared array.
        Node c = (Node) copy(a, 1);
        assertEquals("a", c.name);
        assertEquals("b", c.next.name);
        assertSame(c, c.next.next);
        assertSame(c.data, c.next.any);
        assertArrayEquals(new int[] { 1, 2 }, c.data);
        assertEquals("x", c.any);
        assertEquals(5, c.l);

        Object[] arr = (Object[]) copy(new Object[] { "s", new Integer(3), a, a, null, new Node[] { b } }, 1);
        assertEquals("s", arr[0]);
        assertEquals(new Integer(3), arr[1]);
        assertSame(arr[2], arr[3]);
        // The Node[] holds b, whose next is a, so it must be the same copy as arr[2].
        assertSame(arr[2], ((Node[]) arr[5])[0].next);
        assertNull(arr[4]);
        Object[] big = new Object[32770]; // resumed past the index a short holds
        big[32769] = b;
        // Index 32769 is beyond 32767, the largest short.
        assertEquals("b", ((Node) ((Object[]) copy(big, 1))[32769]).name);
    }

    @Test
    public void customMarshalling() {
        // Runs once for each of formats 1, 2 and 3.
        for (int format = 1; format <= 3; format++) {
            Fields f = new Fields();
            f.i = 1;
            f.s = "one";
            f.inner = new Fields();
            f.inner.i = 2;
            log.clear();
            // The trailing "after" confirms reading resumed at the right place after both custom
            // values.
            Object[] arr = (Object[]) copy(new Object[] { f, new Defaults(), "after" }, format);
            Fields g = (Fields) arr[0];
            assertEquals(3, ((Defaults) arr[1]).n);
            assertEquals("after", arr[2]);
            assertEquals(1, g.i);
            assertEquals("one", g.s);
            assertNull(g.o);
            assertEquals(2, g.inner.i);
            assertNull(g.inner.s);
            assertNull(g.inner.inner);
            // Validations run only once the whole graph is read, inner one first.
            assertEquals("[valid 2, valid 1]", log.toString());
        }

        Ext e = new Ext();
        e.v = "ext";
        e.self = e;
        Ext x = (Ext) copy(e, 1);
        assertEquals("ext", x.v);
        assertSame(x, x.self);

        Replaced r = new Replaced();
        r.n = 9;
        Object[] arr = (Object[]) copy(new Object[] { r, r }, 1);
        assertEquals(new Integer(9), arr[0]);
        // Both slots held the same Replaced, so both must be the same Integer.
        assertSame(arr[0], arr[1]);

        try {
            copy(new NotSerializableField(), 1);
            fail();
        } catch (BAD_PARAM ex) {
            assertEquals(1330446342, ex.minor);
        }
    }

    /** IDL values through factories, IDL entities, boxes, classes, abstract interfaces. */
    @Test
    public void idlValuesAndAbstractInterfaces() {
        org.omg.CORBA_2_3.ORB orb23 = (org.omg.CORBA_2_3.ORB) orb;
        // Each factory fills a fresh instance through read_value(InputStream, Serializable), which
        // is how Pair.unmarshal and Point._read get called.
        orb23.register_value_factory("IDL:test/Pair:1.0", new ValueFactory() {
            public Serializable read_value(InputStream in) {
                return in.read_value(new Pair());
            }
        });
        orb23.register_value_factory("IDL:test/Point:1.0", new ValueFactory() {
            public Serializable read_value(InputStream in) {
                return in.read_value(new Point());
            }
        });
        Pair p = new Pair();
        p.x = 4;
        p.next = p;
        Point q = new Point();
        q.y = 6;
        Node n = new Node();
        for (int order = 0; order < 2; order++) {
            // The same writes and reads run once with the constructor's boolean false and once
            // true.
            OutputStream out = new com.ibm.rmi.iiop.CDROutputStream(orb, order == 1);
            // q appears twice, so arr[5] must be the same object as arr[1]; S travels as a boxed
            // value through SHelper.
            out.write_value(new Object[] { p, q, new S(8), String.class, Node[].class, q });
            out.write_abstract_interface(n);
            out.write_abstract_interface("str");
            // A string with a character beyond Latin-1, written and read with String.class as the
            // expected type.
            out.write_value("w\u20AC", String.class);
            InputStream in = (InputStream) out.create_input_stream();
            Object[] arr = (Object[]) in.read_value();
            Pair p2 = (Pair) arr[0];
            assertEquals(4, p2.x);
            assertSame(p2, p2.next);
            assertEquals(6, ((Point) arr[1]).y);
            assertSame(arr[1], arr[5]);
            assertEquals(8, ((S) arr[2]).v);
            assertSame(String.class, arr[3]);
            assertSame(Node[].class, arr[4]);
            assertTrue(in.read_abstract_interface() instanceof Node);
            assertEquals("str", in.read_abstract_interface());
            assertEquals("w\u20AC", in.read_value(String.class));
        }
        try { // what the helper throws stops the write
            ((OutputStream) orb.create_output_stream()).write_value(new S(-1));
            fail();
        } catch (MARSHAL e) {
            assertEquals(1229125801, e.minor);
        }
    }

    /** Copies of a graph by marshalling: in one ORB (Util.copyObjects) and into another loader. */
    @Test
    public void copies() throws Exception {
        Node a = new Node();
        a.next = a;
        a.name = "a";
        // a appears twice and points to itself; the copies must be a new object shared by both
        // slots with the cycle kept.
        Object[] c = javax.rmi.CORBA.Util.copyObjects(new Object[] { a, a }, orb);
        assertTrue(c[0] != a && c[0] == c[1] && ((Node) c[0]).next == c[0]);

        ClassLoader other = new java.net.URLClassLoader(new java.net.URL[] {
                Node.class.getProtectionDomain().getCodeSource().getLocation() }, Node.class.getClassLoader()) {
            protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Classes whose names start with Node's name are defined by this loader itself, so
                // the copy's Node is a distinct class; all others are delegated to the parent.
                if (!name.startsWith(Node.class.getName()))
                    return super.loadClass(name, resolve);
                Class cl = findLoadedClass(name);
                return cl != null ? cl : findClass(name);
            }
        };
        IntHolder original = new IntHolder();
        // The types array gives each argument's declared type, and the last array supplies an
        // existing IntHolder to receive the copied holder's value.
        c = com.ibm.CORBA.iiop.UtilDelegateImpl.copyObjectsByProxy(
                new Object[] { a, "s", new Integer(1), a, new IntHolder(5) }, (com.ibm.rmi.corba.ORB) orb, other,
                new Class[] { Object.class, String.class, int.class, Node.class, IntHolder.class },
                new Object[] { null, null, null, null, original });
        assertSame(other, c[0].getClass().getClassLoader());
        assertSame(c[0], c[3]);
        assertSame(c[0], c[0].getClass().getField("next").get(c[0]));
        assertEquals("a", c[0].getClass().getField("name").get(c[0]));
        assertEquals("s", c[1]);
        assertEquals(new Integer(1), c[2]);
        // The supplied holder itself comes back, with 5 copied into it.
        assertSame(original, c[4]);
        assertEquals(5, original.value);
    }
}
