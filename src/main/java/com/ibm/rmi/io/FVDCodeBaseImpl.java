package com.ibm.rmi.io;

/**
 * The SendingContext CodeBase a server offers: full value descriptions of its classes.
 */
public class FVDCodeBaseImpl implements com.ibm.org.omg.SendingContext.CodeBase {

    public FVDCodeBaseImpl() {
    }

    public void setPartnerVersion(short major, short minor) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setPartnerExtended(short extended) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription meta(String repositoryId) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
