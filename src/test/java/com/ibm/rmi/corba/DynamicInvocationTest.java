/*
 * Starts a client ORB and a server ORB once, shares the server's TestServant as a remote target,
 * and checks dynamic requests against it. startOrbs must run before any test; it publishes the
 * servant's reference as a stringified IOR and has the client turn it back into target. The add
 * and raise helpers hold the checks for arguments, results, contexts and exceptions.
 * dynamicServantsCalledFromAnotherOrbAndTheSameOrb reruns both helpers against dynamic servants
 * reached from either ORB. The remaining tests cover deferred, multiple-deferred and oneway
 * sending, and whether replies are collected in the order they finish.
 */
package com.ibm.rmi.corba;

import static com.ibm.CORBA.iiop.OrbTestSupport.props;
import static com.ibm.CORBA.iiop.OrbTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_INOUT;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Request;
import org.omg.CORBA.StringSeqHelper;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.DynamicImplementation;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Requests built at run time against a servant of another ORB, the client using no stub.
 */
public class DynamicInvocationTest {

    /**
     * Both ORBs are shared by every test; the server ORB is also used by serve and exception to
     * build Anys and type codes.
     */
    static org.omg.CORBA.ORB client, server;

    /**
     * The client ORB's reference to the TestServant, made from the server's IOR string, so calls
     * on it go from one ORB to the other.
     */
    static org.omg.CORBA.Object target;

    /**
     * Written on the server's dispatch thread by ping and polled on the test thread by
     * onewayRequest; volatile makes the write visible to that loop.
     */
    static volatile String pinged;

