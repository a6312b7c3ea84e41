/*
 * Represents CORBA TypeCodes for the ORB. It builds them from the create_*_tc arguments, copies
 * another ORB's TypeCode implementation into one, and reads and writes their CDR encoding with
 * indirections. Each field is filled only for the kinds that use it, and bit sets of TCKind values
 * decide which accessor, copy step or encoding step applies. Every accessor first goes through
 * real(), so an unresolved placeholder raises BAD_TYPECODE instead of answering. copy moves one
 * marshalled value of this type between two streams, using the package-visible
 * readNumber/writeNumber and readObject/writeObject for leaf values.
 */
package com.ibm.rmi.corba;

import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;
import com.ibm.rmi.util.MinorCodes;

import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * The ORB's TypeCode. A TypeCode from create_recursive_tc, and the element type of one from
 * create_recursive_sequence_tc, is a placeholder: building a struct, union, exception or value
 * TypeCode around it resolves it to that TypeCode (by repository id, or by counting offset
 * enclosing TypeCodes out from the sequence), and from then on it stands for it.
 */
public class TypeCodeImpl extends TypeCode {

    // TCKind sets, as bits 1L << kind
    private static final long ID_KINDS = 1L << 14 | 1L << 15 | 1L << 16 | 1L << 17 | 1L << 21
        | 1L << 22 | 1L << 29 | 1L << 30 | 1L << 31 | 1L << 32;

    /**
     * Gates member_count and member_name; members() and readBody build member arrays only for
     * these kinds.
     */
    private static final long MEMBER_KINDS = 1L << 15 | 1L << 16 | 1L << 17 | 1L << 22 | 1L << 29;

    /**
     * The member kinds except enum, whose members have names but no types, since members()
     * allocates no memberTypes for enum.
     */
    private static final long TYPE_KINDS = MEMBER_KINDS & ~(1L << TCKind._tk_enum);

    /**
     * Gates length(), and the copy constructor copies length only for these kinds.
     */
    private static final long LENGTH_KINDS = 1L << 18 | 1L << 19 | 1L << 20 | 1L << 27;

    /**
     * A value TypeCode also keeps its concrete base in content, but exposes it through
     * concrete_base_type and copies it in its own branch of the copy constructor.
     */
    private static final long CONTENT_KINDS = 1L << 19 | 1L << 20 | 1L << 21 | 1L << 30;

    /**
     * Single-kind sets for the union, fixed and value accessors.
     */
    private static final long UNION = 1L << TCKind._tk_union, FIXED = 1L << TCKind._tk_fixed, VALUE = 1L << TCKind._tk_value;

    /** Kinds without parameters: null to Principal, longlong, ulonglong, longdouble, wchar. */
    private static final long EMPTY_KINDS = (1L << 14) - 1 | 1L << 23 | 1L << 24 | 1L << 25
        | 1L << 26;

    /** Kinds whose values an Any holds as a long: numbers, boolean, characters, octet, enum. */
    static final long NUMBER_KINDS = 0x7FCL | 1L << 17 | 1L << 23 | 1L << 24 | 1L << 26;

    /** Kinds whose values an Any holds as a Java object. */
    static final long OBJECT_KINDS = 1L << 11 | 1L << 12 | 1L << 13 | 1L << 14 | 1L << 18
        | 1L << 27 | 1L << 29 | 1L << 30 | 1L << 32;

    /**
     * Indexed by kind value; its length of 33 is also the bound readTypeCode uses to reject
     * unknown kinds.
     */
    private static final TypeCodeImpl[] primitives = new TypeCodeImpl[33];

    static {
        // Fills every parameterless kind plus the unbounded string and wstring, which keep length
        // 0.
        for (int k = 0; k < 33; k++) {
            if (((EMPTY_KINDS | 1L << TCKind._tk_string | 1L << TCKind._tk_wstring) & (1L << k)) != 0)
                primitives[k] = new TypeCodeImpl(k);
        }
        // Runs after the loop because the ValueBase entry takes primitives[_tk_null] as its
        // concrete base, and convert rejects a null base.
        primitives[TCKind._tk_objref] = new TypeCodeImpl(null, TCKind._tk_objref, "IDL:omg.org/CORBA/Object:1.0", "Object");
        primitives[TCKind._tk_value] = new TypeCodeImpl(null, TCKind._tk_value, "IDL:omg.org/CORBA/ValueBase:1.0", "ValueBase",
                                          (short) 0, primitives[TCKind._tk_null], new ValueMember[0]);
        primitives[TCKind._tk_abstract_interface] = new TypeCodeImpl(null, TCKind._tk_abstract_interface,
                                          "IDL:omg.org/CORBA/AbstractBase:1.0", "AbstractBase");
    }

    /**
     * Used to convert foreign TypeCodes and, through anyOrb, to create label Anys; null for the
     * shared primitives.
     */
    private org.omg.CORBA.ORB orb;

