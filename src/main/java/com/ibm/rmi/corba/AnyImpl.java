package com.ibm.rmi.corba;

/**
 * The ORB's Any.
 */
public class AnyImpl extends org.omg.CORBA.Any {

    public AnyImpl(ORB orb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean equal(org.omg.CORBA.Any a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.TypeCode type() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void type(org.omg.CORBA.TypeCode a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read_value(org.omg.CORBA.portable.InputStream a0, org.omg.CORBA.TypeCode a1) throws org.omg.CORBA.MARSHAL {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void write_value(org.omg.CORBA.portable.OutputStream a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.portable.OutputStream create_output_stream() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.portable.InputStream create_input_stream() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public short extract_short() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_short(short a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int extract_long() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_long(int a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public long extract_longlong() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_longlong(long a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public short extract_ushort() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_ushort(short a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int extract_ulong() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_ulong(int a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public long extract_ulonglong() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_ulonglong(long a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public float extract_float() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_float(float a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public double extract_double() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_double(double a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean extract_boolean() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_boolean(boolean a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public char extract_char() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_char(char a0) throws org.omg.CORBA.DATA_CONVERSION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public char extract_wchar() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_wchar(char a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public byte extract_octet() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_octet(byte a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Any extract_any() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_any(org.omg.CORBA.Any a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Object extract_Object() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_Object(org.omg.CORBA.Object a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.io.Serializable extract_Value() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_Value(java.io.Serializable a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_Value(java.io.Serializable a0, org.omg.CORBA.TypeCode a1) throws org.omg.CORBA.MARSHAL {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_Object(org.omg.CORBA.Object a0, org.omg.CORBA.TypeCode a1) throws org.omg.CORBA.BAD_PARAM {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.String extract_string() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_string(java.lang.String a0) throws org.omg.CORBA.DATA_CONVERSION, org.omg.CORBA.MARSHAL {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.String extract_wstring() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_wstring(java.lang.String a0) throws org.omg.CORBA.MARSHAL {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.TypeCode extract_TypeCode() throws org.omg.CORBA.BAD_OPERATION {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void insert_TypeCode(org.omg.CORBA.TypeCode a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

}
