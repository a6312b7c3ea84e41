/*
 * Holds a CDR-typed value either in one Any, for a basic type, or as a tree of component DynAnys,
 * for a constructed type, and keeps a cursor (index) into those components. Values move in and out
 * only as CDR: read and write go through the components in marshalling order, to_any writes this
 * tree out, and from_any, assign and copy load a stream back into it. Basic insert and get
 * operations act on this DynAny when it has no components, and otherwise on the component under
 * the cursor. Every public access goes through live(), mostly by way of parts(), which subclasses
 * such as DynUnionImpl override to bring their components up to date first.
 */
package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.NameDynAnyPair;
import org.omg.DynamicAny.NameValuePair;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;

/**
 * The DynAny of a basic type and the base of the constructed ones. A basic value is held in an
 * Any, a constructed one in its component DynAnys; values pass in and out as CDR of the type.
 * The element operations of DynSequence and DynArray are here, shared with DynStruct, and the
 * member operations of DynStruct and DynValue.
 */
class DynAnyImpl extends org.omg.CORBA.LocalObject implements DynAny {

    /**
     * This and the next two masks are bit sets indexed by TCKind value, so that `1L << kind` tests
     * a kind's membership in one step.
     */
    private static final long MEMBERS = 1L << TCKind._tk_struct | 1L << TCKind._tk_union
        | 1L << TCKind._tk_enum | 1L << TCKind._tk_except | 1L << TCKind._tk_value;

    private static final long BOUNDED = 1L << TCKind._tk_string | 1L << TCKind._tk_wstring
        | 1L << TCKind._tk_sequence | 1L << TCKind._tk_array;

    private static final long CONSTRUCTED = MEMBERS | 1L << TCKind._tk_sequence | 1L << TCKind._tk_array
        | 1L << TCKind._tk_value_box;

    protected final DynAnyFactoryImpl factory;

    protected final TypeCode type;

    protected final int kind;                   // of the type, aliases unwound

    protected final String[] names;             // struct, exception, union, enum and value members

    protected final TypeCode[] types;           // struct, exception, union and value members

    TypeCode content;                           // sequence and array elements, boxed type

    protected int bound;                        // string, wstring and sequence bound; array length

    /**
     * Starts empty. The constructor fills it for struct, exception and array, while sequence and
     * union build theirs in their own code.
     */
    protected DynAnyImpl[] components = new DynAnyImpl[0];

    /**
     * Set to -1 when there is no current component.
     */
    protected int index = -1;

    private Any value;                          // basic types

    /**
     * component marks a DynAny made for another one, so destroy on it does nothing; destroyed is
     * set only through kill.
     */
    private boolean component, destroyed;

    DynAnyImpl(DynAnyFactoryImpl factory, TypeCode tc, TypeCode real) throws UserException {
        this.factory = factory;
        type = tc;
        kind = real.kind().value();
        long bit = 1L << kind;
        // The member count is read only for kinds in MEMBERS, since other kinds would make
        // member_count throw.
        int n = ((MEMBERS & bit) != 0) ? real.member_count() : 0;
        names = new String[n];
        types = new TypeCode[n];
        for (int i = 0; i < n; i++) {
            names[i] = real.member_name(i);
            // An enum has member names but no member types.
            if (kind != TCKind._tk_enum) types[i] = real.member_type(i);
        }
        // For strings and sequences a bound of 0 means unbounded; for an array it is the fixed
        // length.
        if ((BOUNDED & bit) != 0) bound = real.length();
        if (kind == TCKind._tk_sequence || kind == TCKind._tk_array || kind == TCKind._tk_value_box)
            content = real.content_type();
        // Struct, exception and array get all their default components now. A sequence starts
        // empty, and value and value box get neither components nor an Any.
        if (kind == TCKind._tk_struct || kind == TCKind._tk_except || kind == TCKind._tk_array) {
            resize((kind == TCKind._tk_array) ? bound : n);
        } else if ((CONSTRUCTED & bit) == 0) {
            value = factory.orb.create_any();
            switch (kind) {                     // the default values
            case TCKind._tk_string: value.insert_string(""); break;
            case TCKind._tk_wstring: value.insert_wstring(""); break;
            case TCKind._tk_wchar: value.insert_wchar('\0'); break;
            case TCKind._tk_any: value.insert_any(factory.orb.create_any()); break;
            case TCKind._tk_TypeCode: value.insert_TypeCode(factory.orb.get_primitive_tc(TCKind.tk_null)); break;
            case TCKind._tk_objref: value.insert_Object(null, tc); break;
            default:                            // numbers, boolean, char and octet read as zero
                OutputStream out = factory.orb.create_output_stream();
                out.write_longlong(0);
                // Eight zero bytes cover every basic kind that reaches this point, so the value
                // read is zero, false, char 0 or octet 0.
                value.read_value(out.create_input_stream(), tc);
            }
        }
    }

