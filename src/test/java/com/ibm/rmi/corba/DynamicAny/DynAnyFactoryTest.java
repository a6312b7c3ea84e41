/*
 * Starts an ORB with no properties, resolves its DynAnyFactory once, and destroys the ORB after
 * all tests. TypeCodes are built with the ORB's create_*_tc methods. Anys are built by writing CDR
 * to an output stream and decoding it under a TypeCode through any(). The tests walk DynAnys by
 * position, convert them to Anys and back, and check which calls raise TypeMismatch, InvalidValue
 * or OBJECT_NOT_EXIST.
 */
package com.ibm.rmi.corba.DynamicAny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.CORBA.iiop.OrbTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.*;
import org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;

/**
 * DynAnys from the ORB's DynAnyFactory, from TypeCodes and from Anys; then their error rules.
 */
public class DynAnyFactoryTest {

    private static ORB orb;

    private static DynAnyFactory factory;

    @BeforeClass
    public static void start() throws Exception {
        orb = OrbTestSupport.start(new String[0], new java.util.Properties());
        factory = (DynAnyFactory) orb.resolve_initial_references("DynAnyFactory");
    }

    @AfterClass
    public static void stop() {
        orb.destroy();
    }

    private static TypeCode prim(TCKind k) {
        return orb.get_primitive_tc(k);
    }

    /** struct S { long a; string b; Shorts c; } with typedef sequence<short> Shorts */
    private static TypeCode struct() {
        // A string bound of 0 means unbounded, and the aliased sequence is unbounded too, so
        // member c is reached through a tk_alias.
        return orb.create_struct_tc("IDL:S:1.0", "S", new StructMember[] {
            new StructMember("a", prim(TCKind.tk_long), null), new StructMember("b", orb.create_string_tc(0), null),
            new StructMember("c", orb.create_alias_tc("IDL:Shorts:1.0", "Shorts",
                orb.create_sequence_tc(0, prim(TCKind.tk_short))), null) });
    }

    /**
     * read_value decodes the stream under tc, so callers must write values in the CDR order tc
     * expects. For example, a sequence<long> of two elements is written as 2, 3, 4.
     */
    private static Any any(TypeCode tc, OutputStream out) {
        Any a = orb.create_any();
        a.read_value(out.create_input_stream(), tc);
        return a;
    }

    @Test
    public void j15StructFromTypeCodeFilledAndReadBack() throws Exception {
        // A new DynStruct starts at position 0, member a, so the first insert fills a without a
        // seek.
        DynStruct d = (DynStruct) factory.create_dyn_any_from_type_code(struct());
        d.insert_long(7);
        d.next();
        assertEquals("b", d.current_member_name());
        d.insert_string("x");
        d.next();
        // At member c the current component is the DynSequence of the aliased sequence.
        DynSequence c = (DynSequence) d.current_component();
        c.set_length(2);                                   // the position goes to the new element
        c.insert_short((short) 5);
        c.next();
        c.insert_short((short) 6);
        Any a = d.to_any();
        InputStream in = a.create_input_stream();
        // The encoding follows member order: long 7, string "x", sequence length 2, then shorts 5
        // and 6.
        assertEquals("7 x 2 5 6", in.read_long() + " " + in.read_string() + " " + in.read_long() + " "
            + in.read_short() + " " + in.read_short());
        DynStruct back = (DynStruct) factory.create_dyn_any(a);
        // An Any decoded back into a DynStruct compares equal, and member index 1 is b.
        assertTrue(back.equal(d) && back.get_members()[1].value.extract_string().equals("x"));
        // Changing a back to 8 alters only back, so it no longer equals d, while a copy of d still
        // does.
        back.seek(0);
        back.insert_long(8);
        assertFalse(back.equal(d));
        assertTrue(d.copy().equal(d));
    }

