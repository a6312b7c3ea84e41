package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ORBConnection;
import com.ibm.CORBA.transport.TransportConnection;
import com.ibm.rmi.util.PartnerVersion;

/**
 * A GIOP connection.
 */
public class Connection implements CDRConnection, PartnerVersion, ORBConnection {

    public String localHost() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int localPort() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isPostInitialReplyContexts() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setPostInitialReplyContexts() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Object getConnectionData() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int getCharCodeSet() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int getWCharCodeSet() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setCodeSets(int charCodeSet, int wcharCodeSet) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void setCodeBaseRef(com.ibm.rmi.IOR codeBase) {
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

    public void setStreams(java.io.InputStream in, java.io.OutputStream out, TransportConnection tc) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void abortConnection() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
