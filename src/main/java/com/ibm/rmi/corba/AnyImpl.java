/*
 * Holds one typed CORBA value, switching between a long, an object reference and a buffered CDR
 * copy according to its TypeCode's kind. Every insert goes through set, which replaces the
 * TypeCode, long and object together and drops any buffered CDR. Every typed extract goes through
 * get, which checks the kind and that a value is present. read_value and write_value move values
 * between streams using the same kind bitmasks, and equal compares two Anys by marshalling both. A
 * Streamable from insert_Streamable stays packed until an extract first decodes it through
 * create_input_stream and read_value.
 */
package com.ibm.rmi.corba;

import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;
import com.ibm.rmi.util.MinorCodes;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * The ORB's Any. Numbers, characters, booleans, octets and enums are held in value; strings,
 * TypeCodes, Anys, Principals, object references, values and Streamables in object; the other
 * types (struct, union, sequence, array, exception) as CDR in stream.
 */
public class AnyImpl extends org.omg.CORBA.Any {

    /**
     * Used to build every CDR stream this Any creates and to convert foreign TypeCodes into
     * TypeCodeImpl.
     */
    private final ORB orb;

    /**
     * A new Any is of kind null, so write_value writes nothing for it while every typed extract
     * throws BAD_OPERATION.
     */
    private TypeCodeImpl typeCode = TypeCodeImpl.get_primitive_tc(TCKind._tk_null);

    /**
     * Floats and doubles are stored as their raw bits and booleans as 1 or 0. Unsigned shorts and
     * longs are stored widened with a mask, so insert_ushort((short) -1) stores 65535 and
     * extract_ushort casts it back to -1.
     */
    private long value;

    private Object object;

    /**
     * Set only by read_value, and only for kinds that are neither number, object, null nor void;
     * any later set clears it.
     */
    private CDROutputStream stream;

    /**
     * False both before the first insert and after type(tc); get and write_value refuse to hand
     * out or marshal a value while it is false.
     */
    private boolean isInitialized;

    public AnyImpl(ORB orb) {
        this.orb = orb;
    }

    /**
     * Clearing stream is required: otherwise create_input_stream and write_value would return the
     * CDR of an earlier constructed value.
     */
    private void set(TypeCodeImpl tc, long value, Object object) {
        typeCode = tc;
        this.value = value;
        this.object = object;
        stream = null;
        isInitialized = true;
    }

    private void set(int kind, long value, Object object) {
        set(TypeCodeImpl.get_primitive_tc(kind), value, object);
    }

    /**
     * A Streamable from insert_Streamable; an IDL value, a StreamableValue, is held as a value.
     */
    private boolean holder() {
        // A StreamableValue is both a Streamable and a ValueBase, and is excluded so it is treated
        // as a value rather than as a holder.
        return object instanceof Streamable && !(object instanceof org.omg.CORBA.portable.ValueBase);
    }

    /**
     * The value if this Any holds one of the kind; a Streamable is unpacked first.
     */
    private long get(int kind, int minor) {
        // Decoding a holder: stream is null after insert_Streamable, so create_input_stream
        // marshals it through write_value's _write branch. read_value then decodes it under the
        // holder's TypeCode and replaces object, so a holder whose _type is long ends up in value
        // and is decoded only once.
        if (holder()) {
            read_value(create_input_stream(), typeCode);
        }
        // The comparison uses realKind, so the exception reports the kind actually found.
        if (!isInitialized || typeCode.realKind() != kind)
            throw new BAD_OPERATION("The Any holds no " + kind + " but kind "
                                    + typeCode.realKind(), minor, CompletionStatus.COMPLETED_NO);
        return value;
    }

    private Object getObject(int kind, int minor) {
        get(kind, minor);
        return object;
    }

