/*
 * Client stub for Echo: echo sends the argument as an any in an "echo" request expecting a reply,
 * reads the any result, and retries itself whenever the ORB asks for remarshalling.
 */
package com.ibm.rmi.io;

import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * The stub of Echo, as an RMI-IIOP stub compiler writes it: the argument and result as anys.
 */
public class _Echo_Stub extends javax.rmi.CORBA.Stub implements Echo {

    public String[] _ids() {
        return new String[] { "RMI:com.ibm.rmi.io.Echo:0000000000000000" };
    }

    public Object echo(Object o) throws java.rmi.RemoteException {
        InputStream in = null;
        try {
            org.omg.CORBA.portable.OutputStream out = _request("echo", true);
            Util.writeAny(out, o);
            in = _invoke(out);
            return Util.readAny(in);
        } catch (ApplicationException e) {
            throw new java.rmi.UnexpectedException(e.getId());
        } catch (RemarshalException e) {
            // Sends the whole request again, for example after the target moved.
            return echo(o);
        } catch (SystemException e) {
            throw Util.mapSystemException(e);
        } finally {
            // in is still null when the request failed before _invoke returned.
            _releaseReply(in);
        }
    }
}
