package com.ibm.rmi.iiop;

import com.ibm.rmi.corba.AnyImpl;
import com.ibm.rmi.corba.TypeCodeImpl;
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
    implements PartnerVersion, org.omg.CORBA.portable.ValueInputStream {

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
        index = alignBase = parent.index;
        preGIOP12_CDR = parent.preGIOP12_CDR;
        setCodeSets(parent.tcsChar, parent.tcsWChar);
        setPartnerVersion(parent.partnerMajor, parent.partnerMinor);
        typeMap = parent.getTypeMap();
    }

    /**
     * Reads an encapsulation (its length and octets) and returns a stream over it in the byte
     * order its first octet gives; this stream goes on after it.
     */
    public CDRInputStream readEncapsulation() {
        int length = read_long();
        alignAndCheck(1, length);
        CDRInputStream in = new CDRInputStream(this, index + length);
        index += length;
        in.consumeEndian();
        return in;
    }

    public void setGIOPVersion(byte major, byte minor) {
        preGIOP12_CDR = (major == 1) && (minor <= 1);
    }

    public void setCodeSets(int tcsChar, int tcsWChar) {
        this.tcsChar = tcsChar;
        this.tcsWChar = tcsWChar;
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

    public int available() {
        return size - index;
    }

    public org.omg.CORBA.ORB orb() {
        return orb;
    }

    /**
     * Moves the read position to the next multiple of align from alignBase and checks that
     * length bytes follow it.
     */
    protected void alignAndCheck(int align, int length) {
        int pad = (index - alignBase) & (align - 1);
        if (pad != 0) {
            index += align - pad;
        }
        if (length < 0 || length > size - index) {
            throw new org.omg.CORBA.MARSHAL("Cannot read " + length + " bytes at " + index
                + " of " + size, 1229125844, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * An aligned number of n bytes in the stream's byte order.
     */
    private long read(int n) {
        alignAndCheck(n, n);
        long v = 0;
        for (int i = 0; i < n; i++) {
            v = (v << 8) | (buf[index + (littleEndian ? n - 1 - i : i)] & 0xFF);
        }
        index += n;
        return v;
    }

    private CharToTcsConverter getTcsCConverter() {
        if (tcsCConverter == null) {
            CharToTcsConverter cc = CharToTcsConverter.getConverter(tcsChar == 0 ? 65537 : tcsChar);
            if (!cc.isByteOriented())
                throw new org.omg.CORBA.INTERNAL("non-byte-oriented char code set specified",
                                                 1229125042, CompletionStatus.COMPLETED_NO);
            tcsCConverter = cc;
        }
        return tcsCConverter;
    }

    private static char single(String s) {
        if (s.length() != 1)
            throw new org.omg.CORBA.DATA_CONVERSION("Received character is not one Java char",
                                                    1330446337, CompletionStatus.COMPLETED_NO);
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
        index = end;
        boolean little = littleEndian;
        int bom = (length >= 2) ? ((buf[i] & 0xFF) << 8) | (buf[i + 1] & 0xFF) : 0;
        if (bom == 0xFEFF || bom == 0xFFFE) {
            little = (bom == 0xFFFE);
            i += 2;
        }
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
            return (char) read(2);
        }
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
        alignAndCheck(2, length > size ? -1 : length * 2);
        char[] c = new char[length - 1];
        read_wchar_array(c, 0, length - 1);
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
        if (s.length() != length)
            throw new org.omg.CORBA.DATA_CONVERSION("Received chars are not one byte each",
                                                    1330446337, CompletionStatus.COMPLETED_NO);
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
        AnyImpl any = new AnyImpl(orb instanceof com.ibm.rmi.corba.ORB ? (com.ibm.rmi.corba.ORB) orb : null);
        any.read_value(this, read_TypeCode());
        return any;
    }

    /**
     * TypeCodes read from this stream and its encapsulations by position, for indirections.
     */
    public void addTypePosition(TypeCodeImpl tc, int position) {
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

    public Object fast_read_abstract_interface() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean getPrevIsChunked() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int getValueIndirection() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String getRepositoryIDString() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Class getValueClass() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void addToValueCache(Object value) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void addToValueCache(int offset, Object value) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Object fast_read_value(Class clz) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean getOldSUID() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void post_fast_read_value(boolean prevIsChunked) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Object fast_readAnyOpt() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ClassLoader getClassLoader() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.Object read_abstract_interface() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.Object read_abstract_interface(java.lang.Class a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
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
            org.omg.CORBA.portable.ObjectImpl stub = (org.omg.CORBA.portable.ObjectImpl) stubClass.newInstance();
            stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
            return stub;
        } catch (Exception e) {
            throw new org.omg.CORBA.MARSHAL("Cannot make a " + stubClass.getName() + ": " + e, 1229125844,
                CompletionStatus.COMPLETED_NO);
        }
    }

    public void start_value() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void end_value() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
