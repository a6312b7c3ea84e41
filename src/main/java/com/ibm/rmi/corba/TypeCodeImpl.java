package com.ibm.rmi.corba;

import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;

/**
 * The ORB's TypeCode.
 */
public class TypeCodeImpl extends TypeCode {

    public TypeCodeImpl(int kind) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, TypeCode tc) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, String id) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, int bound) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, int bound, int offset) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, int length, TypeCode element) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, short digits, short scale) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, TypeCode content) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, StructMember[] members) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, TypeCode discriminator,
            UnionMember[] members) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, String[] members) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, short modifier,
            TypeCode concreteBase, ValueMember[] members) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static TypeCodeImpl get_primitive_tc(int kind) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public static TypeCodeImpl get_primitive_tc(TCKind kind) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void write_value(org.omg.CORBA.portable.OutputStream out) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int writeValueOpt(com.ibm.rmi.iiop.CDROutputStream out) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean equal(org.omg.CORBA.TypeCode a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean equivalent(org.omg.CORBA.TypeCode a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.TypeCode get_compact_typecode() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.TCKind kind() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.String id() throws org.omg.CORBA.TypeCodePackage.BadKind {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.String name() throws org.omg.CORBA.TypeCodePackage.BadKind {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int member_count() throws org.omg.CORBA.TypeCodePackage.BadKind {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.String member_name(int a0) throws org.omg.CORBA.TypeCodePackage.BadKind, org.omg.CORBA.TypeCodePackage.Bounds {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.TypeCode member_type(int a0) throws org.omg.CORBA.TypeCodePackage.BadKind, org.omg.CORBA.TypeCodePackage.Bounds {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Any member_label(int a0) throws org.omg.CORBA.TypeCodePackage.BadKind, org.omg.CORBA.TypeCodePackage.Bounds {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.TypeCode discriminator_type() throws org.omg.CORBA.TypeCodePackage.BadKind {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int default_index() throws org.omg.CORBA.TypeCodePackage.BadKind {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int length() throws org.omg.CORBA.TypeCodePackage.BadKind {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.TypeCode content_type() throws org.omg.CORBA.TypeCodePackage.BadKind {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public short fixed_digits() throws org.omg.CORBA.TypeCodePackage.BadKind {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public short fixed_scale() throws org.omg.CORBA.TypeCodePackage.BadKind {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public short member_visibility(int a0) throws org.omg.CORBA.TypeCodePackage.BadKind, org.omg.CORBA.TypeCodePackage.Bounds {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public short type_modifier() throws org.omg.CORBA.TypeCodePackage.BadKind {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.TypeCode concrete_base_type() throws org.omg.CORBA.TypeCodePackage.BadKind {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

}
