/*
 * Runs two ORBs in one JVM: a server listening on a loopback port the OS picks, and a client with
 * client callbacks enabled and no ListenerPort given. Each test talks to Adder, an ObjectImpl that
 * is its own InvokeHandler, through the static call helper. call builds a request with _request,
 * writes an optional object argument and an int, and returns the int in the reply. The tests cover
 * connect and disconnect keeping one reference, register needing an ObjectResolver, and a server
 * calling back a client object. Both ORBs are static state started once before any test runs.
 */
package com.ibm.CORBA.iiop;

import static com.ibm.CORBA.iiop.OrbTestSupport.props;
import static com.ibm.CORBA.iiop.OrbTestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 * Objects connected and registered without a POA, and client callbacks, between two ORBs.
 */
public class ConnectTest {

    /**
     * Shared by every test. Adder._invoke uses server to find the callback connection, so it must
     * be set before any "back" request arrives.
     */
    static ORB server, client;

    /** "add" answers its argument plus one; "back" calls add on the object passed and adds 10. */
    public static class Adder extends ObjectImpl implements InvokeHandler {
        /**
         * via is the connection a "back" request came in on, and back is the connection the server
         * ORB picks to reach the callback object. Both are written during dispatch and read by the
         * test thread after the call returns, so they are volatile.
         */
        volatile com.ibm.rmi.iiop.Connection via, back;
        /**
         * The callback reference as the server ORB read it. It is kept so a later step can call it
         * from the server after the client disconnects it.
         */
        volatile org.omg.CORBA.Object cb;

        public String[] _ids() {
            return new String[] { "IDL:test/Adder:1.0" };
        }