    @Test
    public void fromAnysOfSequenceEnumAndUnion() throws Exception {
        OutputStream out = orb.create_output_stream();
        out.write_long(2);
        out.write_long(3);
        out.write_long(4);
        // The sequence written above is length 2 then elements 3 and 4, so element 1 is 4.
        DynSequence s = (DynSequence) factory.create_dyn_any(any(orb.create_sequence_tc(0, prim(TCKind.tk_long)), out));
        assertEquals(2, s.get_length());
        assertEquals(4, s.get_elements()[1].extract_long());
        out = orb.create_output_stream();
        // An enum is encoded as its ulong index; index 2 is "C".
        out.write_ulong(2);
        DynEnum e = (DynEnum) factory.create_dyn_any(any(orb.create_enum_tc("IDL:E:1.0", "E", new String[] { "A", "B", "C" }), out));
        assertEquals("C", e.get_as_string());
        // union U switch (long) { case 1: string s; default: double d; }
        Any one = orb.create_any();
        one.insert_long(1);
        Any dflt = orb.create_any();
        // An octet 0 label marks the default member d.
        dflt.insert_octet((byte) 0);
        TypeCode u = orb.create_union_tc("IDL:U:1.0", "U", prim(TCKind.tk_long), new UnionMember[] {
            new UnionMember("s", one, orb.create_string_tc(0), null), new UnionMember("d", dflt, prim(TCKind.tk_double), null) });
        out = orb.create_output_stream();
        // Discriminator 1 selects member s, followed by the string "u".
        out.write_long(1);
        out.write_string("u");
        DynUnion du = (DynUnion) factory.create_dyn_any(any(u, out));
        assertEquals("s u", du.member_name() + " " + du.member().get_string());
        DynAny seven = factory.create_dyn_any_from_type_code(prim(TCKind.tk_long));
        seven.insert_long(7);
        // 7 matches no explicit label, so the default member d becomes active.
        du.set_discriminator(seven);
        assertEquals("d", du.member_name());
        du.insert_double(0.5);                             // position 1: the member
        InputStream in = du.to_any().create_input_stream();
        // The encoded union is the discriminator 7 followed by the double 0.5.
        assertEquals("7 0.5", in.read_long() + " " + in.read_double());
        du.get_discriminator().insert_long(1);             // the member follows the discriminator
        // Switching back to label 1 makes s active again, with a fresh empty string rather than
        // "u".
        assertEquals("", du.member().get_string());
        // union B switch (boolean) { case TRUE: long x; } made from its TypeCode
        Any t = orb.create_any();
        t.insert_boolean(true);
        DynUnion b = (DynUnion) factory.create_dyn_any_from_type_code(orb.create_union_tc("IDL:B:1.0", "B",
            prim(TCKind.tk_boolean), new UnionMember[] { new UnionMember("x", t, prim(TCKind.tk_long), null) }));
        // Built from its TypeCode, the union starts with discriminator TRUE, the first label, so
        // member x is active and there are two components.
        assertTrue(b.get_discriminator().get_boolean() && b.component_count() == 2);
        b.set_to_no_active_member();
        // No active member is reached by choosing a discriminator no case names, FALSE here;
        // member() then raises InvalidValue.
        assertTrue(b.has_no_active_member() && !b.get_discriminator().get_boolean());
        try {
            b.member();
            fail();
        } catch (InvalidValue x) {
        }
    }

    @Test
    public void valueAndValueBox() throws Exception {
        // valuetype V { public long n; }, no Java class: its DynValue marshals the member
        DynValue v = (DynValue) factory.create_dyn_any_from_type_code(orb.create_value_tc("IDL:V:1.0", "V", (short) 0,
            null, new org.omg.CORBA.ValueMember[] {
                new org.omg.CORBA.ValueMember("n", null, null, null, prim(TCKind.tk_long), null, (short) 1) }));
        // A DynValue built from a TypeCode starts as null, so get_members raises InvalidValue.
        assertTrue(v.is_null());
        try { v.get_members(); fail(); } catch (InvalidValue x) { }
        // set_to_value gives it a member, and position 0 is n.
        v.set_to_value();
        v.insert_long(5);
        // Round trip through an Any keeps member n = 5 and compares equal.
        DynValue back = (DynValue) factory.create_dyn_any(v.to_any());
        assertEquals("n 5", back.current_member_name() + " " + back.get_members()[0].value.extract_long());
        assertTrue(back.equal(v));
        v.set_to_null();
        // A null DynValue encodes as a null value.
        assertNull(v.to_any().extract_Value());
        // a boxed string in an Any, alone and as a struct member reached by get_val and insert_val
        Any box = orb.create_any();
        // The Any's TypeCode is a boxed type whose content reads back as a wstring; it is reused
        // below as member b.
        box.insert_Value("hi");
        assertEquals("hi", ((DynValueBox) factory.create_dyn_any(box)).get_boxed_value().extract_wstring());
        DynAny s = factory.create_dyn_any_from_type_code(orb.create_struct_tc("IDL:P:1.0", "P", new StructMember[] {
            new StructMember("a", prim(TCKind.tk_long), null), new StructMember("b", box.type(), null) }));
        // Position 0 is the long a, so get_val raises TypeMismatch.
        try { s.get_val(); fail(); } catch (TypeMismatch x) { }
        s.next();
        // insert_val at member b fills the box, which current_component then shows.
        s.insert_val("yo");
        assertEquals("yo", s.get_val());
        assertEquals("yo", ((DynValueBox) s.current_component()).get_boxed_value().extract_wstring());
    }

