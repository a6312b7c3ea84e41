/*
 * Calls a partner's CodeBase meta operation and caches each answer. meta first checks the static
 * table. On the first remote call it turns the stored IOR into an object and takes over its
 * delegate, then sends the repository id. It copies the six members it keeps out of the IDL
 * FullValueDescription.
 */
package com.ibm.org.omg.SendingContext;

import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;
import com.ibm.rmi.util.MinorCodes;

import java.util.Hashtable;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ValueDefPackage.FullValueDescriptionHelper;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Client stub of a partner's CodeBase (the IOR it sent in SendingContextRunTime), made a reference
 * when first asked. Answers are kept by repository id, which names one version of a class.
 */
public class _CodeBaseStub extends org.omg.CORBA.portable.ObjectImpl
        implements CodeBase, org.omg.SendingContext.RunTime {

    /**
     * Static, so the cache is shared by every stub in the JVM, whichever partner answered;
     * Hashtable synchronizes each get and put.
     */
    private static final Hashtable answers = new Hashtable();

    private final com.ibm.rmi.corba.ORB orb;

    private com.ibm.rmi.IOR ior;

    public _CodeBaseStub(com.ibm.rmi.corba.ORB orb, com.ibm.rmi.IOR ior) {
        this.orb = orb;
        this.ior = ior;
    }

    public String[] _ids() {
        return new String[] { "IDL:omg.org/SendingContext/CodeBase:1.0" };
    }

    public FullValueDescription meta(String repositoryId) {
        FullValueDescription fvd = (FullValueDescription) answers.get(repositoryId);
        if (fvd != null)
            return fvd;
        // Stays null until a reply arrives, so the finally block also runs when the request fails
        // before any reply.
        InputStream in = null;
        if (ior != null) {
            // Done once: clearing ior afterwards makes later calls reuse the delegate set here.
            _set_delegate(((org.omg.CORBA.portable.ObjectImpl) orb.IORToObject(ior))._get_delegate());
            ior = null;
        }
        try {
            org.omg.CORBA.portable.OutputStream out = _request("meta", true);
            out.write_string(repositoryId);
            in = _invoke(out);
            org.omg.CORBA.ValueDefPackage.FullValueDescription d = FullValueDescriptionHelper.read(in);
            fvd = new FullValueDescription();
            fvd.name = d.name;
            fvd.id = d.id;
            fvd.is_custom = d.is_custom;
            fvd.members = d.members;
            fvd.base_value = d.base_value;
            fvd.type = d.type;
            answers.put(repositoryId, fvd);
            return fvd;
        } catch (RemarshalException e) {
            // A remarshal starts meta over with the same id, which checks the cache again and then
            // resends.
            return meta(repositoryId);
        } catch (ApplicationException e) {
            // The stub expects no user exception from meta, so any application exception becomes a
            // MARSHAL naming the exception's repository id.
            throw new MARSHAL("Unexpected exception " + e.getId(), MinorCodes.UNSPECIFIED_MARSHAL_56, CompletionStatus.COMPLETED_MAYBE);
        } finally {
            _releaseReply(in);
        }
    }
}