    /**
     * Meaningless on a placeholder, which keeps 0; code reads kind only after real() or unalias().
     */
    private int kind;

    /**
     * An empty id means no repository id, so write and equivalence skip id matching; a
     * recursive-sequence placeholder has a null id instead, which makes resolve match by offset.
     */
    private String id = "";

    private String name = "";

    /**
     * Its length is the member count for every member kind, which member() checks indexes against.
     */
    private String[] memberNames;               // struct, union, enum, exception, value

    private TypeCodeImpl[] memberTypes;         // struct, union, exception, value

    private Any[] labels;                       // union

    /**
     * Filled by computeLabels; the entry at defaultIndex stays 0 and is skipped when copy matches
     * a discriminator.
     */
    private long[] labelValues;                 // union labels as numbers (readNumber)

    private TypeCodeImpl discriminator;

    /**
     * -1 means the union has no default member.
     */
    private int defaultIndex = -1;

    private int length;                         // string, wstring, sequence bound; array length

    private TypeCodeImpl content;               // element, original, boxed or concrete base type

    private short digits, scale, modifier;

    private short[] visibilities;               // value

    private boolean placeholder;

    private int offset;                         // placeholder of a recursive sequence

    /**
     * Set at most once, by the first enclosing TypeCode whose resolve matches this placeholder.
     */
    private TypeCodeImpl resolved;              // what a placeholder stands for

    /**
     * No ORB, and empty id and name, as the static block needs for the parameterless kinds.
     */
    public TypeCodeImpl(int kind) {
        this.kind = kind;
    }

    /**
     * A copy of another ORB's TypeCode.
     */
    public TypeCodeImpl(org.omg.CORBA.ORB orb, TypeCode tc) {
        // A fresh table per copy, so recursion is tracked only within this one TypeCode graph.
        this(orb, tc, new Hashtable());
    }

    private TypeCodeImpl(org.omg.CORBA.ORB orb, TypeCode tc, Hashtable done) {
        this.orb = orb;
        // Registered before any nested TypeCode is converted, so a nested reference back to tc
        // maps to this copy and the walk ends.
        done.put(tc, this);
        try {
            // Fills fields only for the kinds whose accessors the source answers, through the same
            // kind sets the accessors here use.
            kind = tc.kind().value();
            long bit = 1L << kind;
            if ((ID_KINDS & bit) != 0) {
                id = tc.id();
                name = tc.name();
            }
            if ((LENGTH_KINDS & bit) != 0) length = tc.length();
            if ((CONTENT_KINDS & bit) != 0) content = convert(orb, tc.content_type(), done);
            if (kind == TCKind._tk_fixed) {
                digits = tc.fixed_digits();
                scale = tc.fixed_scale();
            } else if (kind == TCKind._tk_union) {
                discriminator = convert(orb, tc.discriminator_type(), done);
                defaultIndex = tc.default_index();
            } else if (kind == TCKind._tk_value) {
                modifier = tc.type_modifier();
                content = convert(orb, tc.concrete_base_type(), done);
            }
            if ((MEMBER_KINDS & bit) != 0) {
                // members() decides from kind which arrays exist, and the loop fills only those
                // that are not null.
                members(tc.member_count());
                for (int i = 0; i < memberNames.length; i++) {
                    memberNames[i] = tc.member_name(i);
                    if (memberTypes != null) memberTypes[i] = convert(orb, tc.member_type(i), done);
                    if (labels != null) labels[i] = tc.member_label(i);
                    if (visibilities != null) visibilities[i] = tc.member_visibility(i);
                }
                // Runs after the discriminator and every label are set, since it reads both.
                if (labels != null) computeLabels();
            }
        } catch (org.omg.CORBA.UserException e) {
            // A BadKind or Bounds from the source's accessors becomes BAD_TYPECODE.
            throw new BAD_TYPECODE("TypeCode cannot be copied: " + e, MinorCodes.TYPECODEIMPL_CTOR_MISUSE_1,
                                   CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * create_recursive_tc
     */
    public TypeCodeImpl(org.omg.CORBA.ORB orb, String id) {
        // Only the id is set, so kind stays 0 until resolve links the placeholder to a TypeCode
        // with this id.
        this.orb = orb;
        this.id = id;
        placeholder = true;
    }

    /**
     * string and wstring
     */
    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, int bound) {
        // The base of the other constructors; for kinds other than string and wstring the bound is
        // passed as 0.
        this.orb = orb;
        this.kind = kind;
        length = bound;
    }

    /**
     * create_recursive_sequence_tc
     */
    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, int bound, int offset) {
        this(orb, kind, bound);
        // A placeholder with a null id, which makes resolve match it by offset rather than by id.
        content = new TypeCodeImpl(orb, (String) null);
        // Counts how many enclosing TypeCodes out from the sequence the element refers to.
        content.offset = offset;
    }

    /**
     * sequence and array
     */
    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, int length, TypeCode element) {
        this(orb, kind, length);
        // convert shares an element that is already a TypeCodeImpl, and copies a foreign one.
        content = convert(orb, element);
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, short digits, short scale) {
        this(orb, kind, 0);
        this.digits = digits;
        this.scale = scale;
    }

