/*
 * Stand-in for a CosNaming name server, a program that runs beside the ORB (not part of it), so
 * that corbaname: URLs have a naming context to resolve in. One NamingContextExt over a map of
 * names to objects, served by an ORB's RootPOA: bind, resolve, resolve_str, to_name and
 * to_string. Names have no escapes; contexts are not bound, nested or listed.
 */
package cosnaming;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExtPOA;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;

public class NameServer extends NamingContextExtPOA {

    private final Hashtable bindings = new Hashtable();

    /** A new name server on orb's RootPOA, registered as orb's initial reference "NameService". */
    public static NameServer start(com.ibm.CORBA.iiop.ORB orb) throws Exception {
        POA root = (POA) orb.resolve_initial_references("RootPOA");
        root.the_POAManager().activate();
        NameServer ns = new NameServer();
        orb.register_initial_reference("NameService", root.servant_to_reference(ns));
        return ns;
    }

    public String to_string(NameComponent[] n) throws InvalidName {
        if (n == null || n.length == 0)
            throw new InvalidName();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < n.length; i++)
            b.append(i > 0 ? "/" : "").append(n[i].id).append(n[i].kind.length() > 0 ? "." + n[i].kind : "");
        return b.toString();
    }

    public NameComponent[] to_name(String s) throws InvalidName {
        // Empty components are dropped and a backslash stays an ordinary character, unlike the
        // CosNaming string form, where a backslash escapes the next character.
        StringTokenizer t = new StringTokenizer(s, "/");
        NameComponent[] n = new NameComponent[t.countTokens()];
        for (int i = 0; i < n.length; i++) {
            String c = t.nextToken();
            int dot = c.indexOf('.');
            n[i] = new NameComponent(dot < 0 ? c : c.substring(0, dot), dot < 0 ? "" : c.substring(dot + 1));
        }
        to_string(n); // an empty name is invalid
        return n;
    }

    public org.omg.CORBA.Object resolve_str(String s) throws NotFound, InvalidName {
        return resolve(to_name(s));
    }

    public org.omg.CORBA.Object resolve(NameComponent[] n) throws NotFound, InvalidName {
        // The whole name is one flat key, so a name of several parts is never resolved step by
        // step through nested contexts as a CosNaming server does.
        org.omg.CORBA.Object obj = (org.omg.CORBA.Object) bindings.get(to_string(n));
        if (obj == null)
            throw new NotFound(NotFoundReason.missing_node, n);
        return obj;
    }

    public synchronized void bind(NameComponent[] n, org.omg.CORBA.Object obj) throws InvalidName, AlreadyBound {
        if (bindings.containsKey(to_string(n)))
            throw new AlreadyBound();
        bindings.put(to_string(n), obj);
    }

    private static NO_IMPLEMENT none(String op) {
        return new NO_IMPLEMENT(op + "() not implemented", 1229125892, CompletionStatus.COMPLETED_NO);
    }

    public String to_url(String addr, String name) {
        throw none("to_url");
    }

    public void rebind(NameComponent[] n, org.omg.CORBA.Object obj) {
        throw none("rebind");
    }

    public void unbind(NameComponent[] n) {
        throw none("unbind");
    }

    public void bind_context(NameComponent[] n, NamingContext nc) {
        throw none("bind_context");
    }

    public void rebind_context(NameComponent[] n, NamingContext nc) {
        throw none("rebind_context");
    }

    public void list(int how_many, BindingListHolder bl, BindingIteratorHolder bi) {
        throw none("list");
    }

    public NamingContext new_context() {
        throw none("new_context");
    }

    public NamingContext bind_new_context(NameComponent[] n) {
        throw none("bind_new_context");
    }

    public void destroy() {
        throw none("destroy");
    }
}
