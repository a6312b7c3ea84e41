/*
 * Tests TypeCodes and Anys. The first test goes through a started ORB's factory methods and
 * streams. The other tests build TypeCodeImpl and AnyImpl with a null ORB and cover these cases:
 * equal against equivalent, compact TypeCodes, BadKind and Bounds errors, recursive TypeCodes and
 * indirections in CDR streams, null encodings that depend on the partner version, marshalling an
 * Any that holds a composite value, and extraction errors. The static helpers build the TypeCodes
 * the tests share. call invokes a TypeCode method by reflection, so that one loop can try many
 * methods.
 */
package com.ibm.rmi.corba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.CORBA.iiop.OrbTestSupport;
import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;

/**
 * TypeCodes and Anys from an ORB's factory; then the rules on TypeCodes and Anys made as the
 * factory makes them (a null ORB).
 */
public class TypeCodeAnyTest {

    private static TypeCode prim(int kind) {
        return TypeCodeImpl.get_primitive_tc(kind);
    }

    /**
     * names and types must be the same length, since member i takes names[i] and types[i].
     */
    private static TypeCode struct(String id, String name, String[] names, TypeCode[] types) {
        StructMember[] m = new StructMember[names.length];
        for (int i = 0; i < m.length; i++) m[i] = new StructMember(names[i], types[i], null);
        return new TypeCodeImpl(null, TCKind._tk_struct, id, name, m);
    }

    private static TypeCode seq(TypeCode element) {
        return new TypeCodeImpl(null, TCKind._tk_sequence, 0, element);
    }

    /** union U switch (long) { case 1: string s; default: double d; } */
    private static TypeCode union() {
        // Case 1 is labelled with a long. Member d's label is an octet 0, the CORBA marker for the
        // default member, so default_index() is 1 (checked in the ORB test).
        Any one = new AnyImpl(null);
        one.insert_long(1);
        Any dflt = new AnyImpl(null);
        dflt.insert_octet((byte) 0);
        return new TypeCodeImpl(null, TCKind._tk_union, "IDL:U:1.0", "U", prim(TCKind._tk_long),
            new UnionMember[] { new UnionMember("s", one, prim(TCKind._tk_string), null),
                                new UnionMember("d", dflt, prim(TCKind._tk_double), null) });
    }

    private static CDRInputStream roundTrip(TypeCode tc, boolean little) {
        CDROutputStream out = new CDROutputStream(null, little);
        // The TypeCode is written twice so a test can check that the second read yields a new,
        // whole TypeCode rather than an indirection to the first one. little chooses the byte
        // order.
        out.write_TypeCode(tc);
        out.write_TypeCode(tc);
        return (CDRInputStream) out.create_input_stream();
    }

