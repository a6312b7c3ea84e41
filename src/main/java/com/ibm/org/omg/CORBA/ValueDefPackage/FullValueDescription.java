package com.ibm.org.omg.CORBA.ValueDefPackage;

/**
 * The ORB's copy of the IDL struct CORBA::ValueDef::FullValueDescription.
 */
public final class FullValueDescription {

    public String id;

    public String base_value;

    public boolean is_custom;

    public org.omg.CORBA.ValueMember[] members;
}
