package com.ibm.rmi.iiop;

import com.ibm.rmi.util.PartnerVersion;

/**
 * The ORB's CDR input stream, the twin of CDROutputStream.
 */
public class CDRInputStream extends com.ibm.CORBA.iiop.CDRInputStream
    implements PartnerVersion, org.omg.CORBA.portable.ValueInputStream {

    public static final Object PENDING_READ = new Object();

    protected org.omg.CORBA.ORB orb;

    public CDRInputStream(org.omg.CORBA.ORB orb, byte[] buf, int size, boolean littleEndian) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    protected CDRInputStream() {
    }

    public void consumeEndian() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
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

    public short getPartnerMajor() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public short getPartnerMinor() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public short getPartnerExtended() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setPartnerVersion(short major, short minor) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setPartnerExtended(short extended) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.Object read_abstract_interface() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.Object read_abstract_interface(java.lang.Class a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean read_boolean() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public char read_char() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public char read_wchar() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public byte read_octet() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public short read_short() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public short read_ushort() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int read_long() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int read_ulong() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public long read_longlong() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public long read_ulonglong() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public float read_float() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public double read_double() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.String read_string() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.String read_wstring() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read_boolean_array(boolean[] a0, int a1, int a2) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read_char_array(char[] a0, int a1, int a2) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read_wchar_array(char[] a0, int a1, int a2) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read_octet_array(byte[] a0, int a1, int a2) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read_short_array(short[] a0, int a1, int a2) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read_ushort_array(short[] a0, int a1, int a2) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read_long_array(int[] a0, int a1, int a2) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read_ulong_array(int[] a0, int a1, int a2) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read_longlong_array(long[] a0, int a1, int a2) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read_ulonglong_array(long[] a0, int a1, int a2) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read_float_array(float[] a0, int a1, int a2) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read_double_array(double[] a0, int a1, int a2) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Object read_Object() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.TypeCode read_TypeCode() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Any read_any() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void start_value() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void end_value() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

}