    @Test
    public void j14TypeCodesAndAnys() throws Exception {
        org.omg.CORBA.ORB orb = OrbTestSupport.start(new String[0], new java.util.Properties());
        try {
            Any one = orb.create_any();
            one.insert_long(1);
            Any dflt = orb.create_any();
            dflt.insert_octet((byte) 0);
            TypeCode union = orb.create_union_tc("IDL:U:1.0", "U", orb.get_primitive_tc(TCKind.tk_long),
                new UnionMember[] { new UnionMember("s", one, orb.create_string_tc(0), null),
                                    new UnionMember("d", dflt, orb.get_primitive_tc(TCKind.tk_double), null) });
            // Members are indexed from 0, so member_name(1) is "d", the second of the 2 members.
            assertEquals("IDL:U:1.0 U 2 d", union.id() + " " + union.name() + " " + union.member_count()
                + " " + union.member_name(1));
            assertEquals(1, union.member_label(0).extract_long());
            assertEquals(1, union.default_index());
            TypeCode value = orb.create_value_tc("IDL:V:1.0", "V", (short) 0, null, new ValueMember[] {
                new ValueMember("x", null, null, null, orb.get_primitive_tc(TCKind.tk_short), null, (short) 1) });
            assertEquals(1, value.member_visibility(0));
            // The value TypeCode was given a null concrete base, and it reports a TypeCode of kind
            // tk_null.
            assertEquals(TCKind.tk_null, value.concrete_base_type().kind());
            TypeCode fixed = orb.create_fixed_tc((short) 5, (short) 2);
            // Packs both values into one number: 5 digits * 10 + scale 2 = 52.
            assertEquals(52, fixed.fixed_digits() * 10 + fixed.fixed_scale());
            TypeCode array = orb.create_array_tc(3, orb.create_enum_tc("IDL:E:1.0", "E", new String[] { "A" }));
            assertEquals(TCKind.tk_enum, array.content_type().kind());
            TypeCode[] all = { union, value, fixed, array, orb.create_interface_tc("IDL:I:1.0", "I"),
                orb.create_wstring_tc(9), orb.create_native_tc("IDL:N:1.0", "N"),
                orb.create_abstract_interface_tc("IDL:AI:1.0", "AI"),
                orb.create_exception_tc("IDL:X:1.0", "X", new StructMember[0]),
                orb.create_value_box_tc("IDL:B:1.0", "B", orb.create_alias_tc("IDL:L:1.0", "L", array)) };
            // Each TypeCode is written to an ORB stream and read back, and must be equal to the
            // original.
            for (int i = 0; i < all.length; i++) {
                org.omg.CORBA.portable.OutputStream out = orb.create_output_stream();
                out.write_TypeCode(all[i]);
                assertTrue(all[i].kind() + " read back", out.create_input_stream().read_TypeCode().equal(all[i]));
            }
            // an Any holds and returns each type
            Any a = orb.create_any();
            // -1L is the unsigned value with all bits set, and it comes back with the same bits.
            a.insert_ulonglong(-1L);
            assertEquals(-1L, a.extract_ulonglong());
            a.insert_wchar('\u20AC');
            assertEquals('\u20AC', a.extract_wchar());
            a.insert_float(1.5f);
            assertEquals(1.5f, a.extract_float(), 0);
            a.insert_TypeCode(union);
            // The Any returns the very TypeCode object that was inserted, not a copy.
            assertSame(union, a.extract_TypeCode());
            a.insert_string("s");
            Any b = orb.create_any();
            b.insert_any(a);
            assertEquals("s", b.extract_any().extract_string());
            b.insert_Streamable(new org.omg.CORBA.IntHolder(42));    // its _type() asks ORB.init()
            assertEquals(42, ((org.omg.CORBA.IntHolder) b.extract_Streamable()).value);
            // The inserted holder's data can be read as a long from the Any's stream and extracted
            // as a long, both giving 42.
            assertEquals(42, b.create_input_stream().read_long());
            assertEquals(42, b.extract_long());
            try {
                org.omg.CORBA.ORB.init().string_to_object("IOR:");   // the singleton only makes TypeCodes and Anys
                fail();
            } catch (org.omg.CORBA.NO_IMPLEMENT x) {
            }
        } finally {
            orb.destroy();
        }
    }

    @Test
    public void equalAgainstEquivalent() {
        // s1 and renamed share this sequence object, while s2 gets its own; equal still holds
        // between s1 and s2, so equality is by content.
        TypeCode longs = seq(prim(TCKind._tk_long));
        TypeCode s1 = struct("IDL:S:1.0", "S", new String[] { "a" }, new TypeCode[] { longs });
        TypeCode s2 = struct("IDL:S:1.0", "S", new String[] { "a" }, new TypeCode[] { seq(prim(TCKind._tk_long)) });
        TypeCode renamed = struct("IDL:S:1.0", "Other", new String[] { "b" }, new TypeCode[] { longs });
        TypeCode noId = struct("", "S", new String[] { "a" }, new TypeCode[] { longs });
        TypeCode noIdRenamed = struct("", "T", new String[] { "z" }, new TypeCode[] { longs });
        TypeCode alias = new TypeCodeImpl(null, TCKind._tk_alias, "IDL:A:1.0", "A", s1);
        TypeCode noIdShort = struct("", "S", new String[] { "a" }, new TypeCode[] { seq(prim(TCKind._tk_short)) });
        assertTrue(s1.equal(s2) && s1.equivalent(s2));
        // equal also compares the struct name and member names, so "Other"/"b" differs from
        // "S"/"a". equivalent, checked next, accepts them because the ids match.
        assertFalse(s1.equal(renamed));
        assertTrue(s1.equivalent(renamed));
        assertFalse(noId.equal(noIdRenamed));
        // With empty ids, equivalent falls back to structure and ignores the names. noIdShort
        // fails below because its member sequence holds shorts, not longs.
        assertTrue(noId.equivalent(noIdRenamed));
        assertFalse(noId.equivalent(noIdShort));
        assertFalse(alias.equal(s1));
        // equivalent looks through the alias from either side, while equal does not.
        assertTrue(alias.equivalent(s1) && s1.equivalent(alias));
        assertFalse(seq(prim(TCKind._tk_long)).equal(new TypeCodeImpl(null, TCKind._tk_sequence, 5, prim(TCKind._tk_long))));
    }

