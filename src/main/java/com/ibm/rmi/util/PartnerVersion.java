package com.ibm.rmi.util;

/**
 * The ORB version of the partner at the other end of a connection or stream.
 */
public interface PartnerVersion {

    short getPartnerMajor();

    short getPartnerMinor();

    short getPartnerExtended();

    /**
     * The extended part is set apart, through setPartnerExtended.
     */
    void setPartnerVersion(short major, short minor);

    void setPartnerExtended(short extended);
}