    /**
     * Sets the number of components; new ones hold the default value of the element or member.
     */
    void resize(int n) {
        DynAnyImpl[] c = new DynAnyImpl[n];
        System.arraycopy(components, 0, c, 0, Math.min(n, components.length));
        // Existing components are kept and only new slots are created. Growing from 1 to 3 keeps
        // c[0] and builds c[1] and c[2], using content for sequence and array and types[i] for
        // struct members.
        for (int i = components.length; i < n; i++) c[i] = part((content != null) ? content : types[i]);
        components = c;
    }

    /** A component DynAny of type t. */
    DynAnyImpl part(TypeCode t) {
        DynAnyImpl d = factory.create(t);
        // A component lives as long as its parent, and destroy on it does nothing.
        d.component = true;
        return d;
    }

    void live() {
        if (destroyed)
            throw new org.omg.CORBA.OBJECT_NOT_EXIST("The DynAny is destroyed", 1229126661,
                                                     CompletionStatus.COMPLETED_NO);
    }

    DynAnyImpl[] parts() {
        live();
        return components;
    }

    void read(InputStream in) {
        // Basic values are read as the declared type, then each component is read in order, which
        // is the CDR order of the members or elements.
        if (value != null) value.read_value(in, type);
        for (int i = 0; i < components.length; i++) components[i].read(in);
    }

    void write(OutputStream out) {
        if (value != null) value.write_value(out);
        // write goes through parts() so that a subclass can refresh its components before they are
        // written.
        DynAnyImpl[] c = parts();
        for (int i = 0; i < c.length; i++) c[i].write(out);
    }

    void load(InputStream in) {
        read(in);
        // After a load the cursor goes back to the first component.
        seek(0);
    }

    /** An Any of this type read from in. */
    Any any(InputStream in) {
        Any a = factory.orb.create_any();
        a.read_value(in, type);
        return a;
    }

    InputStream cdr() {
        live();
        OutputStream out = factory.orb.create_output_stream();
        write(out);
        return out.create_input_stream();
    }

    /**
     * The DynAny that basic insert and get operations reach, if its type is of kind k; a value
     * box passes for a value.
     */
    private DynAnyImpl target(int k) throws TypeMismatch, InvalidValue {
        // Insert and get reach only one level down: the component under the cursor, and never a
        // component of that component.
        DynAnyImpl[] c = parts();
        DynAnyImpl d = this;
        if (c.length > 0) {
            // A constructed value with no current position cannot be targeted.
            if (index < 0) throw new InvalidValue();
            d = c[index];
        }
        // For example, insert_long on a struct whose cursor is on a string member raises
        // TypeMismatch, while a value box target is accepted by insert_val and get_val.
        if (d.kind != k && (k != TCKind._tk_value || d.kind != TCKind._tk_value_box))
            throw new TypeMismatch();
        return d;
    }

    private Any string(int k, String v) throws TypeMismatch, InvalidValue {
        DynAnyImpl d = target(k);
        // A bound of 0 allows any length. With bound 5, "abcdef" (length 6) raises InvalidValue,
        // and so does null.
        if (v == null || (d.bound > 0 && v.length() > d.bound)) throw new InvalidValue();
        return d.value;
    }

    /**
     * set_members, set_elements and their as_dyn_any forms: v holds Anys, DynAnys or name pairs.
     */
    void set(Object[] v) throws TypeMismatch, InvalidValue {
        live();
        // A sequence takes any count up to its bound, or any count when unbounded; other kinds
        // need exactly their present number of components.
        if ((kind == TCKind._tk_sequence) ? bound > 0 && v.length > bound : v.length != components.length)
            throw new InvalidValue();
        resize(v.length);
        for (int i = 0; i < v.length; i++) {
            Object o = v[i];
            String id = null;
            if (o instanceof NameValuePair) {
                id = ((NameValuePair) o).id;
                o = ((NameValuePair) o).value;
            } else if (o instanceof NameDynAnyPair) {
                id = ((NameDynAnyPair) o).id;
                o = ((NameDynAnyPair) o).value;
            }
            // An empty or absent name matches any member, and a name that differs from the member
            // at that position raises TypeMismatch. Components set before a failing entry keep
            // their new values.
            if (id != null && id.length() > 0 && !id.equals(names[i])) throw new TypeMismatch();
            // An Any goes through from_any and a DynAny goes through assign, so both are checked
            // for an equivalent type.
            if (o instanceof Any) components[i].from_any((Any) o);
            else components[i].assign((DynAny) o);
        }
        seek(0);
    }

