package com.ibm.rmi.io;

import static com.ibm.CORBA.iiop.OrbTestSupport.props;
import static com.ibm.CORBA.iiop.OrbTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.rmi.Remote;

import javax.rmi.CORBA.Util;
import javax.rmi.PortableRemoteObject;

import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.ServantObject;

/**
 * Values over IIOP between two ORBs: a graph as argument and result of an RMI-IIOP call, a remote
 * object in a value's field arriving as a stub that can be called, a sender's class with fields
 * the receiver's lacks, read through the sender's CodeBase (either way), and a tie that is a POA
 * servant.
 */
public class RemoteValueTest {

    /**
     * A remote object in a value's field; on the client it must arrive as a stub that can be
     * called.
     */
    public static class Holder implements Serializable {
        public Echo peer;
    }

    /** The receiver's class; the sender's (New, renamed) has two more fields. */
    public static class Old implements Serializable {
        public int x;
    }

    /**
     * Compiled under this name, then renamed to Old by evolved(). Only x matches the receiver's
     * Old; more and extra must be read and dropped there.
     */
    public static class New implements Serializable {
        public Object more = new Holder();
        public int x = 5;
        public long extra = 7;
    }

    static class Impl implements Echo {
        public Object echo(Object o) {
            // Returns a Holder pointing back at this servant, which crosses as a stub.
            if ("peer".equals(o)) {
                Holder h = new Holder();
                h.peer = this;
                return h;
            }
            // Any other argument is sent straight back.
            return "versioned".equals(o) ? evolved() : o;
        }
    }