    /**
     * Two Anys are equal when their TypeCodes are and their values marshal to the same bytes.
     */
    public boolean equal(org.omg.CORBA.Any any) {
        if (!typeCode.equal(any.type())) return false;
        // The buffer for this Any takes its code sets from its buffered CDR when there is one, and
        // b copies a's code sets, so both sides encode characters alike.
        CDROutputStream a = (stream == null) ? new CDROutputStream(orb)
            : new CDROutputStream(orb, stream.getCharCodeSet(), stream.getWCharCodeSet());
        CDROutputStream b = new CDROutputStream(orb, a.getCharCodeSet(), a.getWCharCodeSet());
        try {
            write_value(a);
            any.write_value(b);
            // Two empty encodings, such as two null Anys, count as equal without copying their
            // buffers.
            return a.getSize() == b.getSize()
                && (a.getSize() == 0 || java.util.Arrays.equals(a.toByteArray(), b.toByteArray()));
        } catch (org.omg.CORBA.DATA_CONVERSION e) {
            return false;                       // b holds a character a's code set cannot
        } finally {
            // The buffers are released even when marshalling throws.
            a.releaseBuffer();
            b.releaseBuffer();
        }
    }

    public org.omg.CORBA.TypeCode type() {
        return typeCode;
    }

    /**
     * Sets the type; the Any then holds no value until one is inserted or read.
     */
    public void type(org.omg.CORBA.TypeCode tc) {
        set(TypeCodeImpl.convert(orb, tc), 0, null);
        // set always marks the Any initialized, so the flag is reset afterwards to leave only the
        // type.
        isInitialized = false;
    }

    /**
     * The internal CDR of constructed types keeps the code sets of the stream it came from.
     */
    public void read_value(InputStream in, org.omg.CORBA.TypeCode tc) throws org.omg.CORBA.MARSHAL {
        TypeCodeImpl t = TypeCodeImpl.convert(orb, tc);
        int k = t.realKind();
        long v = 0;
        Object o = null;
        CDROutputStream s = null;
        // A kind's bit in NUMBER_KINDS or OBJECT_KINDS picks the representation; for example a
        // short has its bit set in NUMBER_KINDS and is read into v.
        if ((TypeCodeImpl.NUMBER_KINDS & (1L << k)) != 0) {
            v = TypeCodeImpl.readNumber(in, k);
        } else if ((TypeCodeImpl.OBJECT_KINDS & (1L << k)) != 0) {
            o = TypeCodeImpl.readObject(in, k);
        } else if (k != TCKind._tk_null && k != TCKind._tk_void) {
            // Constructed values are copied as raw CDR into a buffer that takes the input's code
            // sets when the input is a CDRInputStream, and the ORB defaults otherwise.
            s = (in instanceof CDRInputStream) ? new CDROutputStream(orb,
                ((CDRInputStream) in).getCharCodeSet(), ((CDRInputStream) in).getWCharCodeSet())
                : new CDROutputStream(orb);
            t.copy(in, s);
        }
        set(t, v, o);
        // Assigned after set because set clears stream.
        stream = s;
    }

    public void write_value(OutputStream out) {
        // A holder writes itself before any kind or initialization check, so even an uninitialized
        // holder can be marshalled.
        if (holder()) {
            ((Streamable) object)._write(out);
            return;
        }
        int k = typeCode.realKind();
        // Null and void marshal to nothing, even when no value was ever set.
        if (k == TCKind._tk_null || k == TCKind._tk_void) return;
        if (!isInitialized)
            throw new BAD_OPERATION("The Any holds no value", MinorCodes.BAD_OPERATION_EMPTY_ANY, CompletionStatus.COMPLETED_NO);
        if ((TypeCodeImpl.NUMBER_KINDS & (1L << k)) != 0) {
            TypeCodeImpl.writeNumber(out, k, value);
        } else if ((TypeCodeImpl.OBJECT_KINDS & (1L << k)) != 0) {
            TypeCodeImpl.writeObject(out, k, object);
        } else {
            // The buffered CDR is replayed through the TypeCode, which copies exactly one value of
            // that type.
            typeCode.copy(stream.create_input_stream(), out);
        }
    }

    public org.omg.CORBA.portable.OutputStream create_output_stream() {
        return new CDROutputStream(orb);
    }

    public org.omg.CORBA.portable.InputStream create_input_stream() {
        // Constructed values are read back from their buffer; any other value is marshalled afresh
        // into a new stream on each call.
        if (stream != null) return stream.create_input_stream();
        CDROutputStream out = new CDROutputStream(orb);
        write_value(out);
        return out.create_input_stream();
    }

    public short extract_short() throws BAD_OPERATION {
        return (short) get(TCKind._tk_short, MinorCodes.BAD_OPERATION_EXTRACT_SHORT);
    }