    @Test
    public void compactTypeCodeKeepsIdsAndRecursion() throws Exception {
        TypeCode node = struct("IDL:Node:1.0", "Node", new String[] { "v", "kids" },
            new TypeCode[] { prim(TCKind._tk_long), new TypeCodeImpl(null, TCKind._tk_sequence, 0, 1) });
        TypeCode c = node.get_compact_typecode();
        assertEquals("IDL:Node:1.0 Node kids", node.id() + " " + node.name() + " " + node.member_name(1));
        // The compact form keeps the repository id but empties the type name and member names.
        assertEquals("IDL:Node:1.0||", c.id() + "|" + c.name() + "|" + c.member_name(1));
        // Compaction keeps the recursion: the sequence's content type is the compact TypeCode
        // itself.
        assertSame(c, c.member_type(1).content_type());
        assertTrue(c.equivalent(node) && !c.equal(node));
    }

    @Test
    public void badKindAndBounds() throws Exception {
        TypeCode s = struct("IDL:S:1.0", "S", new String[] { "a" }, new TypeCode[] { prim(TCKind._tk_long) });
        TypeCode e = new TypeCodeImpl(null, TCKind._tk_enum, "IDL:E:1.0", "E", new String[] { "A" });
        // Each pair is a TypeCode and a method that its kind does not support, so each call must
        // raise BadKind. The index 0 passed to call is in range, so Bounds cannot be the cause.
        Object[][] bad = { { prim(TCKind._tk_long), "id" }, { s, "length" }, { s, "content_type" },
            { s, "discriminator_type" }, { e, "member_type" }, { s, "member_label" },
            { s, "fixed_digits" }, { s, "type_modifier" }, { prim(TCKind._tk_string), "member_count" } };
        for (int i = 0; i < bad.length; i++) {
            try {
                call((TypeCode) bad[i][0], (String) bad[i][1], 0);
                fail(bad[i][1] + " on " + bad[i][0]);
            } catch (BadKind x) {
            }
        }
        // s has one member, so index 1 is out of range for both methods and raises Bounds.
        String[] indexed = { "member_name", "member_type" };
        for (int i = 0; i < indexed.length; i++) {
            try {
                call(s, indexed[i], 1);
                fail(indexed[i]);
            } catch (Bounds x) {
            }
        }
        try {
            // A struct is not a primitive kind, so get_primitive_tc refuses it with BAD_OPERATION.
            TypeCodeImpl.get_primitive_tc(TCKind._tk_struct);
            fail();
        } catch (BAD_OPERATION x) {
            assertEquals(1229123991, x.minor);
        }
    }

    private static void call(TypeCode tc, String method, int index) throws Exception {
        try {
            // Methods named member_* take an int index, except member_count, which takes none.
            if (method.startsWith("member_") && !method.equals("member_count"))
                TypeCode.class.getMethod(method, new Class[] { int.class }).invoke(tc, new Object[] { new Integer(index) });
            else
                TypeCode.class.getMethod(method, new Class[0]).invoke(tc, new Object[0]);
        } catch (java.lang.reflect.InvocationTargetException x) {
            // Reflection wraps the method's exception, so it is unwrapped here for the callers'
            // catch blocks, which expect BadKind or Bounds.
            throw (Exception) x.getTargetException();
        }
    }

