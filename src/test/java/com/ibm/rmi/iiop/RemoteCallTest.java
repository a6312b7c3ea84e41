/*
 * Runs real IIOP calls between ORBs in one JVM. A shared server ORB exports TestServant, whose
 * _invoke dispatches on the operation name and writes replies by hand, and a shared client ORB
 * calls it through call, which marshals int arguments and retries on RemarshalException. failure
 * wraps call and returns the SystemException a call must raise. Tests that need other settings
 * start their own ORBs, or raw sockets posing as GIOP partners, and shut them down. consume and
 * context drive service-context handling on a Connection directly, with no network call.
 */
package com.ibm.rmi.iiop;

import static com.ibm.CORBA.iiop.OrbTestSupport.props;
import static com.ibm.CORBA.iiop.OrbTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.rmi.IOR;
import com.ibm.rmi.Profile;
import com.ibm.rmi.util.PartnerVersionUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DATA_CONVERSION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.OctetSeqHelper;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAManagerPackage.State;

/**
 * Remote calls over IIOP between two ORBs in one JVM (with object references and the ORB-version
 * context), then the rules they rest on.
 */
public class RemoteCallTest {

    /**
     * Name and value pairs, in that order, for props; the server form adds a listener port of 0 to
     * the loopback host.
     */
    static final String[] SERVER = { "com.ibm.CORBA.LocalHost", "127.0.0.1", "com.ibm.CORBA.ListenerPort", "0" };

    static final String[] CLIENT = { "com.ibm.CORBA.LocalHost", "127.0.0.1" };

    /**
     * Started once for the whole class and never shut down, so every test shares their connections
     * and state.
     */
    static ORB server, client;

    /**
     * The stringified reference to servant, resolved on the client by each test that uses the
     * shared ORBs.
     */
    static String ior;

    /** A servant of the operations below; the last request it saw is kept. */
    static class TestServant extends Servant implements InvokeHandler {
        /**
         * Written on the ORB's dispatch thread and read by the test thread after the reply, hence
         * volatile; last is the request stream itself, so tests can ask it for its connection,
         * GIOP minor and object key.
         */
        volatile ServerRequestImpl last;
        volatile OutputStream lastReply;
        volatile String pinged;
        /**
         * Set only on servant, to target's reference, so kind 4 forwards the call, and the
         * forwarded call finds no forward on target and replies 99.
         */
        org.omg.CORBA.Object forward;

        public String[] _all_interfaces(POA poa, byte[] id) {
            return new String[] { "IDL:test/T:1.0" };
        }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            // The cast relies on the ORB passing its ServerRequestImpl as the input stream.
            last = (ServerRequestImpl) in;
            OutputStream out;
            // For example, a = 2 and b = 5 give the reply 7, then 10 for b, then "sum", which the
            // client reads in that order.
            if (op.equals("add")) { // long add(in long a, inout long b, out string s)
                int a = in.read_long(), b = in.read_long();
                out = rh.createReply();
                out.write_long(a + b);
                out.write_long(2 * b);
                out.write_string("sum");
            } else if (op.equals("echo")) {
                byte[] data = OctetSeqHelper.read(in);
                out = rh.createReply();
                OctetSeqHelper.write(out, data);
            } else if (op.equals("self")) {
                out = rh.createReply();
                out.write_Object(_this_object());
            } else if (op.equals("ping")) {
                // pinged is set and waiters are woken under the servant's monitor, the one
                // onewayCallGetsNoReply waits on.
                synchronized (this) {
                    pinged = in.read_string();
                    notifyAll();
                }
                out = rh.createReply();
            } else if (op.equals("stop")) {
                // shutdown(false) does not wait for running requests, so this reply is still
                // created, which servantThatShutsItsOrbDownStillReplies depends on.
                _orb().shutdown(false);
                out = rh.createReply();
            } else { // fail: 1 user exception, 2 system, 3 Java, 4 forward, 5 slow
                int kind = in.read_long();
                if (kind == 1) {
                    // An exception reply carries the repository id first and then the members,
                    // which is what the client reads back through
                    // ApplicationException.getInputStream.
                    out = rh.createExceptionReply();
                    out.write_string("IDL:test/Oops:1.0");
                    out.write_long(42);
                    return out;
                } else if (kind == 2) {
                    throw new NO_PERMISSION("denied", 7, CompletionStatus.COMPLETED_YES);
                } else if (kind == 3) {
                    // A plain Java exception, expected to reach the client as UNKNOWN with "boom"
                    // in its message.
                    throw new IllegalStateException("boom");
                } else if (kind == 4 && forward != null) {
                    // ForwardRequest is checked and _invoke does not declare it, so sneak rethrows
                    // it unchecked and the ORB redirects the client to forward.
                    RemoteCallTest.<RuntimeException> sneak(new org.omg.PortableServer.ForwardRequest(forward));
                } else if (kind == 5) {
                    try {
                        // 1.5 s exceeds the patient ORB's 1 s RequestTimeout, so that client gives
                        // up with NO_RESPONSE, while the shared client waits for 99.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                    }
                }
                out = rh.createReply();
                out.write_long(99);
            }
            // Kept for the reply's partner-version check; the exception-reply branch returns early
            // and leaves the earlier value.
            lastReply = out;
            return out;
        }
    }

