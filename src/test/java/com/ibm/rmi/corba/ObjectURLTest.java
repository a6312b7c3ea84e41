/*
 * Checks that string_to_object and resolve_initial_references turn each form of object reference
 * into an object that answers. startOrbs starts a server ORB with a name server, registers the
 * Hello servant both as an initial reference and under a name, records the server's address in
 * loc, and starts a client ORB that bootstraps from the server. Every resolved object is then
 * called through hello, which sends a raw request and reads the reply, so a reference counts only
 * if it answers. Temporary files written by file give each form a file URL as well, and malformed
 * forms must fail with BAD_PARAM.
 */
package com.ibm.rmi.corba;

import static com.ibm.CORBA.iiop.OrbTestSupport.props;
import static com.ibm.CORBA.iiop.OrbTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.CORBA.iiop.ORB;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NameComponent;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Object URLs and initial references of another ORB, asked from a client
 * ORB of a server ORB that serves a Hello object as its initial reference "Hello" and, in the
 * name server, as "a/b.k".
 */
public class ObjectURLTest {

    static ORB server, client;

    /**
     * The server's listen address as host:port, filled in once the server has picked its free
     * port.
     */
    static String loc;

    /**
     * Answers every operation with the string "hi".
     */
    static class Hello extends Servant implements InvokeHandler {
        public String[] _all_interfaces(POA poa, byte[] id) {
            return new String[] { "IDL:test/Hello:1.0" };
        }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            OutputStream out = rh.createReply();
            out.write_string("hi");
            return out;
        }
    }

    @BeforeClass
    public static void startOrbs() throws Exception {
        server = start(new String[0], props(new String[] { "com.ibm.CORBA.LocalHost", "127.0.0.1",
                "com.ibm.CORBA.ListenerPort", "0" }));
        // The name server runs inside the server ORB; the name binds component "a" with an empty
        // kind and component "b" with kind "k", which is what "a/b.k" spells.
        cosnaming.NameServer ns = cosnaming.NameServer.start(server);
        org.omg.CORBA.Object hello = ((POA) server.resolve_initial_references("RootPOA")).servant_to_reference(new Hello());
        server.register_initial_reference("Hello", hello);
        ns.bind(new NameComponent[] { new NameComponent("a", ""), new NameComponent("b", "k") }, hello);
        // The port is read back from the server's IIOP profile because ListenerPort 0 let it pick
        // any free port.
        String port = "" + server.getTransportManager().getServerIIOPProfile().getPort();
        loc = "127.0.0.1:" + port;
        // The client's bootstrap host and port point at the server, and -ORBInitRef maps "Named"
        // to a corbaname URL for the same Hello object.
        client = start(new String[] { "-ORBInitRef", "Named=corbaname::" + loc + "#a/b.k" }, props(new String[] {
                "com.ibm.CORBA.LocalHost", "127.0.0.1", "com.ibm.CORBA.BootstrapHost", "127.0.0.1",
                "com.ibm.CORBA.BootstrapPort", port }));
    }

    static String hello(org.omg.CORBA.Object o) throws Exception {
        while (true) {
            try {
                ObjectImpl obj = (ObjectImpl) o;
                // A RemarshalException means the ORB wants the request built and sent again, so
                // the loop repeats until a reply is read.
                return obj._invoke(obj._request("hello", true)).read_string();
            } catch (RemarshalException e) {
            }
        }
    }

    static String file(String content) throws Exception {
        // The content, with a newline appended, goes into a temporary file deleted when the JVM
        // exits; the caller gets its file: URL, whose content string_to_object must read and
        // resolve.
        File f = File.createTempFile("objurl", ".txt");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(content + "\n");
        w.close();
        return f.toURI().toURL().toString();
    }

    /** Each form, from the client ORB; the first address of the corbaloc is dead. */
    @Test
    public void eachUrlFormResolvesToAnObjectThatAnswers() throws Exception {
        java.net.ServerSocket dead = new java.net.ServerSocket(0);
        dead.close();
        // The forms are a stringified IOR, a corbaloc whose second address uses GIOP 1.2 and
        // escapes the key as "H%65llo" (%65 decodes to "e"), a corbaname against the name server,
        // and a file URL holding a corbaloc.
        String[] urls = { server.object_to_string(server.resolve_initial_references("Hello")),
                "corbaloc:iiop:127.0.0.1:" + dead.getLocalPort() + ",iiop:1.2@" + loc + "/H%65llo",
                "corbaname:iiop:" + loc + "#a/b.k", file("corbaloc::" + loc + "/Hello") };
        for (int i = 0; i < urls.length; i++)
            assertEquals(urls[i], "hi", hello(client.string_to_object(urls[i])));
        // The rir form resolves from the ORB's own initial references.
        assertEquals("hi", hello(server.string_to_object("corbaloc:rir:/Hello")));
    }

    /** Names this ORB does not hold come from the bootstrap server; -ORBInitRef URLs. */
    @Test
    public void unknownNamesAreAskedOfTheBootstrapServer() throws Exception {
        assertEquals("hi", hello(client.resolve_initial_references("Hello")));
        assertEquals("hi", hello(client.resolve_initial_references("Named")));
        // Passing null lists the names the bootstrap server holds, not the client's own.
        assertTrue(Arrays.asList(client.list_initial_services_remote(null)).containsAll(
                Arrays.asList(new String[] { "Hello", "NameService", "RootPOA" })));
        try {
            client.resolve_initial_references("NoSuch");
            fail();
        } catch (InvalidName e) {
        }
        // InitialReferencesURL names the bootstrap server through a resource
        ORB other = start(new String[0], props(new String[] { "com.ibm.CORBA.LocalHost", "127.0.0.1",
                "com.ibm.CORBA.BootstrapPort", "1", "com.ibm.CORBA.InitialReferencesURL",
                file("corbaloc::" + loc + "/INIT") }));
        assertEquals("hi", hello(other.resolve_initial_references("Hello")));
        other.shutdown(false);
    }

    /** Prefix case, null, indirection loops, bad URLs and malformed corbaloc/corbaname forms. */
    @Test
    public void malformedUrlsRaiseBadParam() throws Exception {
        // The scheme and the rir protocol are accepted in mixed case.
        assertEquals("hi", hello(server.string_to_object("CorbaLoc:RIR:/Hello")));
        File loop = File.createTempFile("loop", ".txt");
        loop.deleteOnExit();
        String self = loop.toURI().toURL().toString();
        // The file's only content is its own URL, so resolving it leads back to itself.
        new FileWriter(loop).append(self).close();
        String[] bad = { null, self, "ior:00", "nonsense", "corbaloc:iiop:127.0.0.1:x/k", "corbaloc:http:h/k",
                "corbaloc:rir:,iiop:h/k", "corbaloc:iiop:/k", "corbaloc:iiop:h:1/%zz", "corbaloc:iiop:h:1",
                "corbaloc:rir:/NoSuch", "corbaname:iiop:" + loc + "#no/such" };
        // Each entry pairs by index with bad, and the expected minor code is 0x4F4D0000 plus that
        // entry.
        int[] minor = { 7, 7, 10, 10, 8, 8, 8, 8, 9, 9, 10, 10 };
        for (int i = 0; i < bad.length; i++) {
            try {
                client.string_to_object(bad[i]);
                fail(bad[i]);
            } catch (BAD_PARAM e) {
                assertEquals(bad[i], 0x4F4D0000 + minor[i], e.minor);
            }
        }
    }
}
