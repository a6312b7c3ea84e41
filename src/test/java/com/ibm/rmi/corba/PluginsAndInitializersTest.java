/*
 * Starts an ORB whose properties name plugin classes and ORBInitializers, then checks what the ORB
 * built from them; a second test checks the rules for registering value factories and policy
 * factories. The plugin, the initializer and the proxy stubs all append to the shared static list
 * seen, and the first test compares that whole list in order. From that order, pre_init runs
 * before post_init, and plugin init runs last. The proxy helper makes dynamic stubs whose name()
 * returns a given name and which record each create_policy call.
 */
package com.ibm.rmi.corba;

import static com.ibm.CORBA.iiop.OrbTestSupport.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.CORBA.iiop.OrbTestSupport;
import com.ibm.CORBA.iiop.Plugin;
import com.ibm.CORBA.transport.ReaderPoolImpl;
import com.ibm.rmi.iiop.ThreadPoolImpl;
import com.ibm.rmi.pi.InterceptorManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.portable.ValueFactory;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.PolicyFactory;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;

/**
 * Plugins and ORBInitializers named by property, value and policy factories.
 */
public class PluginsAndInitializersTest {

    /**
     * Shared by both tests and by every callback the ORB makes. The first test clears it just
     * before starting the ORB, so any extra add anywhere changes the expected list.
     */
    static List seen = new Vector();

