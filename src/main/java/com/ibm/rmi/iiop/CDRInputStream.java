package com.ibm.rmi.iiop;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.corba.AnyImpl;
import com.ibm.rmi.corba.TypeCodeImpl;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.PartnerVersion;

import org.omg.CORBA.CompletionStatus;

/**
 * The ORB's CDR input stream, the twin of CDROutputStream. It reads one contiguous buffer; a
 * position (get_offset) is an index in buf, so indirections resolve across encapsulations, and
 * alignment counts from alignBase, the start of the stream or of the encapsulation being read.
 * Until setCodeSets is called, char data is ISO 8859-1 and wchar data UCS-2 or UTF-16 (both read
 * alike); setGIOPVersion selects the GIOP 1.0/1.1 wchar rules.
 */
public class CDRInputStream extends com.ibm.CORBA.iiop.CDRInputStream
    implements PartnerVersion, org.omg.CORBA.portable.ValueInputStream, org.omg.CORBA.DataInputStream {

    /**
     * Compared by identity. It stands for a value whose state the caller still has to read.
     */
    public static final Object PENDING_READ = new Object();

    protected org.omg.CORBA.ORB orb;

    protected byte[] buf;

    protected int index;                        // next byte to read

    protected int size;                         // end of the data in buf

    protected int alignBase;

    protected boolean littleEndian;

    protected boolean preGIOP12_CDR;            // GIOP 1.0 and 1.1 wchar and wstring

    protected int tcsChar = 65537;              // ISO 8859-1

    protected int tcsWChar = 65792;             // UCS-2

    private CharToTcsConverter tcsCConverter;

    private java.util.Hashtable typeMap;        // position -> TypeCode read there

    private short partnerMajor, partnerMinor, partnerExtended;

    public CDRInputStream(org.omg.CORBA.ORB orb, byte[] buf, int size, boolean littleEndian) {
        this.orb = orb;
        this.buf = buf;
        this.size = size;
        this.littleEndian = littleEndian;
    }

    protected CDRInputStream() {
    }

    /**
     * An encapsulation of parent that starts at parent's read position and ends at end.
     */
    private CDRInputStream(CDRInputStream parent, int end) {
        this(parent.orb, parent.buf, end, parent.littleEndian);
        // Positions stay indexes in the shared buf. Alignment restarts at the encapsulation's
        // first octet, the byte-order flag: starting at 10, a long after the flag aligns to 14,
        // not 12.
        index = alignBase = parent.index;
        preGIOP12_CDR = parent.preGIOP12_CDR;
        setCodeSets(parent.tcsChar, parent.tcsWChar);
        setPartnerVersion(parent.partnerMajor, parent.partnerMinor);
        // The parent's map is shared, so an indirection inside the encapsulation can reach a
        // TypeCode read outside it.
        typeMap = parent.getTypeMap();
    }

    /**
     * Reads an encapsulation (its length and octets) and returns a stream over it in the byte
     * order its first octet gives; this stream goes on after it.
     */
    public CDRInputStream readEncapsulation() {
        int length = read_long();
        // A negative length, or one past the data, throws MARSHAL before any child stream is made.
        alignAndCheck(1, length);
        CDRInputStream in = new CDRInputStream(this, index + length);
        // The parent skips the whole encapsulation at once, however much of it the child reads.
        index += length;
        in.consumeEndian();
        return in;
    }

    public void setGIOPVersion(byte major, byte minor) {
        // Any major other than 1, or a minor above 1, gets the GIOP 1.2 rules.
        preGIOP12_CDR = (major == 1) && (minor <= 1);
    }

    public void setCodeSets(int tcsChar, int tcsWChar) {
        this.tcsChar = tcsChar;
        this.tcsWChar = tcsWChar;
        // The converter for the new char code set is made on first use.
        tcsCConverter = null;
    }

    public int getCharCodeSet() {
        return tcsChar;
    }

    public int getWCharCodeSet() {
        return tcsWChar;
    }

    public void consumeEndian() {
        littleEndian = read_octet() != 0;
    }

    public int get_offset() {
        return index;
    }

    /**
     * In an encapsulation size is its end index, so this counts only the bytes left in it.
     */
    public int available() {
        return size - index;
    }

    public org.omg.CORBA.ORB orb() {
        return orb;
    }

    /**
     * Moves the read position to the next multiple of align from alignBase and checks that
     * length bytes follow it; at the end of a chunk of a value, the next chunk is entered first.
     */
    protected void alignAndCheck(int align, int length) {
        // After start_value met a null, every read throws the end-of-custom-data MARSHAL until
        // end_value.
        if (noCustomData)
            throw new org.omg.CORBA.MARSHAL("No custom data", MinorCodes.CUSTOM_MARSHAL_STREAM_END, CompletionStatus.COMPLETED_MAYBE);
        // The next chunk's length long sits here, so it has to be read before aligning for the
        // data.
        if (chunked && index >= chunkEnd)
            nextChunk(false);
        // Align must be a power of two. With alignBase 10, index 13 and align 4, pad is 3 and
        // index moves to 14.
        int pad = (index - alignBase) & (align - 1);
        if (pad != 0) {
            index += align - pad;
        }
        // Written as length > size - index so that a huge length cannot overflow index + length.
        if (length < 0 || length > size - index) {
            throw new org.omg.CORBA.MARSHAL("Cannot read " + length + " bytes at " + index
                + " of " + size, MinorCodes.IIOPINPUTSTREAM_GROW, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * An aligned number of n bytes in the stream's byte order.
     */
    private long read(int n) {
        alignAndCheck(n, n);
        long v = 0;
        for (int i = 0; i < n; i++) {
            // Bytes are gathered most significant first, taken from the end for little endian: 01
            // 02 read little endian gives 0x0201.
            v = (v << 8) | (buf[index + (littleEndian ? n - 1 - i : i)] & 0xFF);
        }
        index += n;
        return v;
    }

    private CharToTcsConverter getTcsCConverter() {
        if (tcsCConverter == null) {
            // Code set 0, meaning none was given, reads as the same default as tcsChar.
            CharToTcsConverter cc = CharToTcsConverter.getConverter(tcsChar == 0 ? 65537 : tcsChar);
            // Char reads assume one byte per char, so other code sets are refused.
            if (!cc.isByteOriented())
                throw new org.omg.CORBA.INTERNAL("non-byte-oriented char code set specified",
                                                 MinorCodes.INVALID_CHAR_CODESET_1, CompletionStatus.COMPLETED_NO);
            tcsCConverter = cc;
        }
        return tcsCConverter;
    }

    private static char single(String s) {
        // A byte that converts to no char, or to more than one, throws DATA_CONVERSION.
        if (s.length() != 1)
            throw new org.omg.CORBA.DATA_CONVERSION("Received character is not one Java char",
                                                    MinorCodes.CHARACTER_NOT_MAPPED, CompletionStatus.COMPLETED_NO);
        return s.charAt(0);
    }

    /**
     * GIOP 1.2 wide characters: length octets of 2-byte units, in the stream's byte order unless
     * a byte-order mark leads.
     */
    private String readWide(int length) {
        alignAndCheck(1, length);
        int i = index;
        int end = index + length;
        // The position passes all length octets first, so a byte-order mark and an odd last byte
        // are consumed too.
        index = end;
        boolean little = littleEndian;
        // The mark is read big-endian: FEFF means big-endian data, FFFE little-endian.
        int bom = (length >= 2) ? ((buf[i] & 0xFF) << 8) | (buf[i + 1] & 0xFF) : 0;
        if (bom == 0xFEFF || bom == 0xFFFE) {
            little = (bom == 0xFFFE);
            i += 2;
        }
        // An odd count drops the last byte: 5 octets with no mark give 2 chars.
        char[] c = new char[(end - i) / 2];
        for (int j = 0; j < c.length; j++, i += 2) {
            c[j] = (char) (little ? ((buf[i + 1] & 0xFF) << 8) | (buf[i] & 0xFF)
                                  : ((buf[i] & 0xFF) << 8) | (buf[i + 1] & 0xFF));
        }
        return new String(c);
    }

    public boolean read_boolean() {
        return read_octet() != 0;
    }

    public char read_char() {
        alignAndCheck(1, 1);
        return single(getTcsCConverter().convertToString(buf, index++, 1));
    }

    public char read_wchar() {
        if (preGIOP12_CDR) {
            // Before GIOP 1.2 a wchar is one aligned 2-byte unit with no length octet.
            return (char) read(2);
        }
        // Masked so that lengths 128 to 255 stay positive.
        return single(readWide(read_octet() & 0xFF));
    }

    public byte read_octet() {
        alignAndCheck(1, 1);
        return buf[index++];
    }

    public short read_short() {
        return (short) read(2);
    }

    public short read_ushort() {
        // Unsigned types come back in the signed Java type with the same bits, so 0xFFFF reads as
        // -1.
        return (short) read(2);
    }

    public int read_long() {
        return (int) read(4);
    }

    public int read_ulong() {
        return (int) read(4);
    }

    public long read_longlong() {
        return read(8);
    }

    public long read_ulonglong() {
        return read(8);
    }

    public float read_float() {
        return Float.intBitsToFloat(read_long());
    }

    public double read_double() {
        return Double.longBitsToDouble(read_longlong());
    }

    /**
     * The length counts the terminating zero; a length of 0, which some ORBs send for an empty
     * string, is read as one.
     */
    public java.lang.String read_string() {
        int length = read_long();
        if (length == 0) {
            return "";
        }
        alignAndCheck(1, length);
        // The terminating zero is left out of the conversion but skipped below; its value is not
        // checked.
        String s = getTcsCConverter().convertToString(buf, index, length - 1);
        index += length;
        return s;
    }

    /**
     * GIOP 1.2 gives the length in bytes with no terminator; GIOP 1.0 and 1.1 give the count of
     * 2-byte units including a zero terminator.
     */
    public java.lang.String read_wstring() {
        int length = read_long();
        if (!preGIOP12_CDR) {
            return readWide(length);
        }
        if (length == 0) {
            return "";
        }
        // A length above size could never fit, and length * 2 could overflow, so -1 makes the
        // check throw. Length 3 needs 6 bytes: two chars and the zero unit.
        alignAndCheck(2, length > size ? -1 : length * 2);
        char[] c = new char[length - 1];
        read_wchar_array(c, 0, length - 1);
        // Consumes the zero terminator unit.
        read(2);
        return new String(c);
    }

    public void read_boolean_array(boolean[] value, int offset, int length) {
        for (int i = 0; i < length; i++) value[offset + i] = read_boolean();
    }

    /**
     * Each char is one byte in the char code set.
     */
    public void read_char_array(char[] value, int offset, int length) {
        alignAndCheck(1, length);
        String s = getTcsCConverter().convertToString(buf, index, length);
        index += length;
        // A multi-byte sequence would give fewer chars than bytes, so the counts must match.
        if (s.length() != length)
            throw new org.omg.CORBA.DATA_CONVERSION("Received chars are not one byte each",
                                                    MinorCodes.CHARACTER_NOT_MAPPED, CompletionStatus.COMPLETED_NO);
        s.getChars(0, length, value, offset);
    }

    public void read_wchar_array(char[] value, int offset, int length) {
        for (int i = 0; i < length; i++) value[offset + i] = read_wchar();
    }

    public void read_octet_array(byte[] value, int offset, int length) {
        alignAndCheck(1, length);
        System.arraycopy(buf, index, value, offset, length);
        index += length;
    }

    public void read_short_array(short[] value, int offset, int length) {
        for (int i = 0; i < length; i++) value[offset + i] = read_short();
    }

    public void read_ushort_array(short[] value, int offset, int length) {
        read_short_array(value, offset, length);
    }

    public void read_long_array(int[] value, int offset, int length) {
        for (int i = 0; i < length; i++) value[offset + i] = read_long();
    }

    public void read_ulong_array(int[] value, int offset, int length) {
        read_long_array(value, offset, length);
    }

    public void read_longlong_array(long[] value, int offset, int length) {
        for (int i = 0; i < length; i++) value[offset + i] = read_longlong();
    }

    public void read_ulonglong_array(long[] value, int offset, int length) {
        read_longlong_array(value, offset, length);
    }

    public void read_float_array(float[] value, int offset, int length) {
        for (int i = 0; i < length; i++) value[offset + i] = read_float();
    }

    public void read_double_array(double[] value, int offset, int length) {
        for (int i = 0; i < length; i++) value[offset + i] = read_double();
    }

    public org.omg.CORBA.Principal read_Principal() {
        final byte[] name = new byte[read_long()];
        read_octet_array(name, 0, name.length);
        // The Principal holds the array just read, and name(byte[]) replaces it.
        return new org.omg.CORBA.Principal() {
            private byte[] value = name;

            public byte[] name() {
                return value;
            }

            public void name(byte[] value) {
                this.value = value;
            }
        };
    }

    public org.omg.CORBA.TypeCode read_TypeCode() {
        return TypeCodeImpl.readTypeCode(this);
    }

    public org.omg.CORBA.Any read_any() {
        // The Any gets the ORB only when it is this ORB's own class.
        AnyImpl any = new AnyImpl(orb instanceof com.ibm.rmi.corba.ORB ? (com.ibm.rmi.corba.ORB) orb : null);
        any.read_value(this, read_TypeCode());
        return any;
    }

    /**
     * TypeCodes read from this stream and its encapsulations by position, for indirections.
     */
    public void addTypePosition(TypeCodeImpl tc, int position) {
        // Keys are absolute indexes in buf, and the map is shared with encapsulations.
        getTypeMap().put(new Integer(position), tc);
    }

    public TypeCodeImpl getTypeAtPosition(int position) {
        return (TypeCodeImpl) getTypeMap().get(new Integer(position));
    }

    private java.util.Hashtable getTypeMap() {
        if (typeMap == null)
            typeMap = new java.util.Hashtable(16);
        return typeMap;
    }

    public short getPartnerMajor() {
        return partnerMajor;
    }

    public short getPartnerMinor() {
        return partnerMinor;
    }

    public short getPartnerExtended() {
        return partnerExtended;
    }

    public void setPartnerVersion(short major, short minor) {
        partnerMajor = major;
        partnerMinor = minor;
    }

    public void setPartnerExtended(short extended) {
        partnerExtended = extended;
    }

    /*
     * Values. A value starts with a tag (0x7fffff00 and flags: 1 codebase, 2 one repository id,
     * 8 chunked), 0 (null) or -1 and an offset (a value read before); repository ids and codebases
     * may be -1 and an offset to an earlier copy. The state of a chunked value comes in chunks
     * (a length, then data) between which its nested values sit, and ends with an end tag, minus
     * the nesting depth; an end tag of an enclosing value may close nested values with it.
     */

    private java.util.Hashtable valueCache;     // position of a value's tag -> the value

    private java.util.Hashtable stringCache;    // position of a repository id or codebase -> it

    private com.ibm.rmi.io.ValueHandlerImpl valueHandler;

    private boolean chunked;                    // reading the state of a chunked value

    private int chunkEnd;                       // end of its current chunk

    private int endLevel;                       // chunked values open (all values, old depths)

    private boolean noCustomData;               // start_value met a null: nothing to read until end_value

    private ClassLoader classLoader;

    private org.omg.SendingContext.RunTime sender;

    // The value fast_read_value last left to IIOPInputStream (PENDING_READ).
    private boolean prevIsChunked;

    private int valueIndirection;

    private String repositoryIDString;

    private Class valueClass;

    /**
     * At the end of a chunk: enters the next chunk and returns 0, or returns the value tag found
     * there if tagAllowed. Anything else means the value has no more data: MARSHAL with OMG minor
     * 8, which IIOPInputStream takes for the end of custom data.
     */
    private int nextChunk(boolean tagAllowed) {
        int at = index;
        // Cleared so that reading the length long does not recurse into nextChunk.
        chunked = false;
        int v = read_long();
        chunked = true;
        if (v > 0 && v < 0x7fffff00) {
            // The length counts the bytes after it: a length long at 100 holding 16 leaves data at
            // 104 to 119 and sets chunkEnd to 120.
            chunkEnd = index + v;
            return 0;
        }
        if (v < 0 || !tagAllowed) {
            // Rewound so that the caller, or post_fast_read_value, reads this end tag again.
            index = at;
            throw new org.omg.CORBA.MARSHAL("No more data in the value", MinorCodes.CUSTOM_MARSHAL_STREAM_END,
                                            CompletionStatus.COMPLETED_MAYBE);
        }
        return v;
    }

    /**
     * A value's tag, null or indirection, the first two possibly in a new chunk.
     */
    private int readTag() {
        // A value tag at a chunk's end starts a nested value, so the boundary is tested before the
        // tag is read.
        int tag = (chunked && index >= chunkEnd) ? nextChunk(true) : 0;
        return tag != 0 ? tag : read_long();
    }

    /**
     * Reads the codebase (returned) and repository id (into repositoryIDString, null if absent)
     * after a value tag, and enters the value's state.
     */
    private String enterValue(int tag) {
        // The codebase and repository id sit outside any chunk, so chunk tracking is off while
        // they are read.
        chunked = false;
        String codebase = (tag & 1) != 0 ? readIdString() : null;
        repositoryIDString = (tag & 2) != 0 ? readIdString() : null;
        // endLevel counts chunked values only, unless the partner uses old nesting depths, where
        // every value counts. post_fast_read_value undoes it the same way.
        if ((tag & 8) != 0 || oldNestingDepths())
            endLevel++;
        chunked = (tag & 8) != 0;
        // The first read of the state finds itself at chunkEnd and reads the first chunk length.
        chunkEnd = index;
        return codebase;
    }

    private boolean oldNestingDepths() {
        return com.ibm.rmi.util.PartnerVersionUtil.useOldNestingDepths(getPartnerMajor(), getPartnerMinor());
    }

    /**
     * A repository id or codebase, or the earlier copy an indirection points to.
     */
    private String readIdString() {
        // This is the aligned position of the length long, and indirections name it: index 13 with
        // alignBase 0 gives 16.
        int at = index + ((alignBase - index) & 3);
        if (read_long() != -1) {
            // Rewound so that read_string reads the length itself.
            index = at;
            String s = read_string();
            getCache(false).put(new Integer(at), s);
            return s;
        }
        // The offset is relative to the offset long's own position: a long at 200 holding -40
        // points to 160.
        Object s = getCache(false).get(new Integer(index + read_long()));
        if (s == null)
            throw new org.omg.CORBA.MARSHAL("Bad repository id indirection", 1229125868,
                                            CompletionStatus.COMPLETED_NO);
        return (String) s;
    }

    private java.util.Hashtable getCache(boolean values) {
        if (values)
            return valueCache == null ? (valueCache = new java.util.Hashtable()) : valueCache;
        return stringCache == null ? (stringCache = new java.util.Hashtable()) : stringCache;
    }

    /**
     * Reads a value up to its state, or null, or the value an indirection points to. Strings,
     * classes, boxes and IDL values and entities are read to their end and returned; for other
     * values the state is left to IIOPInputStream: PENDING_READ, with the id, class, position and
     * outer chunking kept for it.
     */
    private Object readValue(Class clz, String formalId, org.omg.CORBA.portable.BoxedValueHelper helper) {
        int tag = readTag();
        if (tag == 0)
            return null;
        if (tag == -1) {
            // As for repository ids, the target is the offset long's position plus the offset.
            int target = index + read_long();
            Object v = getCache(true).get(new Integer(target));
            if (v == null)
                throw new org.omg.CORBA.portable.IndirectionException(target);
            return v;
        }
        // A tag with flags 6 (a list of repository ids) is refused. A tag with no id needs a
        // helper, formal id or class to name the type.
        if (tag < 0x7fffff00 || (tag & 6) == 6
                || (tag & 2) == 0 && helper == null && formalId == null && clz == null)
            throw new org.omg.CORBA.MARSHAL("Unsupported value tag " + Integer.toHexString(tag), MinorCodes.INVALID_START_VALUE,
                                            CompletionStatus.COMPLETED_NO);
        // The position of the tag is the key indirections to this value use.
        int start = index - 4;
        // The outer chunking is restored when the value ends.
        boolean prev = chunked;
        String codebase = enterValue(tag);
        String id = repositoryIDString != null ? repositoryIDString : helper != null ? helper.get_id()
            : formalId != null ? formalId : com.ibm.rmi.util.RepositoryId.createForAnyType(clz);

        Object value;
        if (helper != null) {
            value = helper.read_value(this);
        } else if (id.equals(com.ibm.rmi.util.RepositoryId.kClassDescValueRepID)) {
            // A ClassDesc's state is two String values: a codebase, then a repository id. The
            // result is the Class itself.
            value = read_value(String.class);
            value = loadClass((String) read_value(String.class), (String) value, null);
            if (value == null)
                throw new org.omg.CORBA.MARSHAL("Class of a ClassDesc not found", MinorCodes.UNSPECIFIED_MARSHAL_47,
                                                CompletionStatus.COMPLETED_NO);
        } else if (id.equals("IDL:omg.org/CORBA/WStringValue:1.0")) {
            value = read_wstring();
        } else {
            Class cl = loadClass(id, codebase, clz);
            // Set before the factory reads, so read_value(Serializable) caches the value under
            // this tag while its state is read.
            valueIndirection = start;
            // A class not found is still read by a factory when its id is an IDL id; otherwise it
            // is left pending.
            if (cl == null ? id.startsWith("IDL:") : org.omg.CORBA.portable.ValueBase.class.isAssignableFrom(cl)) {
                value = com.ibm.rmi.util.Utility.getFactory(cl, codebase, orb, id).read_value(this);
            } else if (cl != null && org.omg.CORBA.portable.IDLEntity.class.isAssignableFrom(cl)) {
                value = readIDLEntity(cl, codebase);
            } else {
                // Kept for readPending or IIOPInputStream through the getters below.
                prevIsChunked = prev;
                repositoryIDString = id;
                valueClass = cl;
                return PENDING_READ;
            }
        }
        // Values from the branches above are cached only after their state is read, so an earlier
        // indirection to them throws IndirectionException.
        addToValueCache(start, value);
        post_fast_read_value(prev);
        return value;
    }

    /**
     * The class a repository id names, through the class loader this stream was given, else
     * through clz's; null if there is none (the value's state is then skipped).
     */
    private Class loadClass(String id, String codebase, Class clz) {
        String name = com.ibm.rmi.util.RepositoryId.cache.getId(id).getClassName();
        // No load is needed when no loader was set and clz already is the named class.
        if (clz != null && classLoader == null && clz.getName().equals(name))
            return clz;
        try {
            return javax.rmi.CORBA.Util.loadClass(name, codebase,
                classLoader != null ? classLoader : clz != null ? clz.getClassLoader() : null);
        } catch (ClassNotFoundException e) {
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.trace(4112L, this, "loadClass", id, e);
            return null;
        }
    }

    /**
     * An IDL entity, through the read method of its Helper.
     */
    private Object readIDLEntity(Class cl, String codebase) {
        try {
            return com.ibm.rmi.util.Utility.loadClassForClass(cl.getName() + "Helper", codebase,
                cl.getClassLoader(), cl, cl.getClassLoader())
                .getMethod("read", new Class[] { org.omg.CORBA.portable.InputStream.class })
                .invoke(null, new Object[] { this });
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Runtime exceptions from the Helper, such as MARSHAL, pass through unwrapped.
            if (e.getTargetException() instanceof RuntimeException)
                throw (RuntimeException) e.getTargetException();
            ORBRas.orbTrcLogger.exception(4104L, this, "readIDLEntity", e);
            throw new org.omg.CORBA.MARSHAL(e.getTargetException().toString(), MinorCodes.UNSPECIFIED_MARSHAL_40,
                                            CompletionStatus.COMPLETED_NO);
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "readIDLEntity", e);
            throw new org.omg.CORBA.MARSHAL(e.toString(), MinorCodes.UNSPECIFIED_MARSHAL_37, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Reads the state of the value fast_read_value left pending with the value handler, ends the
     * value, and keeps what readResolve gave in place of the object read.
     */
    private java.io.Serializable readPending() {
        boolean prev = prevIsChunked;
        // Taken before reading, because nested values overwrite valueIndirection and
        // prevIsChunked.
        int offset = valueIndirection;
        // A handler borrowed here goes back to the pool in finally, even on failure. A nested
        // pending read reuses the one already held.
        boolean newHandler = valueHandler == null;
        if (newHandler)
            valueHandler = com.ibm.rmi.io.ValueHandlerPool.getValueHandler();
        try {
            java.io.Serializable value = valueHandler.readValue(this, offset, valueClass, repositoryIDString,
                                                                getSender());
            post_fast_read_value(prev);
            addToValueCache(offset, value);
            return value;
        } finally {
            if (newHandler) {
                com.ibm.rmi.io.ValueHandlerPool.returnValueHandler(valueHandler);
                valueHandler = null;
            }
        }
    }

    /**
     * The CodeBase the partner of the connection a message came on sent, for values whose class
     * differs from the local one.
     */
    private org.omg.SendingContext.RunTime getSender() {
        Connection conn = this instanceof IIOPInputStream ? ((IIOPInputStream) this).getConnection() : null;
        // Made once, and only for an IIOPInputStream whose connection holds a CodeBase reference;
        // otherwise null.
        if (sender == null && conn != null && conn.getCodeBaseRef() != null)
            sender = new com.ibm.org.omg.SendingContext._CodeBaseStub((com.ibm.rmi.corba.ORB) orb,
                                                                      conn.getCodeBaseRef());
        return sender;
    }

    public java.io.Serializable read_value() {
        return read_value((Class) null);
    }

    public java.io.Serializable read_value(Class clz) {
        Object v = readValue(clz, null, null);
        return (java.io.Serializable) (v == PENDING_READ ? readPending() : v);
    }

    public java.io.Serializable read_value(String repositoryId) {
        Object v = readValue(null, repositoryId, null);
        return (java.io.Serializable) (v == PENDING_READ ? readPending() : v);
    }

    public java.io.Serializable read_value(org.omg.CORBA.portable.BoxedValueHelper helper) {
        // Never PENDING_READ: the helper branch reads the value to its end.
        return (java.io.Serializable) readValue(null, null, helper);
    }

    /**
     * The state of an IDL value a factory made, read into it (its factory's read_value calls
     * this).
     */
    public java.io.Serializable read_value(java.io.Serializable value) {
        // Cached before its state is read, so nested indirections back to it resolve.
        addToValueCache(value);
        if (value instanceof org.omg.CORBA.portable.StreamableValue)
            ((org.omg.CORBA.portable.StreamableValue) value)._read(this);
        else
            ((org.omg.CORBA.portable.CustomValue) value).unmarshal(this);
        return value;
    }

    public Object fast_read_value(Class clz) {
        return readValue(clz, null, null);
    }

    /**
     * Ends the value being read: skips what its reader left of its chunks and nested values and
     * reads its end tag (one of an enclosing value closes this one too and is left for it), then
     * goes on with the enclosing value.
     */
    public void post_fast_read_value(boolean prevIsChunked) {
        boolean wasChunked = chunked;
        while (chunked) {
            // Whatever the reader left unread of the chunk is skipped.
            if (index < chunkEnd)
                index = chunkEnd;
            // Off so that reading the next long does not enter a chunk.
            chunked = false;
            int at = index + ((alignBase - index) & 3);
            int tag = read_long();
            if (tag < 0) {
                // An end tag of -n with n below endLevel also closes an enclosing value, so it is
                // left for that value. With endLevel 3, tag -2 is left and tag -3 is consumed.
                if (tag > -endLevel)
                    index = at;
                break;
            }
            chunked = true;
            chunkEnd = index + tag;
            // A value tag where a chunk length would be is a nested value the reader left unread.
            // It is read from its tag and discarded.
            if (tag >= 0x7fffff00) {
                index = chunkEnd = at;
                read_value();
            }
        }
        if (wasChunked || oldNestingDepths())
            endLevel--;
        chunked = prevIsChunked;
        // The enclosing value's next read reads its next chunk length.
        chunkEnd = index;
    }

    /**
     * Enters the custom data that a format 2 writeObject encloses in a value of its own, or sent
     * as a null value where it wrote none.
     */
    public void start_value() {
        int tag = readTag();
        // A null tag means writeObject wrote no custom data.
        noCustomData = tag == 0;
        if (noCustomData)
            return;
        // Custom data must come as a chunked value.
        if (tag < 0x7fffff00 || (tag & 8) == 0)
            throw new org.omg.CORBA.MARSHAL("No custom data value", MinorCodes.INVALID_START_VALUE, CompletionStatus.COMPLETED_NO);
        enterValue(tag);
    }

    public void end_value() {
        if (noCustomData)
            noCustomData = false;
        else
            post_fast_read_value(true);
    }

    public Object fast_read_abstract_interface() {
        // The leading boolean is true for an object reference and false for a value.
        return read_boolean() ? read_Object() : fast_read_value(null);
    }

    public java.lang.Object read_abstract_interface() {
        return read_abstract_interface(null);
    }

    /**
     * An object reference (as an instance of clz if it is a stub class) or a value of class clz.
     */
    public java.lang.Object read_abstract_interface(java.lang.Class clz) {
        if (!read_boolean())
            return read_value(clz);
        // A typed reference read is only for stub classes; any other clz is a value class.
        return clz != null && org.omg.CORBA.portable.ObjectImpl.class.isAssignableFrom(clz)
            ? read_Object(clz) : read_Object();
    }

    /**
     * Reads what CDROutputStream.fast_writeAnyOpt writes: a TypeCode, then a value (which may be
     * PENDING_READ), an object reference or an abstract interface.
     */
    public Object fast_readAnyOpt() {
        switch (read_TypeCode().kind().value()) {
            case org.omg.CORBA.TCKind._tk_value:
            case org.omg.CORBA.TCKind._tk_value_box:
                return fast_read_value(null);
            case org.omg.CORBA.TCKind._tk_objref:
                return read_Object();
            case org.omg.CORBA.TCKind._tk_abstract_interface:
                return fast_read_abstract_interface();
            default:
                throw new org.omg.CORBA.MARSHAL("Unexpected type for any", MinorCodes.UNSPECIFIED_MARSHAL_56,
                                                CompletionStatus.COMPLETED_NO);
        }
    }

    public boolean getPrevIsChunked() {
        return prevIsChunked;
    }

    public int getValueIndirection() {
        return valueIndirection;
    }

    public String getRepositoryIDString() {
        return repositoryIDString;
    }

    public Class getValueClass() {
        return valueClass;
    }

    /**
     * Keeps a value read (or being read) for indirections to the tag of the value last begun.
     */
    public void addToValueCache(Object value) {
        addToValueCache(valueIndirection, value);
    }

    public void addToValueCache(int offset, Object value) {
        // Null is never cached.
        if (value != null)
            getCache(true).put(new Integer(offset), value);
    }

    public boolean getOldSUID() {
        return com.ibm.rmi.util.PartnerVersionUtil.useOldSUID(getPartnerMajor(), getPartnerMinor());
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * Values read from now on are of classes loaded through loader.
     */
    public void setClassLoader(ClassLoader loader) {
        classLoader = loader;
    }

    /** An IOR, as a reference whose delegate calls it (null for the null IOR). */
    public org.omg.CORBA.Object read_Object() {
        com.ibm.rmi.IOR ior = new com.ibm.rmi.IOR(orb);
        ior.read(this);
        return ior.isNull() ? null : ((com.ibm.rmi.corba.ORB) orb).IORToObject(ior);
    }

    /** A reference as an instance of the stub class (an ObjectImpl) that shares its delegate. */
    public org.omg.CORBA.Object read_Object(Class stubClass) {
        org.omg.CORBA.Object obj = read_Object();
        if (obj == null || stubClass.isInstance(obj))
            return obj;
        try {
            // The stub class needs a public no-argument constructor; any failure to build it
            // throws MARSHAL.
            org.omg.CORBA.portable.ObjectImpl stub = (org.omg.CORBA.portable.ObjectImpl) stubClass.newInstance();
            stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
            return stub;
        } catch (Exception e) {
            throw new org.omg.CORBA.MARSHAL("Cannot make a " + stubClass.getName() + ": " + e, 1229125844,
                CompletionStatus.COMPLETED_NO);
        }
    }

    // org.omg.CORBA.DataInputStream, which CustomValue.unmarshal reads from

    public java.lang.Object read_Abstract() {
        return read_abstract_interface();
    }

    public java.io.Serializable read_Value() {
        return read_value();
    }

    public void read_any_array(org.omg.CORBA.AnySeqHolder seq, int offset, int length) {
        for (int i = 0; i < length; i++) seq.value[offset + i] = read_any();
    }

    public void read_boolean_array(org.omg.CORBA.BooleanSeqHolder seq, int offset, int length) {
        read_boolean_array(seq.value, offset, length);
    }

    public void read_char_array(org.omg.CORBA.CharSeqHolder seq, int offset, int length) {
        read_char_array(seq.value, offset, length);
    }

    public void read_wchar_array(org.omg.CORBA.WCharSeqHolder seq, int offset, int length) {
        read_wchar_array(seq.value, offset, length);
    }

    public void read_octet_array(org.omg.CORBA.OctetSeqHolder seq, int offset, int length) {
        read_octet_array(seq.value, offset, length);
    }

    public void read_short_array(org.omg.CORBA.ShortSeqHolder seq, int offset, int length) {
        read_short_array(seq.value, offset, length);
    }

    public void read_ushort_array(org.omg.CORBA.UShortSeqHolder seq, int offset, int length) {
        read_short_array(seq.value, offset, length);
    }

    public void read_long_array(org.omg.CORBA.LongSeqHolder seq, int offset, int length) {
        read_long_array(seq.value, offset, length);
    }

    public void read_ulong_array(org.omg.CORBA.ULongSeqHolder seq, int offset, int length) {
        read_long_array(seq.value, offset, length);
    }

    public void read_longlong_array(org.omg.CORBA.LongLongSeqHolder seq, int offset, int length) {
        read_longlong_array(seq.value, offset, length);
    }

    public void read_ulonglong_array(org.omg.CORBA.ULongLongSeqHolder seq, int offset, int length) {
        read_longlong_array(seq.value, offset, length);
    }

    public void read_float_array(org.omg.CORBA.FloatSeqHolder seq, int offset, int length) {
        read_float_array(seq.value, offset, length);
    }

    public void read_double_array(org.omg.CORBA.DoubleSeqHolder seq, int offset, int length) {
        read_double_array(seq.value, offset, length);
    }

    public String[] _truncatable_ids() {
        return new String[] { "IDL:omg.org/CORBA/DataInputStream:1.0" };
    }
}