    @Test
    public void recursiveTypeCodesWrittenAndReadBack() throws Exception {
        // struct Node { long v; sequence<Node> kids; }, both ways the ORB offers
        TypeCode bySequence = struct("IDL:Node:1.0", "Node", new String[] { "v", "kids" },
            new TypeCode[] { prim(TCKind._tk_long), new TypeCodeImpl(null, TCKind._tk_sequence, 0, 1) });
        TypeCode byId = struct("IDL:Node:1.0", "Node", new String[] { "v", "kids" },
            new TypeCode[] { prim(TCKind._tk_long), seq(new TypeCodeImpl(null, "IDL:Node:1.0")) });
        assertSame(bySequence.id(), bySequence.member_type(1).content_type().id());
        assertTrue(bySequence.equal(byId));
        CDRInputStream in = roundTrip(bySequence, true);
        TypeCode back = in.read_TypeCode();
        // After the read, the recursive member points back at the struct object that was read.
        assertSame(back, back.member_type(1).content_type());
        assertTrue(back.equal(byId));
        TypeCode again = in.read_TypeCode();                 // a second TypeCode is whole again
        assertTrue(again != back && again == again.member_type(1).content_type());
        // a repeated id inside one TypeCode is written once and read back as the same TypeCode
        TypeCode pair = struct("IDL:P:1.0", "P", new String[] { "a", "b" }, new TypeCode[] { byId, byId });
        back = roundTrip(pair, false).read_TypeCode();
        assertSame(back.member_type(0), back.member_type(1));
        try {
            // Offset 2 climbs past any enclosing TypeCode, since this sequence has none, so
            // writing it raises BAD_TYPECODE.
            new CDROutputStream((org.omg.CORBA.ORB) null).write_TypeCode(new TypeCodeImpl(null, TCKind._tk_sequence, 0, 2));
            fail();
        } catch (org.omg.CORBA.BAD_TYPECODE x) {
            assertEquals(1229124228, x.minor);
        }
    }

    @Test
    public void optimisedAndOldNullForms() throws Exception {
        // a partner of ORB 1.3.1 reads the optimised form: the second null and the String
        // TypeCodes become indirections to the first
        CDROutputStream out = new CDROutputStream((org.omg.CORBA.ORB) null);
        out.setPartnerVersion((short) 4880, (short) 5);
        out.writeAnyOpt(null);
        out.writeAnyOpt(null);
        TypeCode pair = struct("IDL:P:1.0", "P", new String[] { "a" }, new TypeCode[] { CDROutputStream.boxStringTC });
        out.write_TypeCode(CDROutputStream.boxStringTC);
        out.write_TypeCode(pair);
        CDRInputStream in = (CDRInputStream) out.create_input_stream();
        TypeCode nullTc = in.read_TypeCode();
        assertEquals(TCKind.tk_abstract_interface, nullTc.kind());
        assertFalse(in.read_boolean());
        assertEquals(0, in.read_long());
        // The second null's TypeCode comes back as the same object as the first, showing it was
        // written as an indirection.
        assertSame(nullTc, in.read_TypeCode());
        // Skips the second null's boolean and long so that the next read is the box TypeCode.
        in.read_boolean();
        in.read_long();
        TypeCode box = in.read_TypeCode();
        assertTrue(box.equal(CDROutputStream.boxStringTC));
        // The struct's member was written as an indirection to the box TypeCode written just
        // before it.
        assertSame(box, in.read_TypeCode().member_type(0));
        // an ORB 1.1 partner gets the old null: a ValueBase TypeCode and a null value
        out = new CDROutputStream((org.omg.CORBA.ORB) null);
        out.setPartnerVersion((short) 11, (short) 0);
        out.writeAnyOpt(null);
        in = (CDRInputStream) out.create_input_stream();
        // The old form is a ValueBase TypeCode followed by a long 0 and nothing else, as the
        // available() check confirms.
        assertEquals("IDL:omg.org/CORBA/ValueBase:1.0", in.read_TypeCode().id());
        assertEquals(0, in.read_long());
        assertEquals(0, in.available());
    }