    public Any[] get_elements() {
        Any[] a = new Any[parts().length];
        for (int i = 0; i < a.length; i++) a[i] = components[i].to_any();
        return a;
    }

    public void set_elements(Any[] v) throws TypeMismatch, InvalidValue {
        set(v);
    }

    /**
     * The array holds the live components and not copies, so changes made through it change this
     * DynAny.
     */
    public DynAny[] get_elements_as_dyn_any() {
        DynAny[] d = new DynAny[parts().length];
        System.arraycopy(components, 0, d, 0, d.length);
        return d;
    }

    public void set_elements_as_dyn_any(DynAny[] v) throws TypeMismatch, InvalidValue {
        set(v);
    }

    /**
     * This throws TypeMismatch when there are no components, and InvalidValue when the cursor is
     * unset.
     */
    int current() throws TypeMismatch, InvalidValue {
        if (parts().length == 0) throw new TypeMismatch();
        if (index < 0) throw new InvalidValue();
        return index;
    }

    public String current_member_name() throws TypeMismatch, InvalidValue {
        return names[current()];
    }

    public TCKind current_member_kind() throws TypeMismatch, InvalidValue {
        return types[current()].kind();
    }

    NameValuePair[] members() {
        Any[] v = get_elements();
        NameValuePair[] p = new NameValuePair[v.length];
        for (int i = 0; i < v.length; i++) p[i] = new NameValuePair(names[i], v[i]);
        return p;
    }

    public void set_members(NameValuePair[] v) throws TypeMismatch, InvalidValue {
        set(v);
    }

    NameDynAnyPair[] membersAsDynAny() {
        NameDynAnyPair[] p = new NameDynAnyPair[parts().length];
        for (int i = 0; i < p.length; i++) p[i] = new NameDynAnyPair(names[i], components[i]);
        return p;
    }

    public void set_members_as_dyn_any(NameDynAnyPair[] v) throws TypeMismatch, InvalidValue {
        set(v);
    }

    public TypeCode type() {
        live();
        return type;
    }

    public void assign(DynAny d) throws TypeMismatch {
        if (!d.type().equivalent(type())) throw new TypeMismatch();
        // The source's value is copied by way of its CDR, so d and this DynAny share nothing
        // afterwards.
        load(d.to_any().create_input_stream());
    }

    public void from_any(Any a) throws TypeMismatch, InvalidValue {
        if (!a.type().equivalent(type())) throw new TypeMismatch();
        InputStream in;
        try {
            in = a.create_input_stream();
        } catch (org.omg.CORBA.BAD_OPERATION e) {
            throw new InvalidValue(e.getMessage());         // the Any holds no value
        }
        load(in);
    }

    public Any to_any() {
        return any(cdr());
    }

    /** Equivalent types and values that marshal alike. */
    public boolean equal(DynAny d) {
        // d's CDR is read back as an Any of this type so that both Anys compare under the same
        // TypeCode.
        return d.type().equivalent(type()) && to_any().equal(any(d.to_any().create_input_stream()));
    }

    /** Destroying a component does nothing; destroying the top DynAny destroys its components. */
    public void destroy() {
        if (!component) kill();
    }

    private void kill() {
        destroyed = true;
        // Marks the whole tree, so every later access to any part raises OBJECT_NOT_EXIST.
        for (int i = 0; i < components.length; i++) components[i].kill();
    }

    public DynAny copy() {
        // A fresh tree from the factory, loaded from this DynAny's CDR, so the copy and the
        // original are independent.
        DynAnyImpl d = factory.create(type);
        d.load(cdr());
        return d;
    }

    public void insert_boolean(boolean v) throws TypeMismatch, InvalidValue {
        // Each insert and get below checks the target's kind through target and then acts on that
        // target's Any.
        target(TCKind._tk_boolean).value.insert_boolean(v);
    }