    public void insert_short(short v) {
        set(TCKind._tk_short, v, null);
    }

    public int extract_long() throws BAD_OPERATION {
        return (int) get(TCKind._tk_long, MinorCodes.BAD_OPERATION_EXTRACT_LONG);
    }

    public void insert_long(int v) {
        set(TCKind._tk_long, v, null);
    }

    public long extract_longlong() throws BAD_OPERATION {
        return get(TCKind._tk_longlong, MinorCodes.BAD_OPERATION_EXTRACT_LONGLONG);
    }

    public void insert_longlong(long v) {
        set(TCKind._tk_longlong, v, null);
    }

    public short extract_ushort() throws BAD_OPERATION {
        return (short) get(TCKind._tk_ushort, MinorCodes.BAD_OPERATION_EXTRACT_USHORT);
    }

    public void insert_ushort(short v) {
        set(TCKind._tk_ushort, v & 0xFFFFL, null);
    }

    public int extract_ulong() throws BAD_OPERATION {
        return (int) get(TCKind._tk_ulong, MinorCodes.BAD_OPERATION_EXTRACT_ULONG);
    }

    /**
     * The mask keeps all 32 bits unsigned, so -1 is stored as 4294967295 and extract_ulong's int
     * cast gives -1 again.
     */
    public void insert_ulong(int v) {
        set(TCKind._tk_ulong, v & 0xFFFFFFFFL, null);
    }

    public long extract_ulonglong() throws BAD_OPERATION {
        return get(TCKind._tk_ulonglong, MinorCodes.BAD_OPERATION_EXTRACT_ULONGLONG);
    }

    public void insert_ulonglong(long v) {
        set(TCKind._tk_ulonglong, v, null);
    }

    public float extract_float() throws BAD_OPERATION {
        // The stored long holds the float's int bits, and the cast keeps the low 32 bits before
        // converting them back.
        return Float.intBitsToFloat((int) get(TCKind._tk_float, MinorCodes.BAD_OPERATION_EXTRACT_FLOAT));
    }

    public void insert_float(float v) {
        set(TCKind._tk_float, Float.floatToIntBits(v), null);
    }

    public double extract_double() throws BAD_OPERATION {
        return Double.longBitsToDouble(get(TCKind._tk_double, MinorCodes.BAD_OPERATION_EXTRACT_DOUBLE));
    }

    public void insert_double(double v) {
        set(TCKind._tk_double, Double.doubleToLongBits(v), null);
    }

    public boolean extract_boolean() throws BAD_OPERATION {
        // Any nonzero stored value reads as true.
        return get(TCKind._tk_boolean, MinorCodes.BAD_OPERATION_EXTRACT_BOOLEAN) != 0;
    }

    public void insert_boolean(boolean v) {
        set(TCKind._tk_boolean, v ? 1 : 0, null);
    }

    public char extract_char() throws BAD_OPERATION {
        return (char) get(TCKind._tk_char, MinorCodes.BAD_OPERATION_EXTRACT_CHAR);
    }

    public void insert_char(char v) throws org.omg.CORBA.DATA_CONVERSION {
        set(TCKind._tk_char, v, null);
    }

    public char extract_wchar() throws BAD_OPERATION {
        return (char) get(TCKind._tk_wchar, MinorCodes.BAD_OPERATION_EXTRACT_WCHAR);
    }

    public void insert_wchar(char v) {
        set(TCKind._tk_wchar, v, null);
    }

    public byte extract_octet() throws BAD_OPERATION {
        return (byte) get(TCKind._tk_octet, MinorCodes.BAD_OPERATION_EXTRACT_OCTET);
    }

    public void insert_octet(byte v) {
        set(TCKind._tk_octet, v, null);
    }

    public org.omg.CORBA.Any extract_any() throws BAD_OPERATION {
        return (org.omg.CORBA.Any) getObject(TCKind._tk_any, MinorCodes.BAD_OPERATION_EXTRACT_ANY);
    }

    public void insert_any(org.omg.CORBA.Any v) {
        set(TCKind._tk_any, 0, v);
    }

    public org.omg.CORBA.Object extract_Object() throws BAD_OPERATION {
        return (org.omg.CORBA.Object) getObject(TCKind._tk_objref, MinorCodes.BAD_OPERATION_EXTRACT_OBJECT_1);
    }