    @Test
    public void anyOfStructOfSequencesAndNestedAny() throws Exception {
        TypeCode union = union();
        // The members are n: sequence<long>, w: sequence<wstring>, a: any, u: the union, and o:
        // sequence<octet>. The writes below must follow this order exactly for read_value to parse
        // them.
        TypeCode tc = struct("IDL:S:1.0", "S", new String[] { "n", "w", "a", "u", "o" },
            new TypeCode[] { seq(prim(TCKind._tk_long)), seq(prim(TCKind._tk_wstring)),
                             prim(TCKind._tk_any), union, seq(prim(TCKind._tk_octet)) });
        Any inner = new AnyImpl(null);
        inner.insert_wstring("inner \u20AC");
        Any any = new AnyImpl(null);
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        // Each sequence is written as its length and then its elements: 2 longs (-5, 6), 1 wstring
        // ("w"), and later 2 octets (9, 8).
        out.write_long(2);
        out.write_long(-5);
        out.write_long(6);
        out.write_long(1);
        out.write_wstring("w");
        out.write_any(inner);
        out.write_long(1);                               // union: case 1, the string
        out.write_string("u");
        out.write_long(2);
        out.write_octet_array(new byte[] { 9, 8 }, 0, 2);
        // Parses the raw stream according to tc and stores the value in any.
        any.read_value(out.create_input_stream(), tc);
        // Checks both byte orders: 0 gives big-endian, 1 gives little-endian.
        for (int little = 0; little < 2; little++) {
            CDROutputStream cdr = new CDROutputStream(null, little == 1);
            cdr.write_any(any);
            Any back = cdr.create_input_stream().read_any();
            assertTrue(back.equal(any) && any.equal(back));
            InputStream in = back.create_input_stream();
            assertEquals(2, in.read_long());
            // The three longs are -5, 6 and the length 1 of the wstring sequence, which leaves "w"
            // as the next item.
            in.read_long_array(new int[3], 0, 3);
            assertEquals("w", in.read_wstring());
            assertTrue(in.read_any().equal(inner));
        }
        inner.insert_wstring("changed");                 // any holds a copy of inner's value
        Any other = new AnyImpl(null);
        out = other.create_output_stream();
        // Both sequences are empty: a length of 0 and no elements.
        out.write_long(0);
        out.write_long(0);
        out.write_any(inner);
        // 7 matches no case label, so the union takes the default double member.
        out.write_long(7);                               // union: the default member
        out.write_double(0.5);
        out.write_long(0);
        other.read_value(out.create_input_stream(), tc);
        assertFalse(other.equal(any));
        InputStream in = other.create_input_stream();
        in.read_long();
        in.read_long();
        assertEquals("changed", in.read_any().extract_wstring());
        assertEquals(7, in.read_long());
        assertEquals(0.5, in.read_double(), 0);
    }

    @Test
    public void extractOfTheWrongTypeRaisesBadOperation() {
        Any any = new AnyImpl(null);
        try {
            // An empty Any has no value of any type, so extract_long raises BAD_OPERATION.
            any.extract_long();
            fail();
        } catch (BAD_OPERATION e) {
            assertEquals(1229123970, e.minor);
        }
        any.insert_short((short) 1);
        try {
            // The Any holds a short, so extracting a ushort, a different kind, raises
            // BAD_OPERATION with its own minor code.
            any.extract_ushort();
            fail();
        } catch (BAD_OPERATION e) {
            assertEquals(1229123971, e.minor);
        }
        any.type(prim(TCKind._tk_string));
        try {
            any.extract_string();                        // a type but no value
            fail();
        } catch (BAD_OPERATION e) {
            assertEquals(1229123981, e.minor);
        }
        // an alias of long holds a long
        any.type(new TypeCodeImpl(null, TCKind._tk_alias, "IDL:L:1.0", "L", prim(TCKind._tk_long)));
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        out.write_long(3);
        // Fills the value through the alias TypeCode. The next line shows extract_long accepts a
        // long held behind an alias.
        any.read_value(out.create_input_stream(), any.type());
        assertEquals(3, any.extract_long());
    }
}
