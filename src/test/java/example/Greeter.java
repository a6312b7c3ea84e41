package example;

import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * The README example. A server ORB serves a Greeter from its RootPOA and prints the IOR; a client
 * ORB turns the IOR into a reference and calls it over IIOP. The IDL is
 * <pre>interface Greeter { string greet(in string name, in long times); };</pre>
 * and the stub and skeleton below are written by hand, as an IDL compiler would write them.
 */
public class Greeter {

    static final String ID = "IDL:example/Greeter:1.0";

    /** The skeleton: reads the arguments, calls greet, writes the result. */
    abstract static class GreeterPOA extends Servant implements InvokeHandler {
        public String[] _all_interfaces(POA poa, byte[] oid) {
            return new String[] { ID };
        }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            // Any other operation name is rejected, since the IDL declares only greet.
            if (!op.equals("greet"))
                throw new org.omg.CORBA.BAD_OPERATION(op);
            // Reads in the order the stub writes, string then long; both sides must keep it.
            String result = greet(in.read_string(), in.read_long());
            OutputStream out = rh.createReply();
            out.write_string(result);
            return out;
        }

        abstract String greet(String name, int times);
    }

    /** The stub: writes the arguments, sends the request, reads the result. */
    static class GreeterStub extends ObjectImpl {
        public String[] _ids() {
            return new String[] { ID };
        }

        String greet(String name, int times) {
            while (true) {
                InputStream in = null;
                try {
                    // true asks for a reply.
                    OutputStream out = _request("greet", true);
                    out.write_string(name);
                    out.write_long(times);
                    in = _invoke(out);
                    return in.read_string();
                } catch (RemarshalException e) { // call again, e.g. at a forwarded location
                } catch (ApplicationException e) {
                    // greet declares no user exceptions, so any that arrives is turned into
                    // UNKNOWN carrying its id.
                    throw new org.omg.CORBA.UNKNOWN(e.getId());
                } finally {
                    // Runs on every pass, including the ones that remarshal and retry.
                    _releaseReply(in);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.version", "1.3.1"); // the ORB is built for JDK 1.3
        System.setProperty("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
        System.setProperty("org.omg.CORBA.ORBSingletonClass", "com.ibm.CORBA.iiop.ORBSingleton");
        System.setProperty("javax.rmi.CORBA.UtilClass", "com.ibm.CORBA.iiop.UtilDelegateImpl");
        System.setProperty("javax.rmi.CORBA.StubClass", "com.ibm.rmi.javax.rmi.CORBA.StubDelegateImpl");
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "com.ibm.rmi.javax.rmi.PortableRemoteObject");
        Properties props = new Properties();
        props.put("com.ibm.CORBA.LocalHost", "127.0.0.1");

        // the server: a servant in the RootPOA, listening on a free port
        Properties serverProps = (Properties) props.clone();
        serverProps.put("com.ibm.CORBA.ListenerPort", "0");
        ORB server = ORB.init(args, serverProps);
        POA root = (POA) server.resolve_initial_references("RootPOA");
        // Requests reach the servant only after the manager is active.
        root.the_POAManager().activate();
        org.omg.CORBA.Object ref = root.servant_to_reference(new GreeterPOA() {
            String greet(String name, int times) {
                StringBuffer sb = new StringBuffer("Hello, " + name);
                for (int i = 0; i < times; i++)
                    sb.append('!');
                return sb.toString();
            }
        });
        String ior = server.object_to_string(ref);
        System.out.println("server: " + ior);

        // the client: the IOR string to a reference, narrowed to the stub, then called
        ORB client = ORB.init(args, props);
        org.omg.CORBA.Object obj = client.string_to_object(ior);
        // Checked before the delegate is taken over, because the stub casts nothing and would call
        // an object of any type.
        if (!obj._is_a(ID))
            throw new org.omg.CORBA.BAD_PARAM("not a Greeter");
        GreeterStub greeter = new GreeterStub();
        // The stub has no delegate of its own; it shares the one from the IOR reference.
        greeter._set_delegate(((ObjectImpl) obj)._get_delegate());
        System.out.println("client: greet(\"world\", 3) = " + greeter.greet("world", 3));

        // The client is shut down first, after its last call has returned.
        client.shutdown(true);
        server.shutdown(true);
    }
}