        /**
         * Only "back" is told apart; any other operation name is handled as add. For example,
         * "add" with 5 replies 6, and "back" with cb and 4 makes a nested add(cb, 4) = 5 and
         * replies 15.
         */
        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            int r;
            if (op.equals("back")) {
                cb = in.read_Object();
                // The server-side input stream is cast to ServerRequestImpl to learn which
                // connection carried this request.
                via = ((com.ibm.rmi.iiop.ServerRequestImpl) in).getConnection();
                // Asks the server's transport manager which connection it would use for the
                // callback object's profile, so the test can compare it with via.
                back = (com.ibm.rmi.iiop.Connection) server.getTransportManager().getConnection(
                        server.objectToIOR(cb).getProfile());
                // A nested outbound call made from inside a dispatch; the outer reply waits for
                // it.
                r = add(cb, in.read_long()) + 10;
            } else {
                r = in.read_long() + 1;
            }
            OutputStream out = rh.createReply();
            out.write_long(r);
            return out;
        }
    }

    static int add(org.omg.CORBA.Object o, int a) {
        return call(o, "add", null, a);
    }

    /**
     * The loop resends because a RemarshalException means the request must be built and sent
     * again. An ApplicationException is rethrown unchecked with its repository id, since Adder
     * declares no user exceptions.
     */
    static int call(org.omg.CORBA.Object o, String op, org.omg.CORBA.Object arg, int a) {
        while (true) {
            try {
                OutputStream out = ((ObjectImpl) o)._request(op, true);
                // The object argument goes before the int, matching the order _invoke reads for
                // "back".
                if (arg != null)
                    out.write_Object(arg);
                out.write_long(a);
                return ((ObjectImpl) o)._invoke(out).read_long();
            } catch (org.omg.CORBA.portable.RemarshalException e) {
            } catch (org.omg.CORBA.portable.ApplicationException e) {
                throw new RuntimeException(e.getId());
            }
        }
    }

    @BeforeClass
    public static void startOrbs() {
        // Port 0 lets the OS choose a free port, so test runs don't collide.
        server = start(new String[0], props(new String[] { "com.ibm.CORBA.LocalHost", "127.0.0.1",
                "com.ibm.CORBA.ListenerPort", "0" }));
        // The client opens no listener, so calls to objects it exports must come back over
        // connections it opened itself.
        client = start(new String[0], props(new String[] { "com.ibm.CORBA.LocalHost", "127.0.0.1",
                "com.ibm.CORBA.enableClientCallbacks", "true" }));
    }

    @Test
    public void connectedObjectAnswersUntilDisconnected() {
        Adder a = new Adder();
        server.connect(a);
        String ior = server.object_to_string(a);
        server.connect(a); // already connected: the same reference
        assertEquals(ior, server.object_to_string(a));
        org.omg.CORBA.Object o = client.string_to_object(ior);
        // The client reaches the server object: 5 + 1 = 6.
        assertEquals(6, add(o, 5));
        // Converting the client's reference to an IOR and back yields the same stringified
        // reference.
        assertEquals(ior, client.object_to_string(client.IORToObject(client.objectToIOR(o))));
        server.disconnect(a);
        try {
            // After disconnect, the server no longer finds the object key.
            add(o, 1);
            fail();
        } catch (OBJECT_NOT_EXIST e) {
        }
        server.disconnect(a); // no longer connected: nothing happens
        server.disconnect(new Adder()); // never connected
        // an unconnected object is connected when its reference is asked for
        assertEquals(3, add(client.string_to_object(server.object_to_string(new Adder())), 2));
    }

    @Test
    public void registerNeedsAnObjectResolver() {
        Profile p = server.getTransportManager().getServerIIOPProfile();
        // i picks the overload: 0 registers without a key, 1 with a one-byte key. With no
        // ObjectResolver configured, both fail with OBJ_ADAPTER, and their minor codes differ by
        // i.
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0)
                    server.register(new Adder(), p);
                else
                    server.register(new Adder(), new byte[] { 1 }, p);
                fail();
            } catch (OBJ_ADAPTER e) {
                assertEquals(1229126548 + i, e.minor);
            }
        }
        Properties props = props(new String[] { "com.ibm.CORBA.LocalHost", "127.0.0.1",
                "com.ibm.CORBA.ListenerPort", "0" });
        // An ObjectResolver that overrides nothing is enough for register to be accepted.
        props.put("com.ibm.CORBA.ObjectResolver", new ObjectResolver() {
        });
        ORB orb = start(new String[0], props);
        Adder a = new Adder();
        orb.register(a, "key".getBytes(), orb.getTransportManager().getServerIIOPProfile());
        IOR ior = orb.objectToIOR(a);
        // The key given to register comes back as the user key inside the reference's object key.
        assertArrayEquals("key".getBytes(), ior.getProfile().getObjectKeyObject().getUserKey());
        org.omg.CORBA.Object o = client.string_to_object(ior.stringify());
        assertEquals(8, add(o, 7));
        // After unregister, calls through the old reference find no object.
        orb.unregister(a);
        try {
            add(o, 1);
            fail();
        } catch (OBJECT_NOT_EXIST e) {
        }
        // This ORB is not shared with other tests, so it is shut down here.
        orb.shutdown(false);
    }

    @Test
    public void serverCallsBackAClientWithoutListener() {
        Adder a = new Adder(), cb = new Adder();
        org.omg.CORBA.Object o = client.string_to_object(server.object_to_string(a));
        // The server calls cb.add(4) = 5 and adds 10, giving 15.
        assertEquals(15, call(o, "back", cb, 4));
        // the server's call went back over the connection the client's request came on
        assertSame(a.via, a.back);
        // Same path again: 2 + 1 + 10 = 13.
        assertEquals(13, call(o, "back", cb, 2));
        assertTrue(cb._is_a("IDL:test/Adder:1.0")); // the callback object asked in its own ORB
        // _hash(100) must answer within the bound it is given.
        assertTrue(cb._hash(100) <= 100);
        client.disconnect(cb);
        try {
            add(a.cb, 1); // the server calls it back
            fail();
        } catch (OBJECT_NOT_EXIST e) {
        }
    }
}