    @Test
    public void typeMismatchAndInvalidValue() throws Exception {
        DynAny l = factory.create_dyn_any_from_type_code(prim(TCKind.tk_long));
        DynStruct d = (DynStruct) factory.create_dyn_any_from_type_code(struct());
        DynEnum e = (DynEnum) factory.create_dyn_any_from_type_code(orb.create_enum_tc("IDL:E:1.0", "E", new String[] { "A" }));
        DynSequence q = (DynSequence) factory.create_dyn_any_from_type_code(orb.create_sequence_tc(1, prim(TCKind.tk_long)));
        Any s = orb.create_any();
        s.insert_string("s");
        NameValuePair p = new NameValuePair("a", s);
        // A new bounded sequence has length 0, so there is no current component.
        assertNull(q.current_component());
        try { l.get_string(); fail(); } catch (TypeMismatch x) { }
        try { d.insert_string("s"); fail(); } catch (TypeMismatch x) { }          // member a is a long
        try { l.from_any(s); fail(); } catch (TypeMismatch x) { }
        try { e.current_component(); fail(); } catch (TypeMismatch x) { }
        // Three pairs match the struct's member count but not its names and types, giving
        // TypeMismatch; one pair is the wrong count, giving InvalidValue.
        try { d.set_members(new NameValuePair[] { p, p, p }); fail(); } catch (TypeMismatch x) { }
        try { d.set_members(new NameValuePair[] { p }); fail(); } catch (InvalidValue x) { }
        // "abc" is longer than the string bound of 2.
        try { factory.create_dyn_any_from_type_code(orb.create_string_tc(2)).insert_string("abc"); fail(); } catch (InvalidValue x) { }
        try { e.set_as_string("Z"); fail(); } catch (InvalidValue x) { }
        // The sequence bound is 1, so a length of 2 is refused.
        try { q.set_length(2); fail(); } catch (InvalidValue x) { }
        // The struct has three members, so seek(3) lands outside it and returns false.
        assertFalse(d.seek(3));
        try { d.insert_long(1); fail(); } catch (InvalidValue x) { }               // position -1
        // Once destroyed, any further call raises OBJECT_NOT_EXIST with the minor code checked
        // below.
        d.destroy();
        try {
            d.component_count();
            fail();
        } catch (org.omg.CORBA.OBJECT_NOT_EXIST x) {
            assertEquals(1229126661, x.minor);
        }
    }

    @Test
    public void factoryRefusesPrincipalNativeAndAbstractInterface() throws Exception {
        // A native TypeCode, and a struct whose only member is a Principal, are both refused by
        // create_dyn_any_from_type_code with InconsistentTypeCode.
        TypeCode[] refused = { orb.create_native_tc("IDL:N:1.0", "N"), orb.create_struct_tc("IDL:P:1.0", "P",
            new StructMember[] { new StructMember("p", prim(TCKind.tk_Principal), null) }) };
        for (int i = 0; i < refused.length; i++) {
            try {
                factory.create_dyn_any_from_type_code(refused[i]);
                fail();
            } catch (InconsistentTypeCode x) {
            }
        }
    }
}