    /** A proxy whose name() is name; create_policy calls are recorded. */
    static Object proxy(Class type, final String name) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
                new InvocationHandler() {
                    // Every method of the stub returns null except name(). A create_policy call is
                    // logged with its first argument, the policy type, so the test can see which
                    // factory the ORB used.
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("create_policy")) {
                            seen.add("create_policy " + args[0]);
                        }
                        return m.getName().equals("name") ? name : null;
                    }
                });
    }

    public static class NamedPlugin implements Plugin {
        /**
         * Adds the ORB itself. The expected list shows this entry after all the initializer
         * entries.
         */
        public void init(com.ibm.CORBA.iiop.ORB orb) {
            seen.add(orb);
        }
    }

    public static class NamedReaderPool extends ReaderPoolImpl {
    }

    public static class Initializer extends org.omg.CORBA.LocalObject implements ORBInitializer {
        public void pre_init(ORBInitInfo info) {
            // Records the arguments and ORB id handed to start. Resolving RootPOA this early
            // fails, and the expected list names the exception as BAD_INV_ORDER.
            seen.add(Arrays.asList(info.arguments()));
            seen.add(info.orb_id());
            try {
                info.resolve_initial_references("RootPOA");
            } catch (Exception e) {
                seen.add(e.getClass().getName());
            }
            try {
                // The two client interceptors both have the name "" and are both accepted. The
                // second server interceptor named "s" raises DuplicateName, which is logged as
                // "duplicate s".
                info.add_client_request_interceptor((ClientRequestInterceptor) proxy(
                        ClientRequestInterceptor.class, ""));
                info.add_client_request_interceptor((ClientRequestInterceptor) proxy(
                        ClientRequestInterceptor.class, ""));
                info.add_server_request_interceptor((ServerRequestInterceptor) proxy(
                        ServerRequestInterceptor.class, "s"));
                info.add_server_request_interceptor((ServerRequestInterceptor) proxy(
                        ServerRequestInterceptor.class, "s"));
            } catch (DuplicateName e) {
                seen.add("duplicate " + e.name);
            }
            // The expected value is 1, so the two slot ids allocated in turn sum to 1, meaning 0
            // and 1.
            seen.add(new Integer(info.allocate_slot_id() + info.allocate_slot_id()));
        }

        public void post_init(ORBInitInfo info) {
            try {
                // By post_init PICurrent resolves, and the test expects its class to be
                // com.ibm.rmi.pi.CurrentImpl.
                seen.add(info.resolve_initial_references("PICurrent").getClass().getName());
            } catch (Exception e) {
                seen.add(e);
            }
            seen.add(Boolean.valueOf(info.codec_factory() != null));
            info.register_policy_factory(100, (PolicyFactory) proxy(PolicyFactory.class, null));
        }
    }

    @Test
    public void namedPluginsAndInitializersRun() throws Exception {
        Properties p = props(OrbStartTest.BASE);
        p.put("com.ibm.CORBA.ORBPluginClass." + NamedPlugin.class.getName(), "");
        p.put("com.ibm.CORBA.ORBPluginClass." + NamedReaderPool.class.getName(), "");
        // The class named here does not exist, yet the start still succeeds, as does the unknown
        // initializer below.
        p.put("com.ibm.CORBA.ORBPluginClass.no.such.Plugin", "");
        p.put("org.omg.PortableInterceptor.ORBInitializerClass." + Initializer.class.getName(), "");
        p.put("org.omg.PortableInterceptor.ORBInitializerClass.no.such.Initializer", "");
        p.put("com.ibm.CORBA.ThreadPool.MaximumSize", "7");
        p.put("com.ibm.CORBA.NoLocalInterceptors", "true");
        seen.clear();
        com.ibm.CORBA.iiop.ORB orb = OrbTestSupport.start(new String[] { "-ORBid", "test" }, p);
        assertEquals(Arrays.asList(new Object[] { Arrays.asList(new String[] { "-ORBid", "test" }),
                "test", BAD_INV_ORDER.class.getName(), "duplicate s", new Integer(1), "com.ibm.rmi.pi.CurrentImpl",
                Boolean.TRUE, orb }), seen);
        assertSame(NamedPlugin.class, orb.getPlugin(NamedPlugin.class.getName()).getClass());
        assertTrue(orb.getReaderPool() instanceof NamedReaderPool);
        assertEquals(4, orb.getPlugins().length);
        assertEquals(4, orb.getPlugins(Plugin.class.getName()).length);
        assertNull(orb.getWLMPlugin());
        assertEquals(7, ((ThreadPoolImpl) orb.pluginRegistry()
                .getElement("com.ibm.CORBA.iiop.ThreadPool")).getMaxPoolSize());
        InterceptorManager im = orb.getInterceptorManager();
        assertTrue(im.haveServerInterceptors());
        assertFalse(im.haveLocalServerInterceptors() || im.haveLocalClientInterceptors());
        assertNull(orb.create_policy(100, null));
        assertEquals("create_policy 100", seen.get(seen.size() - 1));
    }

    @Test
    public void valueAndPolicyFactoryRules() throws Exception {
        com.ibm.CORBA.iiop.ORB orb = OrbStartTest.start(new String[0]);
        ValueFactory vf = (ValueFactory) proxy(ValueFactory.class, null);
        // register_value_factory returns the previous factory for the id: null the first time,
        // then vf itself.
        assertNull(orb.register_value_factory("IDL:V:1.0", vf));
        assertSame(vf, orb.register_value_factory("IDL:V:1.0", vf));
        assertSame(vf, orb.lookup_value_factory("IDL:V:1.0"));
        orb.unregister_value_factory("IDL:V:1.0");
        try {
            // A second unregister of the same id raises BAD_PARAM with the minor code checked
            // below.
            orb.unregister_value_factory("IDL:V:1.0");
            fail();
        } catch (BAD_PARAM e) {
            assertEquals(0x4F4D0001, e.minor);
        }
        // not registered: found by its name (<class>DefaultFactory), else MARSHAL becomes BAD_PARAM
        assertTrue(orb.lookup_value_factory("IDL:com/ibm/rmi/corba/Sample:1.0") instanceof SampleDefaultFactory);
        try {
            // Once unregistered, IDL:V:1.0 is not found either by registration or by a factory
            // class name, so lookup raises BAD_PARAM.
            orb.lookup_value_factory("IDL:V:1.0");
            fail();
        } catch (BAD_PARAM e) {
            assertEquals(0x4F4D0001, e.minor);
        }
        try {
            orb.register_value_factory(null, vf);
            fail();
        } catch (BAD_PARAM e) {
            assertEquals(0x4F4D0001, e.minor);
        }
        PolicyFactory pf = (PolicyFactory) proxy(PolicyFactory.class, null);
        orb.register_policy_factory(200, pf);
        assertSame(pf, orb.get_policy_factory(200));
        try {
            // A second factory for the same policy type is refused with BAD_INV_ORDER.
            orb.register_policy_factory(200, pf);
            fail();
        } catch (BAD_INV_ORDER e) {
            assertEquals(0x4F4D000C, e.minor);
        }
        try {
            // No factory is registered for type 201, so create_policy raises PolicyError with
            // reason 0.
            orb.create_policy(201, null);
            fail();
        } catch (PolicyError e) {
            assertEquals(0, e.reason);
        }
    }
}
