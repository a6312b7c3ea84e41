/*
 * Runs portable interceptors registered through an ORBInitializer property on a server and a
 * client ORB, recording each interception point into a shared log that the tests compare as a
 * whole. Init gives each ORB one Recorder as client, server and IOR interceptor, allocates a
 * PICurrent slot and creates a CDR encapsulation codec stored in static fields. For "echo", the
 * client's slot value goes to the server in service context 100, the servant appends "?" through
 * PICurrent, and send_reply appends "!" and returns it in context 101. Other operations make the
 * interceptors raise exceptions, forward the request, or expose DII arguments and contexts. The
 * last tests cover ORB destruction and the Codec.
 */
package com.ibm.rmi.pi;

import static com.ibm.CORBA.iiop.OrbTestSupport.props;
import static com.ibm.CORBA.iiop.OrbTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.CORBA.iiop.ORB;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.ServantObject;
import org.omg.Dynamic.Parameter;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.IOP.CodecPackage.TypeMismatch;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.Current;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.RequestInfo;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Portable interceptors of an ORBInitializer named by property, between two ORBs, then the
 * flow rules, the Codec and PICurrent.
 */
public class InterceptorsTest {

    /**
     * The log of interception points and values; each test clears it and then compares it whole,
     * so the order matters.
     */
    static final Vector seen = new Vector();

    /**
     * Set by each ORB's pre_init, so the ORB started last wins; destroyReachesEachInterceptor
     * saves and restores it.
     */
    static Codec codec;

    static int slot;

    /**
     * One-shot: receive_request takes it and clears it, so only the next request is forwarded.
     */
    static org.omg.CORBA.Object forwardTo;

    static ORB server, client;

    static Current serverPic;

    static org.omg.CORBA.Object obj, second;

