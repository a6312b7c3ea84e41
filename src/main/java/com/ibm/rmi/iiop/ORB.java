package com.ibm.rmi.iiop;

import com.ibm.rmi.util.PartnerVersion;

/**
 * The IIOP layer of the ORB: stream factories, GIOP, code sets, the CodeBase IOR and the
 * exception detail mode.
 */
public abstract class ORB extends com.ibm.rmi.corba.ORB {

    public abstract boolean isShortExceptionDetails();

    protected abstract com.ibm.CORBA.iiop.CDROutputStream newOutputStream();

    protected abstract com.ibm.CORBA.iiop.CDRInputStream newInputStream(byte[] buf, int size);

    /**
     * These overrides only delegate to the superclass. Overriding them here makes the protected
     * members callable from the other classes of this package.
     */
    protected int getFragmentSize() {
        return super.getFragmentSize();
    }

    protected int getWCharDefault() {
        return super.getWCharDefault();
    }

    protected com.ibm.CORBA.iiop.IOR getServantIOR(PartnerVersion pv) {
        return super.getServantIOR(pv);
    }

    protected com.ibm.CORBA.iiop.CodeSetComponentInfo getCodeSetComponentInfo() {
        return super.getCodeSetComponentInfo();
    }

    protected com.ibm.CORBA.iiop.ThreadPool getThreadPool() {
        return super.getThreadPool();
    }
}