    static TestServant servant = new TestServant(), target = new TestServant();

    @SuppressWarnings("unchecked")
    static <T extends Throwable> void sneak(Throwable t) throws T {
        throw (T) t;
    }

    @BeforeClass
    public static void startOrbs() throws Exception {
        // The RootPOA manager starts in HOLDING, so it is activated before any reference is handed
        // out.
        server = start(new String[0], props(SERVER));
        client = start(new String[0], props(CLIENT));
        POA root = (POA) server.resolve_initial_references("RootPOA");
        root.the_POAManager().activate();
        servant.forward = root.servant_to_reference(target);
        ior = server.object_to_string(root.servant_to_reference(servant));
    }

    /** A call with long arguments, made again when the ORB asks (RemarshalException). */
    static InputStream call(org.omg.CORBA.Object o, String op, int[] args) throws ApplicationException {
        // RemarshalException asks for the request to be marshaled again, as after a location
        // forward, so the loop builds a fresh request with the same arguments; other exceptions
        // leave the loop.
        while (true) {
            try {
                OutputStream out = ((ObjectImpl) o)._request(op, true);
                for (int i = 0; i < args.length; i++)
                    out.write_long(args[i]);
                return ((ObjectImpl) o)._invoke(out);
            } catch (RemarshalException e) {
            }
        }
    }

    static SystemException failure(org.omg.CORBA.Object o, String op, int[] args) throws Exception {
        // An ApplicationException propagates and a normal reply fails the test; the final return
        // only satisfies the compiler.
        try {
            call(o, op, args);
        } catch (SystemException e) {
            return e;
        }
        fail("no exception");
        return null;
    }

    static org.omg.CORBA.Object withProfile(ORB orb, org.omg.CORBA.Object o, int minor) {
        // Rebuilds the reference with the same type id, host, port and object key, but a GIOP
        // 1.minor profile owned by orb.
        IOR i = (IOR) server.objectToIOR(o);
        Profile p = (Profile) i.getProfile();
        return orb.IORToObject(new IOR(orb, i.getTypeId(), new Profile(orb, (byte) 1, (byte) minor, p.getHost(),
                p.getPort(), p.getObjectKeyObject())));
    }

    @Test
    public void remoteCallWithInInoutOutAndReturnValues() throws Exception {
        org.omg.CORBA.Object o = client.string_to_object(ior);
        InputStream in = call(o, "add", new int[] { 2, 5 });
        assertEquals(7, in.read_long());
        assertEquals(10, in.read_long());
        assertEquals("sum", in.read_string());
        // Stringifying the received reference on the client must reproduce the server's string
        // exactly.
        assertEquals(ior, client.object_to_string(o));
        // the server's connection took the client's ORB version and marshals for it
        Connection sc = servant.last.getConnection();
        assertEquals(PartnerVersionUtil.getORB_MAJOR(), sc.getPartnerMajor());
        assertEquals(PartnerVersionUtil.getORB_MINOR(), ((CDROutputStream) servant.lastReply).getPartnerMinor());
        // 65537 is 0x00010001, the Latin-1 id.
        assertEquals(65537, sc.getCharCodeSet());
        assertTrue(sc.isPostInitialReplyContexts());
        assertNotNull(((IIOPInputStream) in).getConnection().getCodeBaseRef());
        // _is_a and _non_existent asked of the server; an object reference returned and called
        assertTrue(o._is_a("IDL:test/T:1.0"));
        assertFalse(o._is_a("IDL:test/Other:1.0"));
        assertFalse(o._non_existent());
        // self returns the servant's own reference; the client must see it as equivalent to o and
        // be able to call through it, where 1 + 2 gives 3.
        org.omg.CORBA.Object self = call(o, "self", new int[0]).read_Object();
        assertTrue(self._is_equivalent(o));
        assertEquals(3, call(self, "add", new int[] { 1, 2 }).read_long());
    }

