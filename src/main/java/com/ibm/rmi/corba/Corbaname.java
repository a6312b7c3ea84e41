package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ObjectURL;
import com.ibm.rmi.util.MinorCodes;

/**
 * A corbaname: URL (INS): a corbaloc locator whose key ("NameService" when empty) names a
 * NamingContext, then "#" and a stringified name with %-escapes, resolved in that context. With
 * no name the context itself is the result.
 */
public class Corbaname extends ObjectURL {

    private final Corbaloc context;

    private final String name;

    public Corbaname(String url) {
        int hash = url.indexOf('#');
        // The locator ends at '#'. The default key makes an empty key name the NameService.
        context = new Corbaloc(url.substring("corbaname:".length(), hash < 0 ? url.length() : hash),
                "NameService");
        // With no '#', or nothing after it, the name is empty and resolve returns the context
        // itself.
        name = hash < 0 ? "" : Corbaloc.unescape(url.substring(hash + 1));
    }

    public org.omg.CORBA.Object resolve(com.ibm.CORBA.iiop.ORB orb) {
        org.omg.CORBA.Object ctx = context.resolve(orb);
        if (name.length() == 0)
            return ctx;
        try {
            return org.omg.CosNaming.NamingContextExtHelper.narrow(ctx).resolve_str(name);
        } catch (org.omg.CORBA.UserException e) {
            throw Corbaloc.bad("corbaname: cannot resolve " + name + ": " + e, MinorCodes.INS_OTHER);
        }
    }
}