    public void insert_octet(byte v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_octet).value.insert_octet(v);
    }

    public void insert_char(char v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_char).value.insert_char(v);
    }

    public void insert_short(short v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_short).value.insert_short(v);
    }

    public void insert_ushort(short v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_ushort).value.insert_ushort(v);
    }

    public void insert_long(int v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_long).value.insert_long(v);
    }

    public void insert_ulong(int v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_ulong).value.insert_ulong(v);
    }

    public void insert_float(float v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_float).value.insert_float(v);
    }

    public void insert_double(double v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_double).value.insert_double(v);
    }

    public void insert_string(String v) throws TypeMismatch, InvalidValue {
        string(TCKind._tk_string, v).insert_string(v);
    }

    public void insert_reference(org.omg.CORBA.Object v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_objref).value.insert_Object(v);
    }

    public void insert_typecode(TypeCode v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_TypeCode).value.insert_TypeCode(v);
    }

    public void insert_longlong(long v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_longlong).value.insert_longlong(v);
    }

    public void insert_ulonglong(long v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_ulonglong).value.insert_ulonglong(v);
    }

    public void insert_wchar(char v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_wchar).value.insert_wchar(v);
    }

    public void insert_wstring(String v) throws TypeMismatch, InvalidValue {
        string(TCKind._tk_wstring, v).insert_wstring(v);
    }

    public void insert_any(Any v) throws TypeMismatch, InvalidValue {
        target(TCKind._tk_any).value.insert_any(v);
    }

    public void insert_dyn_any(DynAny v) throws TypeMismatch, InvalidValue {
        insert_any(v.to_any());
    }

    public void insert_val(java.io.Serializable v) throws TypeMismatch, InvalidValue {
        // The Serializable is marshalled into an Any of the target's type, and the target is then
        // reloaded from that CDR.
        DynAnyImpl d = target(TCKind._tk_value);
        Any a = factory.orb.create_any();
        a.insert_Value(v, d.type);
        d.load(a.create_input_stream());
    }

    public boolean get_boolean() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_boolean).value.extract_boolean();
    }

    public byte get_octet() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_octet).value.extract_octet();
    }

    public char get_char() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_char).value.extract_char();
    }

    public short get_short() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_short).value.extract_short();
    }

    public short get_ushort() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_ushort).value.extract_ushort();
    }

    public int get_long() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_long).value.extract_long();
    }

    public int get_ulong() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_ulong).value.extract_ulong();
    }

    public float get_float() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_float).value.extract_float();
    }

    public double get_double() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_double).value.extract_double();
    }

    public String get_string() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_string).value.extract_string();
    }

    public org.omg.CORBA.Object get_reference() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_objref).value.extract_Object();
    }

    public TypeCode get_typecode() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_TypeCode).value.extract_TypeCode();
    }

    public long get_longlong() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_longlong).value.extract_longlong();
    }

    public long get_ulonglong() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_ulonglong).value.extract_ulonglong();
    }

    public char get_wchar() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_wchar).value.extract_wchar();
    }

    public String get_wstring() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_wstring).value.extract_wstring();
    }

    public Any get_any() throws TypeMismatch, InvalidValue {
        return target(TCKind._tk_any).value.extract_any();
    }

    public DynAny get_dyn_any() throws TypeMismatch, InvalidValue {
        // Builds a new top-level DynAny from a copy of the contained Any, not a view onto it.
        return factory.make(get_any());
    }

    public java.io.Serializable get_val() throws TypeMismatch, InvalidValue {
        // The target is marshalled to an Any and the object is extracted from that Any.
        return target(TCKind._tk_value).to_any().extract_Value();
    }

    public boolean seek(int i) {
        // A position outside the components sets the cursor to -1 and returns false; a basic type
        // therefore always ends up at -1.
        boolean in = i >= 0 && i < parts().length;
        index = in ? i : -1;
        return in;
    }

    public void rewind() {
        seek(0);
    }

    public boolean next() {
        // From -1 this moves to 0, so next on an unset cursor goes to the first component.
        return seek(index + 1);
    }

    public int component_count() {
        return parts().length;
    }

    /** An enum, a basic type or an empty exception has no components. */
    public DynAny current_component() throws TypeMismatch {
        // An empty sequence is allowed here and gives null instead of TypeMismatch.
        if (parts().length == 0 && kind != TCKind._tk_sequence) throw new TypeMismatch();
        return (index < 0) ? null : components[index];
    }
}