    @Test
    public void exceptionsAndForwardsReachTheClient() throws Exception {
        org.omg.CORBA.Object o = client.string_to_object(ior);
        try {
            // Kind 1 yields ApplicationException, whose id is the body's first string and whose
            // stream still starts at that string.
            call(o, "fail", new int[] { 1 });
            fail();
        } catch (ApplicationException e) {
            assertEquals("IDL:test/Oops:1.0", e.getId());
            assertEquals("IDL:test/Oops:1.0", e.getInputStream().read_string());
            assertEquals(42, e.getInputStream().read_long());
        }
        SystemException e = failure(o, "fail", new int[] { 2 });
        assertTrue(e instanceof NO_PERMISSION);
        assertEquals(7, e.minor);
        assertEquals(CompletionStatus.COMPLETED_YES, e.completed);
        assertTrue(e.getMessage(), e.getMessage().indexOf("Trace from server") >= 0);
        e = failure(o, "fail", new int[] { 3 });
        assertTrue(e instanceof UNKNOWN);
        assertEquals(1229127302, e.minor);
        assertTrue(e.getMessage().indexOf("boom") >= 0);
        // Kind 4: the client follows the forward to target, which replies 99, and target's last
        // request must carry the forward reference's object key.
        assertEquals(99, call(o, "fail", new int[] { 4 }).read_long());
        assertEquals(target.last.getObjectKeyObject(), ((IOR) server.objectToIOR(servant.forward)).getProfile()
                .getObjectKeyObject());
        // a key the server never made
        IOR i = (IOR) client.objectToIOR(o);
        // Same type id, host and port, but object key {1, 2, 3}, which the server never created,
        // so a call and _non_existent must both report the object missing.
        org.omg.CORBA.Object gone = client.IORToObject(new IOR(client, i.getTypeId(), i.getProfile().getHost(),
                i.getProfile().getPort(), new ObjectKey(new byte[] { 1, 2, 3 })));
        assertTrue(failure(gone, "add", new int[] { 1, 2 }) instanceof OBJECT_NOT_EXIST);
        assertTrue(gone._non_existent());
    }

    @Test
    public void onewayCallGetsNoReply() throws Exception {
        ObjectImpl o = (ObjectImpl) client.string_to_object(ior);
        // false asks for no response, so _invoke returns null at once and the servant may run
        // later; the loop waits on the servant's monitor for at most 5 s.
        OutputStream out = o._request("ping", false);
        out.write_string("hi");
        assertNull(o._invoke(out));
        synchronized (servant) {
            for (long end = System.currentTimeMillis() + 5000; servant.pinged == null
                    && System.currentTimeMillis() < end;)
                servant.wait(100);
        }
        assertEquals("hi", servant.pinged);
    }