    /**
     * A stream-based servant: _invoke reads arguments in the order the client marshals them, and
     * the comment on each branch gives its signature. Any operation other than add, slow or ping
     * is handled as fail.
     */
    static class TestServant extends Servant implements InvokeHandler {
        public String[] _all_interfaces(POA poa, byte[] id) {
            return new String[] { "IDL:test/D:1.0" };
        }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            OutputStream out;
            if (op.equals("add")) { // long add(in long a, inout long b, out string s) context("user")
                // Arguments arrive in declaration order, in a then inout b, with nothing sent for
                // the out argument s. The context follows as a sequence of name and value strings,
                // so the context "user" set to "ann" reads as {"user", "ann"}.
                int a = in.read_long(), b = in.read_long();
                String[] ctx = StringSeqHelper.read(in);
                out = rh.createReply();
                // The reply carries the return value, then the new b, then s; with a=2 and b=5
                // that is 7, 10 and "user=ann", as add expects.
                out.write_long(a + b);
                out.write_long(2 * b);
                out.write_string(ctx[0] + "=" + ctx[1]);
            } else if (op.equals("slow")) { // long slow(in long ms)
                int ms = in.read_long();
                try {
                    // Sleeping holds the reply back so the deferred tests can observe an
                    // unfinished request; an interrupt only ends the sleep early.
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                }
                out = rh.createReply();
                // Echoing ms lets each test tell which slow request a reply belongs to.
                out.write_long(ms);
            } else if (op.equals("ping")) { // oneway void ping(in string s)
                pinged = in.read_string();
                out = rh.createReply();
            } else if (in.read_long() == 1) { // void fail(in long kind) raises (Oops)
                out = rh.createExceptionReply();
                out.write_string("IDL:test/Oops:1.0");
                out.write_long(42);
            } else {
                throw new NO_PERMISSION("denied", 7, org.omg.CORBA.CompletionStatus.COMPLETED_YES);
            }
            return out;
        }
    }

    @BeforeClass
    public static void startOrbs() throws Exception {
        // ListenerPort 0 makes the server listen on any free port, and the IOR then carries that
        // port.
        server = start(new String[0], props(new String[] { "com.ibm.CORBA.LocalHost",
                "127.0.0.1", "com.ibm.CORBA.ListenerPort", "0" }));
        client = start(new String[0], props(new String[] { "com.ibm.CORBA.LocalHost", "127.0.0.1" }));
        POA root = (POA) server.resolve_initial_references("RootPOA");
        // Activating the POA manager lets the root POA dispatch the requests it receives.
        root.the_POAManager().activate();
        String ior = server.object_to_string(root.servant_to_reference(new TestServant()));
        target = client.string_to_object(ior);
    }

    /**
     * Builds but does not send a request for slow(ms) with a long return type, so each test can
     * choose how to send it.
     */
    static Request slow(int ms) {
        Request r = target._request("slow");
        r.add_in_arg().insert_long(ms);
        r.set_return_type(client.get_primitive_tc(TCKind.tk_long));
        return r;
    }

    @Test
    public void invokeWithInInoutOutArgumentsResultAndContext() throws Exception {
        add(target);
    }

    /**
     * Arguments are added in declaration order: item 0 is in a=2, item 1 is the inout named "b"
     * with 5, and item 2 is the out argument, whose Any holds only a string type code so the reply
     * can be read into it.
     */
    static void add(org.omg.CORBA.Object target) throws Exception {
        Request r = target._request("add");
        r.add_in_arg().insert_long(2);
        r.add_named_inout_arg("b").insert_long(5);
        r.add_out_arg().type(client.get_primitive_tc(TCKind.tk_string));
        r.set_return_type(client.get_primitive_tc(TCKind.tk_long));
        // contexts() names the context properties to send, and ctx supplies the object that their
        // values are taken from.
        r.contexts().add("user");
        // Only get_values does any work: it returns one NamedValue under the name asked for, with
        // the value "ann"; every other method is inert.
        r.ctx(new org.omg.CORBA.Context() {
            public String context_name() { return null; }
            public org.omg.CORBA.Context parent() { return null; }
            public org.omg.CORBA.Context create_child(String name) { return null; }
            public void set_one_value(String name, Any value) { }
            public void set_values(NVList values) { }
            public void delete_values(String name) { }
            public NVList get_values(String scope, int flags, String name) {
                Any a = client.create_any();
                a.insert_string("ann");
                NVList l = client.create_list(1);
                l.add_value(name, a, 0);
                return l;
            }
        });
        // invoke blocks until the reply arrives, then fills the return value and the inout and out
        // Anys of the arguments list in place.
        r.invoke();
        assertNull(r.env().exception());
        // 2 + 5 gives 7, the inout b is doubled from 5 to 10, and the out string is built from the
        // context the servant received.
        assertEquals(7, r.return_value().extract_long());
        assertEquals("b", r.arguments().item(1).name());
        assertEquals(10, r.arguments().item(1).value().extract_long());
        assertEquals("user=ann", r.arguments().item(2).value().extract_string());
    }

    @Test
    public void sendDeferredThenGetResponse() throws Exception {
        // The 300 ms sleep keeps the reply outstanding long enough for the first poll to see
        // nothing.
        Request r = slow(300);
        try {
            r.get_response();
            fail("get_response before send_deferred");
        } catch (BAD_INV_ORDER e) {
            // Asking for a response before anything has been sent is out of order, so it raises
            // BAD_INV_ORDER with this minor code.
            assertEquals(1229123846, e.minor);
        }
        r.send_deferred();
        // poll_response does not block, so it returns false while the servant sleeps. get_response
        // then blocks until the reply arrives, and after that the poll reports true.
        assertFalse(r.poll_response());
        r.get_response();
        assertTrue(r.poll_response());
        assertEquals(300, r.return_value().extract_long());
    }

    @Test
    public void multipleDeferredRequestsCollectedInTheOrderTheyFinish() throws Exception {
        // late is created and sent first; only the sleep lengths decide which reply comes back
        // first.
        Request late = slow(800), early = slow(200);
        client.send_multiple_requests_deferred(new Request[] { late, early });
        assertFalse(client.poll_next_response());
        // get_next_response blocks and returns whichever deferred request finishes first, so early
        // comes back after about 200 ms even though it was sent second.
        assertSame(early, client.get_next_response());
        assertEquals(200, early.return_value().extract_long());
        // Waiting on late directly does not take it out of the set of pending responses:
        // get_next_response still returns it once, and after that nothing is pending.
        late.get_response();
        assertTrue(client.poll_next_response());
        assertSame(late, client.get_next_response());
        assertEquals(800, late.return_value().extract_long());
        assertFalse(client.poll_next_response());
    }

    /**
     * The timeout turns a get_next_response that never wakes into a test failure instead of a hung
     * build.
     */
    @Test(timeout = 10000)
    public void aResponseNotifiedBetweenTheScanAndTheWaitIsReturned() throws Exception {
        // Records whether get_next_response has already polled this request once.
        final boolean[] scanned = { false };
        // the response and its notification come between get_next_response's first scan and its wait
        Request r = new RequestImpl((ORB) client, target, null, "slow", client.create_list(0),
                client.create_named_value("", client.create_any(), 0), client.create_exception_list(),
                client.create_context_list()) {
            // The first call reports no response, whatever has arrived, so get_next_response's
            // first scan finds nothing and it moves on to waiting. Later calls report the real
            // state. The request is built as an anonymous RequestImpl so that this method can be
            // overridden.
            public boolean poll_response() {
                boolean there = scanned[0] && super.poll_response();
                scanned[0] = true;
                return there;
            }
        };
        r.add_in_arg().insert_long(1);
        r.set_return_type(client.get_primitive_tc(TCKind.tk_long));
        // _svResponseReceived is the ORB's flag for an arrived deferred response. Waiting on it
        // until it is set makes both the reply and its notification happen before
        // get_next_response is called.
        SynchVariable sv = ((ORB) client)._svResponseReceived;
        synchronized (sv) {
            // The reset happens under the same lock as the wait, so that a flag left set by an
            // earlier request cannot end the loop and this request's notification cannot be
            // missed.
            sv.reset();
            client.send_multiple_requests_deferred(new Request[] { r });
            while (!sv.value())
                sv.wait();
        }
        // r is returned only if get_next_response scans again after its failed first scan, rather
        // than waiting for a notification that was already given.
        assertSame(r, client.get_next_response());
    }

    @Test
    public void userAndSystemExceptionsArriveInTheEnvironment() throws Exception {
        raise(target);
    }

    static void raise(org.omg.CORBA.Object target) throws Exception {
        // The exception list tells the ORB which user exceptions it may decode from a reply; Oops
        // has a single long member named code.
        ExceptionList listed = client.create_exception_list();
        listed.add(client.create_exception_tc("IDL:test/Oops:1.0", "Oops", new StructMember[] {
                new StructMember("code", client.get_primitive_tc(TCKind.tk_long), null) }));
        // The result NamedValue holds an empty Any, so no return value is expected, and the
        // context is null.
        Request r = ((ObjectImpl) target)._create_request(null, "fail", client.create_list(1),
                client.create_named_value("", client.create_any(), 0), listed, client.create_context_list());
        // Kind 1 makes the servant raise Oops.
        r.arguments().add(ARG_IN.value).value().insert_long(1);
        r.invoke();
        // A listed user exception arrives as an UnknownUserException, with its encoded body in the
        // except Any.
        Any oops = ((UnknownUserException) r.env().exception()).except;
        assertEquals("IDL:test/Oops:1.0", oops.type().id());
        InputStream in = oops.create_input_stream();
        assertEquals("IDL:test/Oops:1.0", in.read_string());
        assertEquals(42, in.read_long());
        // unlisted: UNKNOWN; a system exception as sent
        listed.remove(0);
        r.invoke();
        assertEquals(1330446337, ((UNKNOWN) r.env().exception()).minor);
        // Kind 2 makes the servant throw NO_PERMISSION, whose minor 7 arrives unchanged.
        r.arguments().item(0).value().insert_long(2);
        r.invoke();
        assertEquals(7, ((NO_PERMISSION) r.env().exception()).minor);
        try {
            // The list is now empty, so index 0 is out of range.
            listed.item(0);
            fail("Bounds");
        } catch (Bounds e) {
        }
    }

    /** add and fail as TestServant does them, by a dynamic servant. */
    static void serve(org.omg.CORBA.ServerRequest r) {
        // The NVList declares each argument's mode and type before r.arguments(args), which fills
        // the values from the request; no argument can be read before that call. Only the first
        // long is declared before the branch, because fail takes just one argument.
        org.omg.CORBA.ORB orb = server;
        try {
            NVList args = orb.create_list(3);
            args.add(ARG_IN.value).value().type(orb.get_primitive_tc(TCKind.tk_long));
            if (r.operation().equals("fail")) {
                r.arguments(args);
                // Kind 1 sets the Oops exception with member 42; any other kind sets NO_PERMISSION
                // with members {7, 0}, so the client sees the same minor 7 that TestServant sends.
                r.set_exception(args.item(0).value().extract_long() == 1 ? exception("IDL:test/Oops:1.0",
                        new int[] { 42 }) : exception("IDL:omg.org/CORBA/NO_PERMISSION:1.0", new int[] { 7, 0 }));
                return;
            }
            args.add(ARG_INOUT.value).value().type(orb.get_primitive_tc(TCKind.tk_long));
            // The out argument is added with no type; the servant gives its Any a string value
            // further down.
            args.add(ARG_OUT.value);
            r.arguments(args);
            int a = args.item(0).value().extract_long(), b = args.item(1).value().extract_long();
            // Rewriting the inout Any in place is what sends b back doubled.
            args.item(1).value().insert_long(2 * b);
            // Asks the request's context for properties matching "us*", which yields the "user"
            // value that add sends.
            NamedValue user = r.ctx().get_values("", 0, "us*").item(0);
            args.item(2).value().insert_string(user.name() + "=" + user.value().extract_string());
            Any sum = orb.create_any();
            sum.insert_long(a + b);
            r.set_result(sum);
        } catch (Bounds e) {
            // Bounds can only come from an item index out of range; it is wrapped because invoke
            // cannot declare checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /** An exception's Any: its id and long members. */
    static Any exception(String id, int[] members) {
        // Marshals the repository id followed by each member as a long, then reads that stream
        // back under an exception type code with the same id and members named m0, m1 and so on.
        // With {7, 0} the stream holds the id, 7 and 0, and the Any's type gets two long members.
        OutputStream out = server.create_output_stream();
        out.write_string(id);
        StructMember[] m = new StructMember[members.length];
        for (int i = 0; i < m.length; i++) {
            m[i] = new StructMember("m" + i, server.get_primitive_tc(TCKind.tk_long), null);
            out.write_long(members[i]);
        }
        Any a = server.create_any();
        a.read_value(out.create_input_stream(), server.create_exception_tc(id, "E", m));
        return a;
    }

    @Test
    public void dynamicServantsCalledFromAnotherOrbAndTheSameOrb() throws Exception {
        POA root = (POA) server.resolve_initial_references("RootPOA");
        // A POA-activated DynamicImplementation, which hands each request to serve.
        String poaDsi = server.object_to_string(root.servant_to_reference(new DynamicImplementation() {
            public String[] _all_interfaces(POA poa, byte[] id) {
                return new String[] { "IDL:test/D:1.0" };
            }

            public void invoke(org.omg.CORBA.ServerRequest r) {
                serve(r);
            }
        }));
        // An older-style org.omg.CORBA.DynamicImplementation, attached to the server with connect
        // instead of through a POA.
        org.omg.CORBA.DynamicImplementation connected = new org.omg.CORBA.DynamicImplementation() {
            public String[] _ids() {
                return new String[] { "IDL:test/D:1.0" };
            }

            public void invoke(org.omg.CORBA.ServerRequest r) {
                serve(r);
            }
        };
        server.connect(connected);
        // Four targets: the POA servant through the client and through the server's own ORB, and
        // the connected servant through the client and as the servant object itself.
        org.omg.CORBA.Object[] targets = { client.string_to_object(poaDsi), server.string_to_object(poaDsi),
                client.string_to_object(server.object_to_string(connected)), connected };
        for (int i = 0; i < targets.length; i++) {
            // The helpers build their Anys and type codes with the client ORB even when the target
            // belongs to the server ORB.
            add(targets[i]);
            raise(targets[i]);
        }
    }

    @Test
    public void onewayRequest() throws Exception {
        Request r = target._request("ping");
        r.add_in_arg().insert_string("hi");
        // A oneway send returns without a reply, so the loop polls pinged every 20 ms for up to 5
        // seconds.
        client.send_multiple_requests_oneway(new Request[] { r });
        for (long end = System.currentTimeMillis() + 5000; pinged == null && System.currentTimeMillis() < end;)
            Thread.sleep(20);
        assertEquals("hi", pinged);
        // No exception is recorded for a oneway request.
        assertNull(r.env().exception());
    }
}