    /**
     * objref, native and abstract interface
     */
    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name) {
        this(orb, kind, 0);
        // Nulls become empty strings because same and write call id.length() and equals.
        this.id = (id == null) ? "" : id;
        this.name = (name == null) ? "" : name;
    }

    /**
     * alias and value box
     */
    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, TypeCode content) {
        this(orb, kind, id, name);
        this.content = convert(orb, content);
    }

    /**
     * struct and exception
     */
    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, StructMember[] members) {
        // Member types are converted before resolve runs, so placeholders among them get linked to
        // this struct or exception.
        this(orb, kind, id, name);
        members(members.length);
        for (int i = 0; i < members.length; i++) {
            memberNames[i] = members[i].name;
            memberTypes[i] = convert(orb, members[i].type);
        }
        // Starts at depth 0 with this; the members are at depth 1.
        resolve(this, 0, new Hashtable());
    }

    /**
     * The member whose label is the octet 0 is the default member.
     */
    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, TypeCode discriminator,
            UnionMember[] members) {
        // The discriminator must be set before computeLabels, which reads its kind.
        this(orb, kind, id, name);
        this.discriminator = convert(orb, discriminator);
        members(members.length);
        for (int i = 0; i < members.length; i++) {
            memberNames[i] = members[i].name;
            memberTypes[i] = convert(orb, members[i].type);
            labels[i] = members[i].label;
            // If several labels are octets, the last one becomes the default.
            if (labels[i].type().kind().value() == TCKind._tk_octet) defaultIndex = i;
        }
        // Converts every non-default label to a number of the discriminator's kind for matching in
        // copy and same.
        computeLabels();
        resolve(this, 0, new Hashtable());
    }

    /**
     * enum
     */
    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, String[] members) {
        this(orb, kind, id, name);
        // An enum has only member names, and no member types to resolve; the clone keeps later
        // changes to the caller's array out.
        memberNames = members.clone();
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, short modifier,
            TypeCode concreteBase, ValueMember[] members) {
        // Sets content to the concrete base through the alias and box constructor, so concreteBase
        // must not be null.
        this(orb, kind, id, name, concreteBase);
        this.modifier = modifier;
        members(members.length);
        for (int i = 0; i < members.length; i++) {
            memberNames[i] = members[i].name;
            memberTypes[i] = convert(orb, members[i].type);
            visibilities[i] = members[i].access;
        }
        resolve(this, 0, new Hashtable());
    }

    /**
     * The TypeCodes of the kinds without parameters, of unbounded strings and wstrings, and of
     * the base types Object, ValueBase and AbstractBase.
     */
    public static TypeCodeImpl get_primitive_tc(int kind) {
        // Kinds with parameters other than string, wstring, objref, value and abstract interface
        // have no entry, and a request for them raises BAD_OPERATION.
        if (kind < 0 || kind >= primitives.length || primitives[kind] == null)
            throw new org.omg.CORBA.BAD_OPERATION("No primitive TypeCode of kind " + kind,
                                                  MinorCodes.BAD_OPERATION_GET_PRIMITIVE_TC_1, CompletionStatus.COMPLETED_NO);
        return primitives[kind];
    }

    public static TypeCodeImpl get_primitive_tc(TCKind kind) {
        return get_primitive_tc(kind.value());
    }

    static TypeCodeImpl convert(org.omg.CORBA.ORB orb, TypeCode tc) {
        // A foreign TypeCode gets its own recursion table per top-level conversion.
        return (tc instanceof TypeCodeImpl) ? (TypeCodeImpl) tc : convert(orb, tc, new Hashtable());
    }

    private static TypeCodeImpl convert(org.omg.CORBA.ORB orb, TypeCode tc, Hashtable done) {
        if (tc == null)
            throw new BAD_TYPECODE("null TypeCode", MinorCodes.TYPECODEIMPL_NULL_TYPECODE, CompletionStatus.COMPLETED_NO);
        if (tc instanceof TypeCodeImpl) return (TypeCodeImpl) tc;
        // Returns the copy already started for tc, which keeps a foreign recursive TypeCode
        // recursive.
        TypeCodeImpl t = (TypeCodeImpl) done.get(tc);
        return (t != null) ? t : new TypeCodeImpl(orb, tc, done);
    }

    /**
     * Other code tests these arrays for null to decide what to copy, write or compare, so they
     * exist only for the kinds that use them.
     */
    private void members(int n) {
        memberNames = new String[n];
        if (kind != TCKind._tk_enum) memberTypes = new TypeCodeImpl[n];
        if (kind == TCKind._tk_union) labels = new Any[n];
        if (kind == TCKind._tk_value) visibilities = new short[n];
    }

    private void computeLabels() {
        labelValues = new long[labels.length];
        int dk = discriminator.realKind();
        for (int i = 0; i < labels.length; i++) {
            // The default member's label is skipped; its entry stays 0.
            if (i != defaultIndex) labelValues[i] = readNumber(labels[i].create_input_stream(), dk);
        }
    }

    /**
     * Resolves the placeholders below t (depth levels below this TypeCode) that stand for this.
     */
    private void resolve(TypeCodeImpl t, int depth, Hashtable done) {
        // Placeholders are not walked into; a placeholder already resolved keeps its first target.
        if (t.placeholder) {
            // For struct S with member sequence<S> made with offset 1, the struct is at depth 0,
            // the sequence at 1 and its placeholder element at 2, which equals offset + 1.
            if (t.resolved == null && (t.id == null ? t.offset + 1 == depth : t.id.equals(id)))
                t.resolved = this;
            return;
        }
        // Hashtable.put returns the earlier value, so a TypeCode already visited returns here and
        // cycles end.
        if (done.put(t, t) != null) return;
        if (t.content != null) resolve(t.content, depth + 1, done);
        for (int i = 0; t.memberTypes != null && i < t.memberTypes.length; i++)
            resolve(t.memberTypes[i], depth + 1, done);
    }

    private ORB anyOrb() {
        // Label Anys get the ORB only when it is this package's ORB class; otherwise they get
        // null.
        return (orb instanceof ORB) ? (ORB) orb : null;
    }

    private TypeCodeImpl real() {
        // Any TypeCode that is not a placeholder stands for itself.
        if (!placeholder) return this;
        if (resolved == null)
            throw new BAD_TYPECODE("Recursive TypeCode used before it is embedded", MinorCodes.TYPECODEIMPL_RECURSIVE_TYPECODES,
                                   CompletionStatus.COMPLETED_NO);
        return resolved;
    }

    private TypeCodeImpl unalias() {
        TypeCodeImpl t = real();
        while (t.kind == TCKind._tk_alias) t = t.content.real();
        return t;
    }

    int realKind() {
        return unalias().kind;
    }

    private TypeCodeImpl legal(long kinds) throws BadKind {
        TypeCodeImpl t = real();
        // The check uses the resolved kind, so a placeholder answers as the TypeCode it stands
        // for.
        if ((kinds & (1L << t.kind)) == 0) throw new BadKind();
        return t;
    }

    private TypeCodeImpl member(long kinds, int index) throws BadKind, Bounds {
        TypeCodeImpl t = legal(kinds);
        // Bounds applies to each member accessor; legal has already ensured that memberNames
        // exists.
        if (index < 0 || index >= t.memberNames.length) throw new Bounds();
        return t;
    }

    public boolean equal(org.omg.CORBA.TypeCode tc) {
        // A foreign TypeCode is converted first, so same compares two TypeCodeImpls.
        return same(this, convert(orb, tc), false, new Vector());
    }

    public boolean equivalent(org.omg.CORBA.TypeCode tc) {
        return same(this, convert(orb, tc), true, new Vector());
    }

    /**
     * equal compares every field; equivalent unwinds aliases, ignores names and member names,
     * and answers by the repository ids alone when both have one. A pair already being compared
     * counts as the same, which ends the walk through recursive TypeCodes.
     */
    private static boolean same(TypeCodeImpl a, TypeCodeImpl b, boolean equivalent, Vector pairs) {
        // Both null counts as the same; one null does not, for example a union against a struct's
        // null discriminator.
        if (a == null || b == null) return a == b;
        a = equivalent ? a.unalias() : a.real();
        b = equivalent ? b.unalias() : b.real();
        if (a == b) return true;
        // pairs holds a and b in alternating slots; a pair already under comparison counts as the
        // same.
        for (int i = 0; i < pairs.size(); i += 2) {
            if (pairs.elementAt(i) == a && pairs.elementAt(i + 1) == b) return true;
        }
        if (a.kind != b.kind) return false;
        // Two non-empty ids decide equivalence by themselves; otherwise the structure is compared.
        if (equivalent && a.id.length() > 0 && b.id.length() > 0) return a.id.equals(b.id);
        if (!equivalent && !(a.id.equals(b.id) && a.name.equals(b.name))) return false;
        if (a.length != b.length || a.digits != b.digits || a.scale != b.scale
            || a.modifier != b.modifier || a.defaultIndex != b.defaultIndex) return false;
        // Recorded before the nested comparison, so a recursive reference back to this pair
        // answers true.
        pairs.addElement(a);
        pairs.addElement(b);
        if (!same(a.content, b.content, equivalent, pairs)
            || !same(a.discriminator, b.discriminator, equivalent, pairs)) return false;
        int n = (a.memberNames == null) ? 0 : a.memberNames.length;
        if (n != ((b.memberNames == null) ? 0 : b.memberNames.length)) return false;
        for (int i = 0; i < n; i++) {
            // Member names count only for equal; labels compare as their numeric values, not as
            // Anys.
            if ((!equivalent && !a.memberNames[i].equals(b.memberNames[i]))
                || (a.memberTypes != null && !same(a.memberTypes[i], b.memberTypes[i], equivalent, pairs))
                || (a.labelValues != null && a.labelValues[i] != b.labelValues[i])
                || (a.visibilities != null && a.visibilities[i] != b.visibilities[i])) return false;
        }
        return true;
    }

    public org.omg.CORBA.TypeCode get_compact_typecode() {
        return compact(new Hashtable());
    }

    /**
     * A copy without name and member names, its member, content and discriminator types compact
     * too; done maps each TypeCode copied to its copy, which keeps recursion.
     */
    private TypeCodeImpl compact(Hashtable done) {
        // done is looked up by the resolved TypeCode, so a placeholder compacts to the same copy
        // as the TypeCode it stands for.
        TypeCodeImpl t = real(), c = (TypeCodeImpl) done.get(t);
        if (c != null) return c;
        // The copy constructor registers t in done, and since convert returns TypeCodeImpls as
        // they are, c first shares t's nested TypeCodes until the lines below replace them.
        c = new TypeCodeImpl(orb, t, done);
        // The id is kept; only the name and member names are cleared.
        c.name = "";
        if (c.content != null) c.content = c.content.compact(done);
        if (c.discriminator != null) c.discriminator = c.discriminator.compact(done);
        for (int i = 0; c.memberNames != null && i < c.memberNames.length; i++) {
            c.memberNames[i] = "";
            if (c.memberTypes != null) c.memberTypes[i] = c.memberTypes[i].compact(done);
        }
        return c;
    }

    public org.omg.CORBA.TCKind kind() {
        // An unresolved placeholder raises BAD_TYPECODE here instead of reporting a kind.
        return TCKind.from_int(real().kind);
    }

    public java.lang.String id() throws BadKind {
        return legal(ID_KINDS).id;
    }

    public java.lang.String name() throws BadKind {
        return legal(ID_KINDS).name;
    }

    public int member_count() throws BadKind {
        return legal(MEMBER_KINDS).memberNames.length;
    }

    public java.lang.String member_name(int index) throws BadKind, Bounds {
        return member(MEMBER_KINDS, index).memberNames[index];
    }

    public org.omg.CORBA.TypeCode member_type(int index) throws BadKind, Bounds {
        // Enum members have no types, so TYPE_KINDS makes member_type raise BadKind for them.
        return member(TYPE_KINDS, index).memberTypes[index];
    }

    public org.omg.CORBA.Any member_label(int index) throws BadKind, Bounds {
        // The default member's label is the octet 0.
        return member(UNION, index).labels[index];
    }

    public org.omg.CORBA.TypeCode discriminator_type() throws BadKind {
        return legal(UNION).discriminator;
    }

    public int default_index() throws BadKind {
        return legal(UNION).defaultIndex;
    }

    public int length() throws BadKind {
        return legal(LENGTH_KINDS).length;
    }

    public org.omg.CORBA.TypeCode content_type() throws BadKind {
        return legal(CONTENT_KINDS).content;
    }

    public short fixed_digits() throws BadKind {
        return legal(FIXED).digits;
    }

    public short fixed_scale() throws BadKind {
        return legal(FIXED).scale;
    }

    public short member_visibility(int index) throws BadKind, Bounds {
        return member(VALUE, index).visibilities[index];
    }

    public short type_modifier() throws BadKind {
        return legal(VALUE).modifier;
    }

    public org.omg.CORBA.TypeCode concrete_base_type() throws BadKind {
        return legal(VALUE).content;
    }

    public void write_value(OutputStream out) {
        // Other OutputStreams raise BAD_TYPECODE, since writing needs the CDR stream's type
        // positions and indirections.
        if (!(out instanceof CDROutputStream))
            throw new BAD_TYPECODE("TypeCodes are written only to the ORB's CDR streams",
                                   MinorCodes.TYPECODEIMPL_NOT_CDROS, CompletionStatus.COMPLETED_NO);
        writeValueOpt((CDROutputStream) out);
    }

    /**
     * Writes this TypeCode and returns where it starts, for later indirections to it. Within it,
     * a TypeCode that encloses the one being written (recursion) or that repeats a repository id
     * becomes an indirection; for a partner that reads the optimised form (isOptimisedTCVersion),
     * so does one that the stream already holds from an earlier TypeCode.
     */
    public int writeValueOpt(CDROutputStream out) {
        // top is true, so the outermost TypeCode is always written in full, even if the stream
        // holds it already.
        return write(out, new Hashtable(), out.isOptimisedTCVersion(), true);
    }

    private int write(CDROutputStream out, Hashtable written, boolean optimised, boolean top) {
        // Keyed by the resolved TypeCode, so a placeholder is written as an indirection to what it
        // stands for.
        TypeCodeImpl t = real();
        Integer at = (Integer) written.get(t);
        // A different object with the same repository id also becomes an indirection.
        if (at == null && t.id.length() > 0) at = (Integer) written.get(t.id);
        // Only for nested TypeCodes and an optimised partner: the stream's earlier TypeCodes are
        // reused.
        if (at == null && optimised && !top && out.getTypePosition(t) != -1)
            at = new Integer(out.getTypePosition(t));
        if (at != null) {
            out.writeIndirection(at.intValue());
            return at.intValue();
        }
        out.write_long(t.kind);
        // The start of the kind long, which is where indirections point.
        int position = out.get_offset() - 4;
        // Strings and fixed take their parameters inline, are not registered, and so never become
        // indirection targets.
        if (t.kind == TCKind._tk_string || t.kind == TCKind._tk_wstring) {
            out.write_long(t.length);
        } else if (t.kind == TCKind._tk_fixed) {
            out.write_ushort(t.digits);
            out.write_short(t.scale);
        } else if ((EMPTY_KINDS & (1L << t.kind)) == 0) {
            // Registered before the body is written, so recursive references inside the body
            // become indirections to this position.
            at = new Integer(position);
            written.put(t, at);
            if (t.id.length() > 0) written.put(t.id, at);
            out.addTypePosition(t, position);
            // The body goes into an encapsulation that starts with the byte-order flag, and is
            // then written to out.
            CDROutputStream enc = new CDROutputStream(out);
            enc.putEndian();
            t.writeBody(enc, written, optimised);
            enc.writeOctetSequenceTo(out);
            enc.releaseBuffer();
        }
        return position;
    }

    private void writeBody(CDROutputStream out, Hashtable written, boolean optimised) {
        // Sequence and array bodies carry no id or name: the element type, then the length.
        if (kind == TCKind._tk_sequence || kind == TCKind._tk_array) {
            content.write(out, written, optimised, false);
            out.write_long(length);
            return;
        }
        // Other kinds write id and name first, then their own parameters, then members.
        out.write_string(id);
        out.write_string(name);
        if (kind == TCKind._tk_union) {
            discriminator.write(out, written, optimised, false);
            out.write_long(defaultIndex);
        } else if (kind == TCKind._tk_value) {
            out.write_short(modifier);
            content.write(out, written, optimised, false);
        } else if (content != null) {
            content.write(out, written, optimised, false);
        }
        if (memberNames == null) return;
        out.write_long(memberNames.length);
        for (int i = 0; i < memberNames.length; i++) {
            // Union labels are written from labelValues as numbers of the discriminator's kind,
            // including the default member's 0.
            if (labelValues != null) writeNumber(out, discriminator.realKind(), labelValues[i]);
            out.write_string(memberNames[i]);
            if (memberTypes != null) memberTypes[i].write(out, written, optimised, false);
            if (visibilities != null) out.write_short(visibilities[i]);
        }
    }

    /**
     * Reads a TypeCode or an indirection to one read before in the stream or its encapsulations.
     */
    public static TypeCodeImpl readTypeCode(CDRInputStream in) {
        // Counterpart of write: indirections, inline parameters, or an encapsulated body.
        int kind = in.read_long();
        int position = in.get_offset() - 4;
        if (kind == -1) {
            // The offset is relative to where the offset long begins: with that long at 104 and a
            // value of -104, the target is position 0.
            position = in.get_offset();
            position += in.read_long();
            TypeCodeImpl t = in.getTypeAtPosition(position);
            if (t == null)
                throw new BAD_TYPECODE("No TypeCode at indirection " + position, MinorCodes.TYPECODEIMPL_INDIRECTION,
                                       CompletionStatus.COMPLETED_NO);
            return t;
        }
        // Kinds outside the primitives table cannot be shifted into the kind sets, so they are
        // rejected first.
        if (kind < 0 || kind >= primitives.length)
            throw new BAD_TYPECODE("Unknown TCKind " + kind, MinorCodes.TYPECODEIMPL_KIND_INVALID_1, CompletionStatus.COMPLETED_NO);
        // Parameterless kinds return the shared instance, so no position is recorded for them.
        if ((EMPTY_KINDS & (1L << kind)) != 0) return primitives[kind];
        // Uses the constructor with a bound of 0; the fields are filled below.
        TypeCodeImpl t = new TypeCodeImpl(in.orb(), kind, 0);
        if (kind == TCKind._tk_string || kind == TCKind._tk_wstring) {
            t.length = in.read_long();
        } else if (kind == TCKind._tk_fixed) {
            t.digits = in.read_ushort();
            t.scale = in.read_short();
        } else {
            // Registered before the body is read, so an indirection inside the body finds t while
            // it is still being filled.
            in.addTypePosition(t, position);
            t.readBody(in.readEncapsulation());
        }
        return t;
    }

    private void readBody(CDRInputStream in) {
        // Mirrors writeBody: element type, then length.
        if (kind == TCKind._tk_sequence || kind == TCKind._tk_array) {
            content = readTypeCode(in);
            length = in.read_long();
            return;
        }
        id = in.read_string();
        name = in.read_string();
        if (kind == TCKind._tk_union) {
            discriminator = readTypeCode(in);
            defaultIndex = in.read_long();
        } else if (kind == TCKind._tk_value) {
            modifier = in.read_short();
            content = readTypeCode(in);
        } else if ((CONTENT_KINDS & (1L << kind)) != 0) {
            content = readTypeCode(in);
        }
        if ((MEMBER_KINDS & (1L << kind)) == 0) return;
        int n = in.read_long();
        // Rejects a negative count, or one larger than the bytes left, before members(n) allocates
        // arrays of that size.
        if (n < 0 || n > in.available())
            throw new org.omg.CORBA.MARSHAL("Bad member count " + n, MinorCodes.IIOPINPUTSTREAM_GROW,
                                            CompletionStatus.COMPLETED_NO);
        members(n);
        for (int i = 0; i < n; i++) {
            if (labels != null) {
                // Each label is read as a value of the discriminator's type into a new Any.
                labels[i] = new AnyImpl(anyOrb());
                labels[i].read_value(in, discriminator);
            }
            memberNames[i] = in.read_string();
            if (memberTypes != null) memberTypes[i] = readTypeCode(in);
            if (visibilities != null) visibilities[i] = in.read_short();
        }
        if (labels != null) {
            // The default member's label becomes the octet 0, as the union constructor expects; a
            // defaultIndex out of range, such as -1, is left alone.
            if (defaultIndex >= 0 && defaultIndex < n) labels[defaultIndex].insert_octet((byte) 0);
            computeLabels();
        }
    }

    /**
     * A value of a kind in NUMBER_KINDS, as a long (floating point as its bits).
     */
    static long readNumber(InputStream in, int kind) {
        // Unsigned kinds are zero-extended, for example a ushort read as -1 becomes 0xFFFF, or
        // 65535.
        switch (kind) {
        case TCKind._tk_short: return in.read_short();
        case TCKind._tk_ushort: return in.read_ushort() & 0xFFFFL;
        case TCKind._tk_long: return in.read_long();
        case TCKind._tk_ulong: case TCKind._tk_enum: return in.read_ulong() & 0xFFFFFFFFL;
        case TCKind._tk_longlong: case TCKind._tk_ulonglong: return in.read_longlong();
        // Floating-point values keep their exact bits, so writeNumber restores the same value.
        case TCKind._tk_float: return Float.floatToIntBits(in.read_float());
        case TCKind._tk_double: return Double.doubleToLongBits(in.read_double());
        case TCKind._tk_boolean: return in.read_boolean() ? 1 : 0;
        case TCKind._tk_char: return in.read_char();
        case TCKind._tk_wchar: return in.read_wchar();
        case TCKind._tk_octet: return in.read_octet();
        }
        throw new BAD_TYPECODE("Not a number kind: " + kind, MinorCodes.TYPECODEIMPL_KIND_INVALID_2, CompletionStatus.COMPLETED_NO);
    }

    /**
     * Narrows v back to the kind's width; the inverse of readNumber.
     */
    static void writeNumber(OutputStream out, int kind, long v) {
        switch (kind) {
        case TCKind._tk_short: case TCKind._tk_ushort: out.write_short((short) v); return;
        case TCKind._tk_long: case TCKind._tk_ulong: case TCKind._tk_enum: out.write_long((int) v); return;
        case TCKind._tk_longlong: case TCKind._tk_ulonglong: out.write_longlong(v); return;
        case TCKind._tk_float: out.write_float(Float.intBitsToFloat((int) v)); return;
        case TCKind._tk_double: out.write_double(Double.longBitsToDouble(v)); return;
        case TCKind._tk_boolean: out.write_boolean(v != 0); return;
        case TCKind._tk_char: out.write_char((char) v); return;
        case TCKind._tk_wchar: out.write_wchar((char) v); return;
        case TCKind._tk_octet: out.write_octet((byte) v); return;
        }
        throw new BAD_TYPECODE("Not a number kind: " + kind, MinorCodes.TYPECODEIMPL_KIND_INVALID_2, CompletionStatus.COMPLETED_NO);
    }

    /**
     * A value of a kind in OBJECT_KINDS.
     */
    static Object readObject(InputStream in, int kind) {
        // Any kind not listed is read as a value type through the CORBA 2.3 stream interface.
        switch (kind) {
        case TCKind._tk_string: return in.read_string();
        case TCKind._tk_wstring: return in.read_wstring();
        case TCKind._tk_any: return in.read_any();
        case TCKind._tk_TypeCode: return in.read_TypeCode();
        case TCKind._tk_Principal: return in.read_Principal();
        case TCKind._tk_objref: return in.read_Object();
        case TCKind._tk_abstract_interface:
            return ((org.omg.CORBA_2_3.portable.InputStream) in).read_abstract_interface();
        }
        return ((org.omg.CORBA_2_3.portable.InputStream) in).read_value();
    }

    static void writeObject(OutputStream out, int kind, Object o) {
        switch (kind) {
        case TCKind._tk_string: out.write_string((String) o); return;
        case TCKind._tk_wstring: out.write_wstring((String) o); return;
        case TCKind._tk_any: out.write_any((Any) o); return;
        case TCKind._tk_TypeCode: out.write_TypeCode((TypeCode) o); return;
        case TCKind._tk_Principal: out.write_Principal((org.omg.CORBA.Principal) o); return;
        case TCKind._tk_objref: out.write_Object((org.omg.CORBA.Object) o); return;
        case TCKind._tk_abstract_interface:
            ((org.omg.CORBA_2_3.portable.OutputStream) out).write_abstract_interface(o);
            return;
        }
        ((org.omg.CORBA_2_3.portable.OutputStream) out).write_value((java.io.Serializable) o);
    }

    /**
     * Copies one value of this type from in to out.
     */
    void copy(InputStream in, OutputStream out) {
        // Works on the unaliased TypeCode; placeholders are resolved along the way.
        TypeCodeImpl t = unalias();
        int k = t.kind;
        // Numbers are copied through a long and objects through a Java object; the remaining kinds
        // are walked structurally.
        if ((NUMBER_KINDS & (1L << k)) != 0) {
            writeNumber(out, k, readNumber(in, k));
            return;
        }
        if ((OBJECT_KINDS & (1L << k)) != 0) {
            writeObject(out, k, readObject(in, k));
            return;
        }
        switch (k) {
        case TCKind._tk_null: case TCKind._tk_void:
            return;
        case TCKind._tk_except:
            // Falls through into the struct case, so an exception is its id followed by its
            // members.
            out.write_string(in.read_string());          // the repository id, then the members
        case TCKind._tk_struct:
            for (int i = 0; i < t.memberTypes.length; i++) t.memberTypes[i].copy(in, out);
            return;
        case TCKind._tk_union:
            // The discriminator is copied first, and its value then chooses the member.
            int dk = t.discriminator.realKind();
            long d = readNumber(in, dk);
            writeNumber(out, dk, d);
            int m = -1;
            // Stops at the first non-default label equal to d; with labels 1 and 2 and a default
            // at index 2, d = 5 selects member 2.
            for (int i = 0; m < 0 && i < t.labelValues.length; i++) {
                if (i != t.defaultIndex && t.labelValues[i] == d) m = i;
            }
            // If nothing matches and there is no default, m stays -1 and only the discriminator is
            // copied.
            if (m < 0) m = t.defaultIndex;
            if (m >= 0) t.memberTypes[m].copy(in, out);
            return;
        case TCKind._tk_sequence: case TCKind._tk_array:
            int n = t.length;
            // An array's length comes from the TypeCode; a sequence carries its own.
            if (k == TCKind._tk_sequence) {
                n = in.read_long();
                // A bound of 0 means unbounded; otherwise a length above the bound is rejected, as
                // is any negative length.
                if (n < 0 || (t.length > 0 && n > t.length))
                    throw new org.omg.CORBA.MARSHAL("Bad sequence length " + n, MinorCodes.IIOPINPUTSTREAM_GROW,
                                                    CompletionStatus.COMPLETED_NO);
                out.write_long(n);
            }
            // Octet elements are copied in one block instead of one element at a time.
            if (t.content.realKind() == TCKind._tk_octet) {
                byte[] b = new byte[n];
                in.read_octet_array(b, 0, n);
                out.write_octet_array(b, 0, n);
            } else {
                for (int i = 0; i < n; i++) t.content.copy(in, out);
            }
            return;
        }
        // Any kind that reaches this point raises MARSHAL.
        throw new org.omg.CORBA.MARSHAL("Values of TCKind " + k + " are not marshalled", MinorCodes.UNSUPPORTED_IDLTYPE,
                                        CompletionStatus.COMPLETED_NO);
    }
}
