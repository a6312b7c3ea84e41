package com.ibm.org.omg.CORBA.ValueDefPackage;

/**
 * The ORB's copy of the IDL struct CORBA::ValueDef::FullValueDescription, with the members the
 * ORB fills; CodeBase_Tie sends the others empty.
 */
public final class FullValueDescription {

    public String name;

    public String id;

    /**
     * Goes into the IDL struct's is_custom; CodeBase_Tie always sends is_abstract as false.
     */
    public boolean is_custom;

    public org.omg.CORBA.ValueMember[] members;

    public String base_value;

    public org.omg.CORBA.TypeCode type;
}