    public void insert_Object(org.omg.CORBA.Object v) {
        set(TCKind._tk_objref, 0, v);
    }

    public void insert_Object(org.omg.CORBA.Object v, org.omg.CORBA.TypeCode tc) throws org.omg.CORBA.BAD_PARAM {
        TypeCodeImpl t = TypeCodeImpl.convert(orb, tc);
        // A TypeCode of any other kind is refused before the Any is changed.
        if (t.realKind() != TCKind._tk_objref)
            throw new org.omg.CORBA.BAD_PARAM("insert_Object needs an objref TypeCode", MinorCodes.BAD_OPERATION_INSERT_OBJECT_1,
                                              CompletionStatus.COMPLETED_NO);
        set(t, 0, v);
    }

    /**
     * A value, value box or abstract interface.
     */
    public java.io.Serializable extract_Value() throws BAD_OPERATION {
        int k = typeCode.realKind();
        // Value boxes and abstract interfaces are checked against their own kind. Every other kind
        // is checked against tk_value, so an Any holding, say, a long still fails with
        // BAD_OPERATION.
        boolean other = (k == TCKind._tk_value_box) || (k == TCKind._tk_abstract_interface);
        return (java.io.Serializable) getObject(other ? k : TCKind._tk_value, MinorCodes.BAD_OPERATION_EXTRACT_VALUE);
    }

    public void insert_Value(java.io.Serializable v) {
        set(TypeCodeImpl.convert(orb, (v == null) ? TypeCodeImpl.get_primitive_tc(TCKind._tk_value)
            : com.ibm.rmi.io.ValueUtility.getTypeCode(orb, v, null)), 0, v);
    }

    public void insert_Value(java.io.Serializable v, org.omg.CORBA.TypeCode tc) throws org.omg.CORBA.MARSHAL {
        set(TypeCodeImpl.convert(orb, tc), 0, v);
    }

    public java.lang.String extract_string() throws BAD_OPERATION {
        return (String) getObject(TCKind._tk_string, MinorCodes.BAD_OPERATION_EXTRACT_STRING);
    }

    public void insert_string(java.lang.String v) throws org.omg.CORBA.DATA_CONVERSION, org.omg.CORBA.MARSHAL {
        set(TCKind._tk_string, 0, v);
    }

    public java.lang.String extract_wstring() throws BAD_OPERATION {
        return (String) getObject(TCKind._tk_wstring, MinorCodes.BAD_OPERATION_EXTRACT_WSTRING);
    }

    public void insert_wstring(java.lang.String v) throws org.omg.CORBA.MARSHAL {
        set(TCKind._tk_wstring, 0, v);
    }

    public org.omg.CORBA.TypeCode extract_TypeCode() throws BAD_OPERATION {
        return (TypeCode) getObject(TCKind._tk_TypeCode, MinorCodes.BAD_OPERATION_EXTRACT_TYPECODE);
    }

    public void insert_TypeCode(org.omg.CORBA.TypeCode v) {
        set(TCKind._tk_TypeCode, 0, v);
    }

    public org.omg.CORBA.Principal extract_Principal() throws BAD_OPERATION {
        return (org.omg.CORBA.Principal) getObject(TCKind._tk_Principal, MinorCodes.BAD_OPERATION_EXTRACT_PRINCIPAL);
    }

    public void insert_Principal(org.omg.CORBA.Principal v) {
        set(TCKind._tk_Principal, 0, v);
    }

    public Streamable extract_Streamable() throws org.omg.CORBA.BAD_INV_ORDER {
        // No kind check is made here. Once an extract has decoded a holder, object holds the
        // decoded value, or null for numbers, and this throws BAD_INV_ORDER unless that value is
        // itself a Streamable.
        if (!(object instanceof Streamable))
            throw new org.omg.CORBA.BAD_INV_ORDER("The Any holds no Streamable", MinorCodes.BAD_OPERATION_EMPTY_ANY,
                                                  CompletionStatus.COMPLETED_NO);
        return (Streamable) object;
    }

    public void insert_Streamable(Streamable s) {
        set(TypeCodeImpl.convert(orb, s._type()), 0, s);
    }
}
