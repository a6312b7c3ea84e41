package com.ibm.rmi.corba;

import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.util.MinorCodes;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.StringSeqHelper;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * The ORB's initial references: its own, those named by -ORBInitRef, and those of a bootstrap
 * server.
 */
public class InitialReferenceClient {

    private final ORB orb;

    /** -ORBInitRef name=URL entries; as INS says, they win over the ORB's own references. */
    private final Hashtable urls = new Hashtable();

    /**
     * References given to register_initial_reference; each name is held at most once.
     */
    private final Hashtable refs = new Hashtable();

    /** Where the bootstrap server of another ORB is asked (the remote part). */
    int initialServicesPort = ORB.defaultInitialServicesPort;

    URL servicesURL;

    public InitialReferenceClient(ORB orb) {
        this.orb = orb;
    }

    public void setDefaultRefs(String[] args) {
        for (int i = 0; args != null && i < args.length; i++) {
            if ("-ORBInitRef".equals(args[i])) {
                // The value after the flag is consumed here so it is not read as a flag. A
                // trailing -ORBInitRef passes null, which addInitRef rejects.
                addInitRef(i + 1 < args.length ? args[++i] : null);
            }
        }
    }

    /** The application's org.omg.CORBA.ORBInitRef property, name=URL as in -ORBInitRef. */
    public void setDefaultRefsFromProperties(Properties props) {
        if (props != null && props.getProperty("org.omg.CORBA.ORBInitRef") != null) {
            addInitRef(props.getProperty("org.omg.CORBA.ORBInitRef"));
        }
    }

    private void addInitRef(String ref) {
        int eq = ref == null ? -1 : ref.indexOf('=');
        // eq is -1 when there is no '=', and 0 for an empty name such as "=corbaloc:...".
        if (eq < 1) {
            throw new BAD_PARAM("-ORBInitRef needs name=URL: " + ref, MinorCodes.ORBINITREF_FORMAT,
                    CompletionStatus.COMPLETED_NO);
        }
        // For example, "NameService=" has a name but no URL.
        if (eq == ref.length() - 1) {
            throw new BAD_PARAM("-ORBInitRef without URL: " + ref, MinorCodes.ORBINITREF_MISSING_OBJECTURL,
                    CompletionStatus.COMPLETED_NO);
        }
        // The URL is everything after the first '=', so "a=b=c" gives name "a" and URL "b=c". A
        // later entry for the same name replaces the earlier one.
        urls.put(ref.substring(0, eq), ref.substring(eq + 1));
    }

    public void setInitialServicesPort(int port) {
        initialServicesPort = port;
    }

    public void setServicesURL(URL url) {
        servicesURL = url;
    }

    public synchronized String[] list_initial_services() {
        // Each name is listed once, even when it is both registered and given by -ORBInitRef.
        Vector names = new Vector(refs.keySet());
        for (java.util.Iterator i = urls.keySet().iterator(); i.hasNext();) {
            Object name = i.next();
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /** A name this ORB does not hold is asked of the bootstrap server. */
    public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName {
        org.omg.CORBA.Object obj = lookup(name);
        // A null name finds nothing here and then gets InvalidName without asking any server.
        return obj != null ? obj : resolve_initial_references_remote(name, null);
    }

    /** This ORB's reference for name (an -ORBInitRef URL resolved), or null. */
    org.omg.CORBA.Object lookup(String name) {
        if (name == null) {
            return null;
        }
        String url = (String) urls.get(name);
        // The URL is resolved again on every lookup, and it wins over a registered reference of
        // the same name.
        return url != null ? orb.string_to_object(url) : (org.omg.CORBA.Object) refs.get(name);
    }

    /**
     * The first reference for name that the bootstrap servers (see ask) give; InvalidName when
     * none does, also when none answers.
     */
    public org.omg.CORBA.Object resolve_initial_references_remote(String name, String[] urls) throws InvalidName {
        org.omg.CORBA.Object obj = null;
        try {
            // A SystemException here means no server answered; it is traced and ends as
            // InvalidName.
            obj = name == null ? null : (org.omg.CORBA.Object) ask(urls, name);
        } catch (SystemException e) {
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(8208L, this, "resolve_initial_references_remote", "no bootstrap server: " + e);
            }
        }
        if (obj == null) {
            throw new InvalidName(name);
        }
        return obj;
    }

    public String[] list_initial_services_remote(String[] urls) {
        // Throws the last failure when no server answers; an empty urls array gives null.
        return (String[]) ask(urls, null);
    }

    /**
     * Asks the bootstrap servers named by urls (object URLs; null: the one that the
     * InitialReferencesURL resource names, else corbaloc BootstrapHost:BootstrapPort, key "INIT")
     * in turn: "get" name, or "list" for a null name. The first answer that is not nil is given;
     * when no server answers, the last failure is thrown.
     */
    private Object ask(String[] urls, String name) {
        // With BootstrapHost h and port 2809, the default is "corbaloc:iiop:h:2809/INIT".
        if (urls == null) {
            urls = new String[] { servicesURL != null ? servicesURL.toString()
                    : "corbaloc:iiop:" + orb.getBootstrapHost() + ":" + initialServicesPort + "/INIT" };
        }
        SystemException failure = null;
        for (int i = 0; i < urls.length; i++) {
            try {
                ObjectImpl server = (ObjectImpl) orb.string_to_object(urls[i]);
                // Only a RemarshalException repeats the request to the same server; any other
                // exception moves on to the next URL.
                while (true) {
                    try {
                        OutputStream out = server._request(name == null ? "list" : "get", true);
                        if (name != null) {
                            out.write_string(name);
                        }
                        InputStream in = server._invoke(out);
                        Object answer = name == null ? StringSeqHelper.read(in) : in.read_Object();
                        if (answer != null) {
                            return answer;
                        }
                        // A nil answer is no failure: the next server is asked, and when all
                        // answer nil without failing, the result is null.
                        break;
                    } catch (RemarshalException e) {
                    }
                }
            } catch (SystemException e) {
                // Only the last failure is kept. It is thrown even if a later server answered nil.
                failure = e;
            } catch (ApplicationException e) {
                // A user exception from a bootstrap server becomes UNKNOWN, COMPLETED_YES, with
                // its repository id as message.
                failure = new org.omg.CORBA.UNKNOWN(e.getId(), MinorCodes.UNKNOWN_USER_EXC, CompletionStatus.COMPLETED_YES);
            }
        }
        if (failure != null) {
            throw failure;
        }
        return null;
    }

    /** An empty name or a nil object is BAD_PARAM (OMG minor 24, 27), a name in use InvalidName. */
    public synchronized void register_initial_reference(String name, org.omg.CORBA.Object obj)
            throws InvalidName {
        if (name == null || name.length() == 0) {
            throw new BAD_PARAM("Empty initial reference name", 1330446360,
                    CompletionStatus.COMPLETED_NO);
        }
        if (obj == null) {
            throw new BAD_PARAM("Nil initial reference " + name, MinorCodes.NULL_OBJECT_ON_REGISTER,
                    CompletionStatus.COMPLETED_NO);
        }
        // A name known only through -ORBInitRef is not in refs, so registering it succeeds, but
        // lookup still answers the URL's object.
        if (refs.containsKey(name)) {
            throw new InvalidName(name + " is already registered");
        }
        refs.put(name, obj);
    }
}
