package com.ibm.rmi.pi;

/**
 * The ORB's CodecFactory.
 */
public class CodecFactoryImpl extends org.omg.CORBA.LocalObject implements org.omg.IOP.CodecFactory {

    public CodecFactoryImpl(com.ibm.rmi.corba.ORB orb) {
    }

    public org.omg.IOP.Codec create_codec(org.omg.IOP.Encoding a0) throws org.omg.IOP.CodecFactoryPackage.UnknownEncoding {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

}
