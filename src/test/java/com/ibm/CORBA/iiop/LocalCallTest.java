/*
 * One ORB, with a loopback listener on a port the OS picks and an activated root POA, serves every
 * test. Stubs get their delegate copied from a reference, so each call goes through the stub's
 * local branch: _servant_preinvoke, a call on so.servant, then _servant_postinvoke. The tests
 * cover a POA servant called on the caller's thread, and a servant from another class loader whose
 * interface and exception differ from this loader's. They also cover the servant delegate inside
 * and outside a request, and a connected ObjectImpl whose reference is destroyed during its own
 * call.
 */
package com.ibm.CORBA.iiop;

import static com.ibm.CORBA.iiop.OrbTestSupport.props;
import static com.ibm.CORBA.iiop.OrbTestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ServantObject;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Calls on servants of the same ORB and the POA servant delegate, then their rules.
 */
public class LocalCallTest {

    /**
     * The repository id both _all_interfaces and _ids report, and the id _is_a is checked against.
     */
    static final String ID = "IDL:test/Adder:1.0";

    static ORB orb;

    static POA root;

    /**
     * Servant, tie and stub all implement Adder, so so.servant can be cast to Adder whichever kind
     * of object the delegate finds.
     */
    public interface Adder {
        int add(int a);
    }

    /** A POA servant; inside a call it notes its thread, POA and object id. */
    public static class AdderServant extends Servant implements Adder {
        /**
         * Written during add and read by the test after the call; the thread check only holds if
         * the call stays on the caller's thread.
         */
        Thread thread;
        POA poa;
        byte[] oid;

        public String[] _all_interfaces(POA p, byte[] id) {
            return new String[] { ID };
        }

        public int add(int a) {
            thread = Thread.currentThread();
            // _poa and _object_id answer only inside a request; outside one they raise
            // OBJ_ADAPTER, as servantDelegateInsideAndOutsideARequest checks.
            poa = _poa();
            oid = _object_id();
            return a + 1;
        }
    }

    /** A connected object; inside a call it is disconnected and must keep its delegate. */
    public static class AdderTie extends ObjectImpl implements Adder {
        boolean keptDelegate;

        public String[] _ids() {
            return new String[] { ID };
        }

        public int add(int a) {
            // Destroys this object's reference through the ORB's server subcontract while the call
            // is still running. keptDelegate records whether the delegate survives until the call
            // ends.
            orb.getSubcontractRegistry().getServerSubcontract(0).destroyObjref(this);
            keptDelegate = _get_delegate() != null;
            return a + 2;
        }
    }

    /** A stub's local branch, as an IDL compiler writes it. */
    public static class AdderStub extends ObjectImpl implements Adder {
        public String[] _ids() {
            return new String[] { ID };
        }

        public int add(int a) {
            // preinvoke returns the local target in so.servant. postinvoke runs in finally, so the
            // call is ended even when the servant throws.
            ServantObject so = _servant_preinvoke("add", Adder.class);
            try {
                return ((Adder) so.servant).add(a);
            } finally {
                _servant_postinvoke(so);
            }
        }
    }

    public interface Echo {
        String echo(String s, org.omg.CORBA.IntHolder out) throws Oops;
    }

    /**
     * A user exception; the other-loader test shows one thrown by that loader's copy reaching the
     * caller as this loader's Oops.
     */
    public static class Oops extends Exception {
        public Oops(String s) {
            super(s);
        }
    }

    /** Loaded by another class loader, with Echo and Oops. */
    public static class EchoServant extends Servant implements Echo {
        public String[] _all_interfaces(POA p, byte[] id) {
            return new String[] { "IDL:test/Echo:1.0" };
        }

        /**
         * An empty string raises Oops. Otherwise out gets the length and the result is uppercased:
         * "ab" gives "AB" and 2.
         */
        public String echo(String s, org.omg.CORBA.IntHolder out) throws Oops {
            if (s.length() == 0)
                throw new Oops("empty");
            out.value = s.length();
            return s.toUpperCase();
        }
    }