    /** A New named Old, of its own class loader. */
    static Object evolved() {
        try {
            final String name = Old.class.getName();
            // "$New" and "$Old" have the same length, so the length-prefixed names in the class
            // file stay valid. ISO-8859-1 maps each byte to one char and back, so every other byte
            // is kept as is.
            java.io.InputStream in = New.class.getResourceAsStream("RemoteValueTest$New.class");
            final byte[] b = new String(in.readAllBytes(), "ISO-8859-1").replace("$New", "$Old")
                    .getBytes("ISO-8859-1");
            // Defines Old itself instead of asking the parent, so the object's class has the name
            // Old but is not the test's Old.
            return new ClassLoader(New.class.getClassLoader()) {
                protected Class loadClass(String n, boolean resolve) throws ClassNotFoundException {
                    return n.equals(name) ? defineClass(n, b, 0, b.length) : super.loadClass(n, resolve);
                }
            }.loadClass(name).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The tie of Impl, as an RMI-IIOP stub compiler writes it. */
    static class Tie extends org.omg.CORBA_2_3.portable.ObjectImpl implements javax.rmi.CORBA.Tie {
        Echo target;

        public String[] _ids() {
            // The tie answers with the stub's repository ids, so both sides agree on the type.
            return new _Echo_Stub()._ids();
        }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            // The operation name is never checked; every request is handled as echo.
            Object result = ((Impl) target).echo(Util.readAny(in));
            OutputStream out = rh.createReply();
            Util.writeAny(out, result);
            return out;
        }

        public void setTarget(Remote target) {
            this.target = (Echo) target;
        }

        public Remote getTarget() {
            return target;
        }

        public org.omg.CORBA.Object thisObject() {
            return this;
        }

        public void deactivate() {
            _orb().disconnect(this);
        }

        public ORB orb() {
            return _orb();
        }

        public void orb(ORB orb) {
            // connect registers the tie with the ORB; deactivate undoes this with disconnect.
            orb.connect(this);
        }
    }

    /** The tie of Impl in the form rmic -iiop -poa gives it: a POA servant (the calls go to a Tie). */
    static class PoaTie extends org.omg.PortableServer.Servant implements javax.rmi.CORBA.Tie {
        /**
         * All calls go on to this Tie, which holds the target.
         */
        Tie tie = new Tie();

        public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] id) {
            return tie._ids();
        }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            return tie._invoke(op, in, rh);
        }

        public void setTarget(Remote target) {
            tie.target = (Echo) target;
        }

        public Remote getTarget() {
            return tie.target;
        }

        public org.omg.CORBA.Object thisObject() {
            return _this_object();
        }

        public void deactivate() {
        }

        public ORB orb() {
            return _orb();
        }

        /**
         * Gives this servant a delegate from the ORB, which _orb() and _this_object() depend on.
         */
        public void orb(ORB orb) {
            ((org.omg.CORBA_2_3.ORB) orb).set_delegate(this);
        }
    }

    @Test
    public void valuesInRemoteCalls() throws Exception {
        // Port 0 lets the server listen on any free port; the IOR carries the port it gets.
        ORB server = start(new String[0], props(new String[] { "com.ibm.CORBA.LocalHost", "127.0.0.1",
                "com.ibm.CORBA.ListenerPort", "0" }));
        ORB client = start(new String[0], props(new String[] { "com.ibm.CORBA.LocalHost", "127.0.0.1" }));
        Tie tie = new Tie();
        Util.registerTarget(tie, new Impl());
        tie.orb(server);
        // The stub is made from the IOR string, so calls go through the client ORB over IIOP.
        Echo echo = (Echo) PortableRemoteObject.narrow(client.string_to_object(server.object_to_string(tie)),
                Echo.class);

        // a and b form a cycle, and a.any shares a.data, so identity must survive both the request
        // and the reply.
        ValueTest.Node a = new ValueTest.Node(), b = new ValueTest.Node();
        a.next = b;
        b.next = a;
        b.name = "b";
        a.data = new int[] { 3 };
        a.any = a.data;
        Object[] r = (Object[]) echo.echo(new Object[] { a, b, "s" });
        ValueTest.Node c = (ValueTest.Node) r[0];
        assertSame(c, c.next.next);
        assertSame(r[1], c.next);
        assertEquals("b", c.next.name);
        assertSame(c.data, c.any);
        assertEquals("s", r[2]);

        // fragments (FragmentSize 1024) through chunked values and shared references
        Object[] big = new Object[300];
        // Every third element shares the one graph a, so later elements point back at values
        // written earlier in the message.
        for (int i = 0; i < big.length; i++) {
            ValueTest.Fields f = new ValueTest.Fields();
            f.i = i;
            f.s = "s" + i;
            f.o = i % 3 == 0 ? (Object) a : new long[] { i, 2L * i };
            big[i] = f;
        }
        r = (Object[]) echo.echo(big);
        for (int i = 0; i < big.length; i++) {
            ValueTest.Fields f = (ValueTest.Fields) r[i];
            assertEquals("s" + i, f.s);
            assertEquals(i, f.i);
            if (i % 3 == 0)
                assertSame(((ValueTest.Fields) r[0]).o, f.o);
            else
                assertEquals(2L * i, ((long[]) f.o)[1]);
        }

        Holder h = (Holder) echo.echo("peer");
        // The remote field arrives as the stub class derived from the name Echo.
        assertTrue(h.peer instanceof _Echo_Stub);
        assertEquals("hi", h.peer.echo("hi"));

        Old old = (Old) echo.echo("versioned");
        // Only x is kept; the sender's extra fields are skipped on reading.
        assertEquals(5, old.x);
        // the other way: the server reads the client's class through the client's CodeBase
        assertEquals(5, ((Old) echo.echo(evolved())).x);

        // a stub through Java serialization carries its IOR and is connected again
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // The stub is serialized with its IOR, but the copy must be connected to an ORB before it
        // can be called.
        new java.io.ObjectOutputStream(bytes).writeObject(echo);
        Echo copy = (Echo) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))
                .readObject();
        ((javax.rmi.CORBA.Stub) copy).connect(client);
        assertEquals("again", copy.echo("again"));

        // one stub per tie, until disconnect purges it
        Remote stub = PortableRemoteObject.toStub(tie.target);
        // While the tie stays connected, toStub returns the same cached stub.
        assertSame(stub, PortableRemoteObject.toStub(tie.target));
        tie.deactivate();
        tie.orb(server);
        Remote again = PortableRemoteObject.toStub(tie.target);
        // Disconnecting dropped the cached stub, so reconnecting yields a new one.
        assertTrue(stub != again);
        assertEquals("x", ((Echo) again).echo("x"));

        // a POA servant tie: its stub, a same-ORB call and a remote call
        ((org.omg.PortableServer.POA) server.resolve_initial_references("RootPOA")).the_POAManager().activate();
        PoaTie poaTie = new PoaTie();
        Impl impl = new Impl();
        Util.registerTarget(poaTie, impl);
        poaTie.orb(server);
        ObjectImpl poaStub = (ObjectImpl) PortableRemoteObject.toStub(impl);
        // On the same ORB, preinvoke hands back the target itself rather than the PoaTie.
        ServantObject so = poaStub._servant_preinvoke("echo", Echo.class);
        assertSame(impl, so.servant);
        // Each preinvoke that returns a servant object is paired with a postinvoke.
        poaStub._servant_postinvoke(so);
        assertEquals("y", ((Echo) PortableRemoteObject.narrow(client.string_to_object(server.object_to_string(poaStub)),
                Echo.class)).echo("y"));

        // Shutting down with wait set to true blocks until pending work ends.
        client.shutdown(true);
        server.shutdown(true);
    }
}