    @Test
    public void stoppedServerAndSlowReplies() throws Exception {
        ORB s = start(new String[0], props(SERVER));
        POA root = (POA) s.resolve_initial_references("RootPOA");
        root.the_POAManager().activate();
        // Exported before the ORB is shut down, so the reference points at a server that is gone.
        String dead = s.object_to_string(root.servant_to_reference(new TestServant()));
        s.shutdown(true);
        // retried requestRetriesCount times, requestRetriesDelay ms apart; RequestTimeout (s) ends a wait
        ORB patient = start(new String[0], props(new String[] { "com.ibm.CORBA.LocalHost", "127.0.0.1",
                "com.ibm.CORBA.requestRetriesCount", "3", "com.ibm.CORBA.requestRetriesDelay", "200",
                "com.ibm.CORBA.RequestTimeout", "1" }));
        long start = System.currentTimeMillis();
        SystemException e = failure(patient.string_to_object(dead), "add", new int[] { 1, 2 });
        // Three retries 200 ms apart take at least 600 ms before TRANSIENT with COMPLETED_NO.
        assertTrue(System.currentTimeMillis() - start >= 600);
        assertTrue(e instanceof TRANSIENT);
        assertEquals(1229124353, e.minor);
        assertEquals(CompletionStatus.COMPLETED_NO, e.completed);
        // The request was sent before the 1 s timeout ended the wait, so completion is MAYBE
        // rather than NO.
        e = failure(patient.string_to_object(ior), "fail", new int[] { 5 });
        assertTrue(e instanceof NO_RESPONSE);
        assertEquals(CompletionStatus.COMPLETED_MAYBE, e.completed);
        // a partner that answers with a GIOP 1.2 CloseConnection (no body): retried, COMPLETED_NO
        final java.net.ServerSocket closer = new java.net.ServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        java.net.Socket s = closer.accept();
                        s.getInputStream().read(new byte[12]);
                        s.getOutputStream().write(new byte[] { 'G', 'I', 'O', 'P', 1, 2, 0, 5, 0, 0, 0, 0 });
                    }
                } catch (java.io.IOException x) {
                }
            }
        }.start();
        e = failure(patient.IORToObject(new IOR(patient, "IDL:test/T:1.0", "127.0.0.1", closer.getLocalPort(),
                new ObjectKey(new byte[] { 1 }))), "add", new int[] { 1, 2 });
        closer.close();
        assertTrue(e instanceof org.omg.CORBA.COMM_FAILURE);
        assertEquals(CompletionStatus.COMPLETED_NO, e.completed);
        patient.shutdown(true);
    }

    @Test
    public void servantThatShutsItsOrbDownStillReplies() throws Exception {
        ORB s = start(new String[0], props(SERVER));
        POA root = (POA) s.resolve_initial_references("RootPOA");
        root.the_POAManager().activate();
        final org.omg.CORBA.Object o = client.string_to_object(s.object_to_string(root.servant_to_reference(
                new TestServant())));
        // An array cell lets the worker thread hand back its result; it stays 0 if the call
        // failed.
        final int[] slow = new int[1];
        Thread t = new Thread() {
            public void run() {
                try {
                    slow[0] = call(o, "fail", new int[] { 5 }).read_long();
                } catch (Exception e) {
                }
            }
        };
        t.start();
        // Gives the slow call time to reach the servant, so it is still running when stop shuts
        // the ORB down.
        Thread.sleep(300);
        call(o, "stop", new int[0]);
        s.run(); // returns when the slow request has replied
        t.join();
        assertEquals(99, slow[0]);
        assertEquals(ORB.INACTIVE, s.getState());
    }

    @Test(timeout = 10000)
    public void replyWhoseNextFragmentDoesNotComeIsGivenUp() throws Exception {
        final java.net.ServerSocket partner = new java.net.ServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    java.net.Socket s = partner.accept();
                    byte[] h = new byte[16];
                    // Reads the 12-byte GIOP header and the first four body bytes, which the reply
                    // copies back as its request id.
                    new java.io.DataInputStream(s.getInputStream()).readFully(h);
                    // GIOP 1.2 Reply, more fragments to come: request id, NO_EXCEPTION, no contexts
                    s.getOutputStream().write(new byte[] { 'G', 'I', 'O', 'P', 1, 2, (byte) (2 | h[6] & 1), 1, 0, 0, 0,
                            12, h[12], h[13], h[14], h[15], 0, 0, 0, 0, 0, 0, 0, 0 });
                    // Keeps the connection open by reading until the client closes it, so only
                    // FragmentTimeout can end the wait.
                    while (s.getInputStream().read() >= 0) {
                    }
                } catch (java.io.IOException x) {
                }
            }
        }.start();
        ORB c = start(new String[0], props(new String[] { "com.ibm.CORBA.LocalHost", "127.0.0.1",
                "com.ibm.CORBA.FragmentTimeout", "1" }));
        long start = System.currentTimeMillis();
        SystemException e = failure(c.IORToObject(new IOR(c, "IDL:test/T:1.0", "127.0.0.1", partner.getLocalPort(),
                new ObjectKey(new byte[] { 1 }))), "add", new int[] { 1, 2 });
        // With FragmentTimeout 1, the wait must last at least 1000 ms before NO_RESPONSE with
        // FRAGMENT_TIMED_OUT.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertTrue(e instanceof NO_RESPONSE);
        assertEquals(com.ibm.rmi.util.MinorCodes.FRAGMENT_TIMED_OUT, e.minor);
        partner.close();
        c.shutdown(true);
    }

    @Test
    public void giopVersionsFragmentsLocateAndAddressing() throws Exception {
        // a client that sends a LocateRequest first, on a connection whose first request is GIOP 1.0
        ORB c = start(new String[0], props(new String[] { "com.ibm.CORBA.LocalHost", "127.0.0.1",
                "com.ibm.CORBA.enableLocateRequest", "true" }));
        // Minors 0, 1 and 2 in turn; the servant must see each request at the profile's GIOP
        // minor, with a LocateRequest sent first.
        for (int minor = 0; minor <= 2; minor++) {
            org.omg.CORBA.Object o = withProfile(c, c.string_to_object(ior), minor);
            assertEquals(9, call(o, "add", new int[] { 4, 5 }).read_long());
            assertEquals(minor, servant.last.getGIOPMinor());
        }
        // A 5000-byte octet sequence of (byte) i values must come back unchanged from echo.
        byte[] big = new byte[5000];
        for (int i = 0; i < big.length; i++)
            big[i] = (byte) i;
        ObjectImpl o = (ObjectImpl) client.string_to_object(ior);
        OutputStream out = o._request("echo", true);
        OctetSeqHelper.write(out, big);
        assertTrue(java.util.Arrays.equals(big, OctetSeqHelper.read(o._invoke(out))));
        // a server that needs ReferenceAddr targets
        ORB s = start(new String[0], props(new String[] { "com.ibm.CORBA.LocalHost", "127.0.0.1",
                "com.ibm.CORBA.ListenerPort", "0", "com.ibm.CORBA.GIOPAddressingDisposition", "2" }));
        POA root = (POA) s.resolve_initial_references("RootPOA");
        root.the_POAManager().activate();
        TestServant t = new TestServant();
        String ref = s.object_to_string(root.servant_to_reference(t));
        assertEquals(3, call(c.string_to_object(ref), "add", new int[] { 1, 2 }).read_long());
        // The request that reached t must carry addressing disposition 2, the value its server was
        // started with.
        assertEquals(2, t.last.request.getAddressingDisposition());
        s.shutdown(true);
        c.shutdown(true);
    }

    @Test
    public void idleConnectionsAboveTheHighWaterMarkAreClosed() throws Exception {
        ORB s = start(new String[0], props(new String[] { "com.ibm.CORBA.ListenerPort", "0",
                "com.ibm.CORBA.MaxOpenConnections", "11" })); // low water mark 11 - 5
        int port = s.getTransportManager().getServerIIOPProfile().getPort();
        // Twelve raw connections, one above the limit of 11, that never send GIOP, so all of them
        // stay idle.
        java.net.Socket[] sockets = new java.net.Socket[12];
        for (int i = 0; i < sockets.length; i++)
            sockets[i] = new java.net.Socket("127.0.0.1", port);
        Thread.sleep(300);
        int closed = 0;
        for (int i = 0; i < sockets.length; i++) {
            sockets[i].setSoTimeout(100);
            byte[] h = new byte[12];
            try {
                // Each socket gets 100 ms to deliver a 12-byte header; a timeout counts as a
                // connection left open.
                if (sockets[i].getInputStream().read(h) == 12 && h[0] == 'G' && h[7] == 5) // CloseConnection
                    closed++;
            } catch (java.net.SocketTimeoutException e) {
            }
            sockets[i].close();
        }
        // Going from 12 open connections down to the low water mark of 6 means 6 are closed.
        assertEquals(6, closed);
        s.shutdown(true);
    }

    /** consumeServiceContexts on a fresh server connection, with the contexts given. */
    static Connection consume(Connection conn, ServiceContext[] contexts) throws Exception {
        // Only marshaled into the request as its target; nothing is sent to this host and port.
        IOR target = new IOR(server, "IDL:test/T:1.0", "127.0.0.1", 1, new ObjectKey(new byte[] { 1 }));
        // Marshals a request carrying the contexts, then ServerRequestImpl parses those bytes as a
        // received request and applies the contexts to conn.
        IIOPOutputStream out = new IIOPOutputStream(conn,
                new RequestMessage(contexts, 1, true, target, "op", (byte) 2, (short) 0), 0);
        new ServerRequestImpl(conn, out.toByteArray(), new RequestMessage(), 0).consumeServiceContexts();
        // Returned so that a test can run a second consume on the same connection and inspect its
        // state.
        return conn;
    }

    static ServiceContext context(int id, int[] ulongs, boolean ushortFirst) {
        // An encapsulation: the endian flag first, then an optional ushort 0, then the ulongs.
        CDROutputStream out = new CDROutputStream(server);
        out.putEndian();
        if (ushortFirst)
            out.write_ushort((short) 0);
        for (int i = 0; i < ulongs.length; i++)
            out.write_ulong(ulongs[i]);
        return new com.ibm.rmi.ServiceContext(id, out.toByteArray());
    }

    @Test
    public void serviceContextRules() throws Exception {
        // Char 65537 and wchar 65792, that is 0x00010001 and 0x00010100, the Latin-1 and UCS-2
        // ids.
        ServiceContext latin1 = context(1, new int[] { 65537, 65792 }, false);
        try {
            // An unknown char code set on a fresh connection must raise DATA_CONVERSION with this
            // minor code.
            consume(new Connection(server, true), new ServiceContext[] { context(1, new int[] { 0x12345, 65792 }, false) });
            fail();
        } catch (DATA_CONVERSION e) {
            assertEquals(1229124488, e.minor);
        }
        Connection conn = consume(new Connection(server, true), new ServiceContext[] { latin1 });
        assertEquals(65537, conn.getCharCodeSet());
        // Repeating the agreed sets is accepted, but a different char set, UTF-8, on the same
        // connection must raise MARSHAL.
        consume(conn, new ServiceContext[] { latin1 }); // the same code sets again
        try {
            consume(conn, new ServiceContext[] { context(1, new int[] { 0x05010001, 65792 }, false) });
            fail();
        } catch (MARSHAL e) {
            assertEquals(1229125859, e.minor);
        }
        // Latin-1 with a wchar code set the server lacks: ignored on a fresh connection only
        ServiceContext odd = context(1, new int[] { 65537, 0x12345 }, false);
        assertEquals(0, consume(new Connection(server, true), new ServiceContext[] { odd }).getCharCodeSet());
        try {
            consume(conn, new ServiceContext[] { odd });
            fail();
        } catch (DATA_CONVERSION e) {
        }
        // ORB version 0 is an ORB 1.1 partner
        conn = consume(new Connection(server, true), new ServiceContext[] { context(1229081874, new int[] { 0 }, true) });
        assertEquals(PartnerVersionUtil.getORB11(), conn.getPartnerMajor());
        assertEquals(0, conn.getPartnerMinor());
    }

    @Test
    public void poaManagerStates() throws Exception {
        ORB s = start(new String[0], props(SERVER));
        POA root = (POA) s.resolve_initial_references("RootPOA");
        final POAManager m = root.the_POAManager();
        // A new RootPOA manager starts in HOLDING, so the first call is held and its thread is
        // still alive after 300 ms.
        assertEquals(State.HOLDING, m.get_state());
        final org.omg.CORBA.Object o = client.string_to_object(s.object_to_string(root.servant_to_reference(
                new TestServant())));
        final int[] result = new int[1];
        Thread t = new Thread() {
            public void run() {
                try {
                    result[0] = call(o, "add", new int[] { 3, 4 }).read_long();
                } catch (Exception e) {
                }
            }
        };
        t.start();
        t.join(300);
        assertTrue(t.isAlive()); // held
        // Activation releases the held request, which must then finish with 7.
        m.activate();
        t.join(5000);
        assertEquals(7, result[0]);
        // Discarding makes calls fail with TRANSIENT and COMPLETED_NO; deactivation is final,
        // giving OBJ_ADAPTER for calls and AdapterInactive on activate.
        m.discard_requests(false);
        SystemException e = failure(o, "add", new int[] { 1, 2 });
        assertTrue(e instanceof TRANSIENT);
        assertEquals(CompletionStatus.COMPLETED_NO, e.completed);
        m.deactivate(false, true);
        assertEquals(State.INACTIVE, m.get_state());
        assertTrue(failure(o, "add", new int[] { 1, 2 }) instanceof OBJ_ADAPTER);
        try {
            m.activate();
            fail();
        } catch (AdapterInactive expected) {
        }
        s.shutdown(true);
    }
}