    /** Loaded by another class loader: a connected object. */
    public static class EchoTie extends ObjectImpl implements Echo {
        public String[] _ids() {
            return new String[] { "IDL:test/Echo:1.0" };
        }

        public String echo(String s, org.omg.CORBA.IntHolder out) {
            return s.toUpperCase();
        }
    }

    public static class EchoStub extends ObjectImpl implements Echo {
        public String[] _ids() {
            return new String[] { "IDL:test/Echo:1.0" };
        }

        public String echo(String s, org.omg.CORBA.IntHolder out) throws Oops {
            ServantObject so = _servant_preinvoke("echo", Echo.class);
            try {
                return ((Echo) so.servant).echo(s, out);
            } finally {
                _servant_postinvoke(so);
            }
        }
    }

    /**
     * The fresh stub shares the reference's delegate, so its add takes the local branch of
     * AdderStub.
     */
    static AdderStub stub(org.omg.CORBA.Object o) {
        AdderStub s = new AdderStub();
        s._set_delegate(((ObjectImpl) o)._get_delegate());
        return s;
    }

    @BeforeClass
    public static void startOrb() throws Exception {
        orb = start(new String[0], props(new String[] { "com.ibm.CORBA.LocalHost", "127.0.0.1",
                "com.ibm.CORBA.ListenerPort", "0" }));
        // The POA manager is activated so requests to root are processed rather than held.
        root = (POA) orb.resolve_initial_references("RootPOA");
        root.the_POAManager().activate();
    }

    @Test
    public void sameOrbCallRunsOnTheServantWithoutAConnection() throws Exception {
        AdderServant servant = new AdderServant();
        // The system-assigned object id, compared later with the id the servant saw during its
        // call.
        byte[] oid = root.activate_object(servant);
        String ior = orb.object_to_string(root.servant_to_reference(servant));
        AdderStub a = stub(orb.string_to_object(ior));
        // The servant lives in this ORB, so the reference is local.
        assertTrue(a._is_local());
        assertEquals(6, a.add(5));
        // on the calling thread, with POACurrent naming the POA and object id
        assertSame(Thread.currentThread(), servant.thread);
        assertSame(root, servant.poa);
        assertArrayEquals(oid, servant.oid);
        // _is_a, _non_existent and _get_interface_def answered by the servant
        assertTrue(a._is_a(ID));
        assertFalse(a._is_a("IDL:test/Other:1.0"));
        assertFalse(a._non_existent());
        try {
            a._get_interface_def();
            fail();
        } catch (NO_IMPLEMENT e) {
        }
        // Closing connections reports none, so the local calls above opened no connection.
        assertEquals(0, orb.getTransportManager().getConnectionTable().closeConnections(0, false));
        // a reference read from a stream, and _this_object(orb), are local too
        OutputStream out = orb.create_output_stream();
        out.write_Object(a);
        // A reference decoded from a CDR stream of the same ORB is recognised as local too.
        assertTrue(stub(out.create_input_stream().read_Object())._is_local());
        AdderServant other = new AdderServant();
        // _this_object(orb) activates the fresh servant under its default POA and returns a local
        // reference.
        AdderStub o = stub(other._this_object(orb));
        assertTrue(o._is_local());
        assertEquals(3, o.add(2));
    }