    public static class Init extends org.omg.CORBA.LocalObject implements ORBInitializer {
        public void pre_init(ORBInitInfo info) {
            try {
                Recorder r = new Recorder(info.orb_id());
                info.add_client_request_interceptor(r);
                info.add_server_request_interceptor(r);
                info.add_ior_interceptor(r);
                // Allocated once per ORB; the tests use the same id for the client and server
                // slots.
                slot = info.allocate_slot_id();
                codec = info.codec_factory().create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void post_init(ORBInitInfo info) {
        }
    }

    /** Records each point; for "echo" the caller's slot goes to the server and back with "!". */
    static class Recorder extends org.omg.CORBA.LocalObject implements ClientRequestInterceptor,
            ServerRequestInterceptor, IORInterceptor {
        final String orb;

        Recorder(String orb) {
            this.orb = orb;
        }

        public String name() {
            return "recorder";
        }

        public void destroy() {
            seen.add(orb + " destroy");
        }

        /**
         * Logs "orb point operation" and reports whether the operation is "echo", the only one
         * that carries the slot.
         */
        boolean see(String point, RequestInfo ri) {
            seen.add(orb + " " + point + " " + ri.operation());
            return ri.operation().equals("echo");
        }

        public void establish_components(IORInfo info) {
            // Every IOR these ORBs make carries tag 0x1234 with byte 7; send_request reads it
            // back.
            info.add_ior_component(new TaggedComponent(0x1234, new byte[] { 7 }));
        }

        public void send_request(ClientRequestInfo ri) {
            if (see("send_request", ri)) {
                try {
                    // No reply exists yet, so reply_status raises BAD_INV_ORDER and its minor code
                    // is logged.
                    ri.reply_status();
                } catch (BAD_INV_ORDER e) {
                    seen.add(new Integer(e.minor));
                }
                seen.add(new Integer(ri.get_effective_component(0x1234).component_data[0]));
                ri.add_request_service_context(new ServiceContext(100, encode(get(ri))), false);
                try {
                    // Context 100 was just added and replace is false, so a second add raises
                    // BAD_INV_ORDER.
                    ri.add_request_service_context(new ServiceContext(100, new byte[0]), false);
                } catch (BAD_INV_ORDER e) {
                    seen.add(new Integer(e.minor));
                }
            } else if (ri.operation().equals("dii")) {
                Parameter[] p = ri.arguments();
                // For the test's request this gives "in01 22[user][user, ann]": the in string,
                // modes PARAM_IN 0 and PARAM_OUT 1, tk_except 22, the context names, then
                // name/value pairs.
                seen.add(p[0].argument.extract_string() + p[0].mode.value() + p[1].mode.value() + " "
                        + ri.exceptions()[0].kind().value() + Arrays.asList(ri.contexts()) + Arrays.asList(ri.operation_context()));
            }
        }

        public void send_poll(ClientRequestInfo ri) {
        }

        public void receive_reply(ClientRequestInfo ri) {
            if (see("receive_reply", ri))
                seen.add(decode(ri.get_reply_service_context(101).context_data).extract_string());
            else if (ri.operation().equals("dii"))
                seen.add(ri.result().extract_string() + " " + ri.arguments()[1].argument.extract_string());
        }

        public void receive_exception(ClientRequestInfo ri) {
            InputStream in = ri.received_exception().create_input_stream();
            // Reads the repository id and minor code marshalled inside the Any, next to the id the
            // ORB reports.
            see("receive_exception " + ri.received_exception_id() + " " + in.read_string() + " " + in.read_ulong(), ri);
        }

        public void receive_other(ClientRequestInfo ri) {
            // A location forward shows here as reply status 3.
            see("receive_other " + ri.reply_status(), ri);
        }

        public void receive_request_service_contexts(ServerRequestInfo ri) throws ForwardRequest {
            if (see("receive_request_service_contexts", ri)) {
                try {
                    ri.set_slot(slot, decode(ri.get_request_service_context(100).context_data));
                } catch (InvalidSlot e) {
                    throw new RuntimeException(e);
                }
            } else if (ri.operation().equals("deny")) {
                // Raised from the first server point, so the servant never runs and this
                // interceptor gets no ending point of its own.
                throw new NO_PERMISSION("denied", 5, CompletionStatus.COMPLETED_NO);
            }
        }

        public void receive_request(ServerRequestInfo ri) throws ForwardRequest {
            see("receive_request", ri);
            if (forwardTo != null) {
                org.omg.CORBA.Object f = forwardTo;
                forwardTo = null;
                // Makes the client see receive_other with status 3 and send the request again to
                // the forward target.
                throw new ForwardRequest(f);
            }
        }

        public void send_reply(ServerRequestInfo ri) {
            if (see("send_reply", ri)) {
                Any a = get(ri);
                a.insert_string(a.extract_string() + "!");
                // Adds "!" to the request's slot, which the servant already extended with "?", and
                // returns it in context 101.
                ri.add_reply_service_context(new ServiceContext(101, encode(a)), false);
            } else if (ri.operation().equals("spoil")) {
                // Raised after the servant ran, hence COMPLETED_YES.
                throw new NO_PERMISSION("spoilt", 6, CompletionStatus.COMPLETED_YES);
            }
        }

        public void send_exception(ServerRequestInfo ri) {
            see("send_exception " + ri.sending_exception().create_input_stream().read_string(), ri);
        }

        public void send_other(ServerRequestInfo ri) {
            see("send_other", ri);
        }
    }

    /**
     * The helpers below turn the checked exceptions of slots and codec into unchecked ones, so
     * interceptor methods can call them.
     */
    static Any get(RequestInfo ri) {
        try {
            return ri.get_slot(slot);
        } catch (InvalidSlot e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] encode(Any a) {
        try {
            return codec.encode(a);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Any decode(byte[] b) {
        try {
            return codec.decode(b);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Answers its name and the operation; for "echo" it adds "?" to the PICurrent slot. */
    static class Named extends Servant implements InvokeHandler {
        final String name;

        Named(String name) {
            this.name = name;
        }

        public String[] _all_interfaces(POA poa, byte[] id) {
            return new String[] { "IDL:test/Named:1.0" };
        }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            // The server's PICurrent only holds the request's value here, copied from context 100
            // by receive_request_service_contexts.
            if (op.equals("echo")) // the request's slots are the servant's PICurrent
                try {
                    Any a = server.create_any();
                    a.insert_string(serverPic.get_slot(slot).extract_string() + "?");
                    serverPic.set_slot(slot, a);
                } catch (InvalidSlot e) {
                    throw new RuntimeException(e);
                }
            // "oops" answers with a user exception reply holding only the repository id; "dii"
            // adds an out argument after the result.
            OutputStream out = op.equals("oops") ? rh.createExceptionReply() : rh.createReply();
            out.write_string(op.equals("oops") ? "IDL:test/Oops:1.0" : name + " " + op);
            if (op.equals("dii"))
                out.write_string("out");
            return out;
        }
    }

    /**
     * Sends op with a response expected and reads one string; a RemarshalException, as after a
     * forward, makes it build and send the request again.
     */
    static String call(org.omg.CORBA.Object o, String op) throws Exception {
        while (true) {
            try {
                return ((ObjectImpl) o)._invoke(((ObjectImpl) o)._request(op, true)).read_string();
            } catch (RemarshalException e) {
            }
        }
    }

    static ORB orb(String id, String[] more) {
        // Registers Init through an ORBInitializerClass property with an empty value; the ORBid
        // becomes the name Recorder logs.
        String[] p = { "com.ibm.CORBA.LocalHost", "127.0.0.1", "org.omg.CORBA.ORBid", id,
                "org.omg.PortableInterceptor.ORBInitializerClass." + Init.class.getName(), "" };
        String[] all = new String[p.length + more.length];
        System.arraycopy(p, 0, all, 0, p.length);
        System.arraycopy(more, 0, all, p.length, more.length);
        return start(new String[0], props(all));
    }

    @BeforeClass
    public static void startOrbs() throws Exception {
        server = orb("server", new String[] { "com.ibm.CORBA.ListenerPort", "0" });
        client = orb("client", new String[0]);
        POA root = (POA) server.resolve_initial_references("RootPOA");
        root.the_POAManager().activate();
        // obj reaches "first" through the client ORB, while second is a server-ORB reference used
        // only as a forward target.
        obj = client.string_to_object(server.object_to_string(root.servant_to_reference(new Named("first"))));
        second = root.servant_to_reference(new Named("second"));
        serverPic = (Current) server.resolve_initial_references("PICurrent");
    }

    @Test
    public void interceptorsCarryAServiceContextAndTheCallersSlot() throws Exception {
        Current pic = (Current) client.resolve_initial_references("PICurrent");
        Any a = client.create_any();
        a.insert_string("hello");
        pic.set_slot(slot, a);
        seen.clear();
        assertEquals("first echo", call(obj, "echo"));
        // After send_request come the reply_status minor, the component byte 7 and the
        // duplicate-context minor; "hello?!" is the client slot after "?" from the servant and "!"
        // from send_reply.
        assertEquals(Arrays.asList(new Object[] { "client send_request echo", new Integer(0x4F4D000E),
                new Integer(7), new Integer(0x4F4D000F), "server receive_request_service_contexts echo",
                "server receive_request echo", "server send_reply echo", "client receive_reply echo",
                "hello?!" }), seen);
        try {
            // Init allocated only one slot, so slot + 1 is invalid.
            pic.get_slot(slot + 1);
            fail();
        } catch (InvalidSlot e) {
        }
    }

    @Test
    public void aDiiRequestShowsItsDetails() throws Exception {
        Request r = obj._request("dii");
        r.add_in_arg().insert_string("in");
        r.add_out_arg().type(client.get_primitive_tc(TCKind.tk_string));
        r.set_return_type(client.get_primitive_tc(TCKind.tk_string));
        r.exceptions().add(client.create_exception_tc("IDL:test/Oops:1.0", "Oops", new StructMember[0]));
        r.contexts().add("user");
        r.ctx(new Context() {
            public String context_name() { return null; }
            public Context parent() { return null; }
            public Context create_child(String name) { return null; }
            public void set_one_value(String name, Any value) { }
            public void set_values(NVList values) { }
            public void delete_values(String name) { }
            // Returns one pair, the requested name with value "ann", which appears in
            // operation_context.
            public NVList get_values(String scope, int flags, String name) {
                NVList l = client.create_list(1);
                l.add_value(name, client.create_any(), 0).value().insert_string("ann");
                return l;
            }
        });
        seen.clear();
        r.invoke();
        assertEquals(Arrays.asList(new Object[] { "client send_request dii", "in01 22[user][user, ann]",
                "server receive_request_service_contexts dii", "server receive_request dii", "server send_reply dii",
                "client receive_reply dii", "first dii out" }), seen);
        // The out argument is filled from the second string of the reply.
        assertEquals("out", r.arguments().item(1).value().extract_string());
    }

    @Test
    public void aPointThatRaisesEndsItsCallsAndForwardRequestIsFollowed() throws Exception {
        seen.clear();
        for (int i = 0; i < 2; i++) {
            try {
                call(obj, i == 0 ? "deny" : "spoil");
                fail();
            } catch (NO_PERMISSION e) {
                // deny raises minor 5 and spoil minor 6, both reaching the caller.
                assertEquals(5 + i, e.minor);
            }
        }
        try {
            call(obj, "oops");
            fail();
        } catch (org.omg.CORBA.portable.ApplicationException e) {       // a user exception is in no Any
            assertEquals("IDL:test/Oops:1.0", e.getId());
        }
        forwardTo = second;
        // Goes through a new reference made from obj's string, so the forward retargets that
        // reference and not obj.
        assertEquals("second move", call(client.string_to_object(client.object_to_string(obj)), "move"));
        String rrsc = "server receive_request_service_contexts ";
        String np = "IDL:omg.org/CORBA/NO_PERMISSION:1.0 IDL:omg.org/CORBA/NO_PERMISSION:1.0 ";
        String unknown = "IDL:omg.org/CORBA/UNKNOWN:1.0 ";
        // Only the server points that ran before the raise end with a call, and a forward gives
        // send_other, receive_other, then a second complete round trip.
        assertEquals(Arrays.asList(new Object[] { "client send_request deny", rrsc + "deny",
                "client receive_exception " + np + 5 + " deny", "client send_request spoil",
                rrsc + "spoil", "server receive_request spoil", "server send_reply spoil",
                "client receive_exception " + np + 6 + " spoil", "client send_request oops", rrsc + "oops",
                "server receive_request oops", "server send_exception " + unknown + "oops",
                "client receive_exception IDL:test/Oops:1.0 " + unknown + 1330446337 + " oops",
                "client send_request move", rrsc + "move", "server receive_request move", "server send_other move",
                "client receive_other 3 move", "client send_request move", rrsc + "move",
                "server receive_request move", "server send_reply move", "client receive_reply move" }), seen);
    }

    @Test
    public void localInterceptorsRunAroundASameOrbCall() throws Exception {
        // A server-ORB reference to the server's own object, so _servant_preinvoke returns the
        // servant and the interceptor points run inside one ORB.
        ObjectImpl o = (ObjectImpl) server.string_to_object(client.object_to_string(obj));
        Any a = server.create_any();
        a.insert_string("local");
        serverPic.set_slot(slot, a);
        seen.clear();
        ServantObject so = o._servant_preinvoke("echo", Object.class);
        assertEquals("first", ((Named) so.servant).name);
        Any in = server.create_any(); // the request's slots are the thread's while the servant runs
        // While the servant runs, the thread's PICurrent holds the request's copy of the slot;
        // postinvoke runs send_reply and receive_reply and then restores the thread's own "local".
        in.insert_string(serverPic.get_slot(slot).extract_string() + "?");
        serverPic.set_slot(slot, in);
        o._servant_postinvoke(so);
        assertEquals("local", serverPic.get_slot(slot).extract_string());
        // a ForwardRequest retargets the delegate: the call goes on to the servant forwarded to
        forwardTo = second;
        // The forward makes the first preinvoke return null; the next preinvoke reaches "second".
        assertNull(o._servant_preinvoke("move", Object.class));
        so = o._servant_preinvoke("move", Object.class);
        assertEquals("second", ((Named) so.servant).name);
        o._servant_postinvoke(so);
        String rrsc = "server receive_request_service_contexts ";
        assertEquals(Arrays.asList(new Object[] { "server send_request echo", new Integer(0x4F4D000E),
                new Integer(7), new Integer(0x4F4D000F), rrsc + "echo", "server receive_request echo",
                "server send_reply echo", "server receive_reply echo", "local?!", "server send_request move",
                rrsc + "move", "server receive_request move", "server send_other move", "server receive_other 3 move",
                "server send_request move", rrsc + "move", "server receive_request move", "server send_reply move",
                "server receive_reply move" }), seen);
        // forwarded to an object of another ORB, the reference is no longer local: calls go there
        POA root = (POA) client.resolve_initial_references("RootPOA");
        root.the_POAManager().activate();
        o = (ObjectImpl) root.servant_to_reference(new Named("third"));
        forwardTo = obj;
        // Forwarded to a client reference of the server's "first", this reference is no longer
        // local, and the object it now names exists.
        assertNull(o._servant_preinvoke("move", Object.class));
        assertFalse(o._is_local());
        assertFalse(o._non_existent());
    }

    @Test
    public void destroyReachesEachInterceptor() {
        // Starting another ORB reruns pre_init, which overwrites the static codec that later tests
        // use.
        Codec c = codec;
        ORB o = orb("third", new String[0]);
        seen.clear();
        o.destroy();
        codec = c;
        // The same Recorder was registered three times, once per interceptor kind, so destroy is
        // logged three times.
        assertEquals(Arrays.asList(new Object[] { "third destroy", "third destroy", "third destroy" }), seen);
    }

    @Test
    public void codecRoundTripsAndMismatches() throws Exception {
        CodecFactory f = (CodecFactory) client.resolve_initial_references("CodecFactory");
        Any a = client.create_any();
        a.insert_wstring("w\u00e9rt");
        // Round-trips a wstring through CDR encapsulation codecs of versions 1.0, 1.1 and 1.2,
        // once with its typecode encoded and once with the typecode supplied on decode.
        for (byte minor = 0; minor <= 2; minor++) {
            Codec c = f.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, minor));
            assertTrue(a.equal(c.decode(c.encode(a))));
            assertTrue(a.equal(c.decode_value(c.encode_value(a), a.type())));
        }
        Any l = client.create_any();
        l.insert_long(300);
        try {
            // The value was encoded as a long, so decoding it as a short must raise TypeMismatch.
            codec.decode_value(codec.encode_value(l), client.get_primitive_tc(TCKind.tk_short));
            fail();
        } catch (TypeMismatch e) {
        }
        try {
            codec.decode(new byte[] { 0, 0, 0, 0, 0, 0, 0, 99 });
            fail();
        } catch (FormatMismatch e) {
        }
        try {
            // Version 1.3 is not offered, so creating the codec raises UnknownEncoding.
            f.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 3));
            fail();
        } catch (UnknownEncoding e) {
        }
    }
}