    @Test
    public void servantOfAnotherClassLoaderIsCalledThroughAProxy() throws Exception {
        // Matches every nested class whose simple name starts with E, so prefix + "choServant"
        // names EchoServant.
        final String prefix = LocalCallTest.class.getName() + "$E";
        ClassLoader other = new java.net.URLClassLoader(new java.net.URL[] { LocalCallTest.class
                .getProtectionDomain().getCodeSource().getLocation() }, LocalCallTest.class.getClassLoader()) {
            protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Child-first for the Echo classes and Oops, reading them from this test's own
                // code source; every other class comes from the parent. Echo is therefore a
                // different class in each loader.
                if (!name.startsWith(prefix) && !name.endsWith("$Oops"))
                    return super.loadClass(name, resolve);
                // Reuses a class this loader already defined, since defining the same name twice
                // raises LinkageError.
                Class c = findLoadedClass(name);
                return c != null ? c : findClass(name);
            }
        };
        Servant servant = (Servant) other.loadClass(prefix + "choServant").newInstance();
        assertFalse(servant instanceof Echo);
        EchoStub e = new EchoStub();
        // servant_to_reference activates the servant in root; the stub then shares that
        // reference's delegate.
        e._set_delegate(((ObjectImpl) root.servant_to_reference(servant))._get_delegate());
        org.omg.CORBA.IntHolder out = new org.omg.CORBA.IntHolder();
        // so.servant is cast to this loader's Echo even though the servant is not one here, so the
        // object the ORB hands back is not the servant itself.
        assertEquals("AB", e.echo("ab", out));
        assertEquals(2, out.value);
        try {
            e.echo("", out);
            fail();
        } catch (Oops x) {
            assertEquals("empty", x.getMessage());
        }
        // disconnected while a call is between its stub's preinvoke and the servant: it still runs
        ObjectImpl tie = (ObjectImpl) other.loadClass(prefix + "choTie").newInstance();
        orb.connect(tie);
        e._set_delegate(tie._get_delegate());
        ServantObject so = e._servant_preinvoke("echo", Echo.class);
        // Disconnect comes after preinvoke, while the call is still open.
        orb.disconnect(tie);
        assertEquals("CD", ((Echo) so.servant).echo("cd", out));
        e._servant_postinvoke(so);
    }

    @Test
    public void servantDelegateInsideAndOutsideARequest() throws Exception {
        AdderServant servant = new AdderServant();
        AdderStub a = stub(servant._this_object(orb));
        // Without a POA of its own, the servant's default POA is the root POA.
        assertSame(root, servant._default_POA());
        assertFalse(servant._non_existent());
        // Inside this call the servant records root as its POA and its object id, which is used
        // below to deactivate it.
        a.add(1);
        assertSame(root, servant.poa);
        // outside a request there is no POA to ask: _poa, _object_id and _is_a (which uses both)
        for (int i = 0; i < 3; i++) {
            try {
                // i picks one of the three calls; each must raise OBJ_ADAPTER rather than return
                // r.
                Object r = i == 0 ? servant._poa() : i == 1 ? (Object) servant._object_id() : servant._is_a(ID);
                fail(String.valueOf(r));
            } catch (OBJ_ADAPTER e) {
            }
        }
        // deactivated: calls through the stub find no object
        root.deactivate_object(servant.oid);
        assertTrue(a._non_existent());
        try {
            a.add(1);
            fail();
        } catch (OBJECT_NOT_EXIST e) {
        }
    }

    @Test
    public void disconnectDuringACallWaitsForTheCallToEnd() throws Exception {
        AdderTie tie = new AdderTie();
        orb.connect(tie);
        AdderStub a = stub(tie);
        // A reference decoded from the IOR string gets a delegate of its own, unlike a, which
        // shares the tie's.
        AdderStub b = stub(orb.string_to_object(orb.object_to_string(tie)));
        assertNotSame(tie._get_delegate(), b._get_delegate());
        assertTrue(a._is_local() && b._is_local());
        // AdderTie.add returns 1 + 2 = 3 after destroying its own reference.
        assertEquals(3, a.add(1));
        // The delegate survived the destroy until the call ended.
        assertTrue(tie.keptDelegate);
        // the last call ended: the tie lost its delegate and the references are no longer local
        try {
            tie._get_delegate();
            fail();
        } catch (BAD_OPERATION e) {
        }
        assertFalse(a._is_local());
        try {
            // b's own delegate finds no object once the tie is disconnected.
            b.add(1);
            fail();
        } catch (OBJECT_NOT_EXIST e) {
        }
    }
}
