/*
 * Checks that an ORB starts and configures itself from its arguments and several property layers,
 * and what it then serves. Later tests cover run, shutdown and destroy, debug tracing through the
 * static RAS loggers, and initialization from an applet. Several tests change state the whole JVM
 * shares: system properties, the static ORBRas loggers and a private static flag on ORB. Each
 * restores that state in a finally block so later tests start as before. The start helper adds the
 * loopback host setting that every ORB here uses.
 */
package com.ibm.rmi.corba;

import static com.ibm.CORBA.iiop.OrbTestSupport.props;
import static com.ibm.CORBA.iiop.OrbTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.CORBA.iiop.OrbTestSupport;
import com.ibm.CORBA.ras.ORBRas;

import com.ibm.CORBA.iiop.ORBRasManager;
import com.ibm.CORBA.ras.ORBMsgLogger;
import com.ibm.CORBA.ras.ORBTrcLogger;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.CurrentPackage.NoContext;

/**
 * ORB start and configuration, trace, local initial references, run and shutdown, applets.
 */
public class OrbStartTest {

    /**
     * Gives each test fresh directories that are deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String[] BASE = { "com.ibm.CORBA.LocalHost", "127.0.0.1" };

    static com.ibm.CORBA.iiop.ORB start(String[] args) {
        return OrbTestSupport.start(args, props(BASE));
    }

    @Test
    public void startServesLocalInitialReferences() throws Exception {
        // The -ORBInitRef adds an initial reference "Name" with a URL whose host is never
        // contacted here, because the test only lists it.
        com.ibm.CORBA.iiop.ORB orb = start(new String[] { "-ORBInitRef", "Name=corbaloc::h/N" });
        assertEquals(ORB.ACTIVE, orb.getState());
        List names = Arrays.asList(orb.list_initial_services());
        assertTrue(names.containsAll(Arrays.asList(new String[] { "RootPOA", "POACurrent",
                "CodecFactory", "PICurrent", "DynAnyFactory", "Name" })));
        POA root = (POA) orb.resolve_initial_references("RootPOA");
        assertEquals("RootPOA", root.the_name());
        assertNull(root.the_parent());
        assertTrue(orb.resolve_initial_references("CodecFactory") instanceof org.omg.IOP.CodecFactory);
        assertTrue(orb.resolve_initial_references("PICurrent") instanceof org.omg.PortableInterceptor.Current);
        assertTrue(orb.resolve_initial_references("DynAnyFactory") instanceof org.omg.DynamicAny.DynAnyFactory);
        // Outside a request, get_POA raises NoContext. push sets the root POA and object id {7} as
        // if a request had entered, and pop clears them again.
        com.ibm.rmi.poa.POACurrent current = (com.ibm.rmi.poa.POACurrent) orb
                .resolve_initial_references("POACurrent");
        try {
            current.get_POA();
            fail();
        } catch (NoContext e) {
        }
        current.push(root, new byte[] { 7 });
        assertSame(root, current.get_POA());
        assertEquals(7, current.get_object_id()[0]);
        current.pop();
        // the bootstrap server answers from the same references
        assertTrue(((ORB) orb).getINSRegistry().lookup("INIT") instanceof BootstrapServer);
        // initialReferenceClient returns null for an unknown name, while
        // resolve_initial_references raises InvalidName.
        assertSame(root, orb.initialReferenceClient.lookup("RootPOA"));
        assertNull(orb.initialReferenceClient.lookup("Unknown"));
        try {
            orb.resolve_initial_references("Unknown");
            fail();
        } catch (InvalidName e) {
        }
        orb.register_initial_reference("Mine", root);
        assertSame(root, orb.resolve_initial_references("Mine"));
        try {
            // A second registration under the same id is refused, and an empty id raises
            // BAD_PARAM.
            orb.register_initial_reference("Mine", root);
            fail();
        } catch (InvalidName e) {
        }
        try {
            orb.register_initial_reference("", root);
            fail();
        } catch (BAD_PARAM e) {
            assertEquals(0x4F4D0018, e.minor);
        }
        try {
            // A -ORBInitRef value with no "=" is refused when the ORB starts.
            start(new String[] { "-ORBInitRef", "NoUrl" });
            fail();
        } catch (BAD_PARAM e) {
            assertEquals(1229124131, e.minor);
        }
    }

    @Test
    public void eachPropertyLayerOverridesTheOneBefore() throws Exception {
        // Each property is set in the layers up to a certain one, each layer with its own value:
        // installation file 2, user file 3, system property 4, application property 5, argument 6.
        // The result shows the last layer that set it: retries count 2, delay 3, request timeout
        // 4, locate timeout 5, fragment timeout 6.
        File home = tmp.newFolder("java"), user = tmp.newFolder("user");
        new File(home, "lib").mkdir();
        write(new File(home, "lib/orb.properties"), new String[] { "requestRetriesCount", "2",
                "requestRetriesDelay", "2", "RequestTimeout", "2", "LocateRequestTimeout", "2",
                "FragmentTimeout", "2" });
        write(new File(user, "orb.properties"), new String[] { "requestRetriesDelay", "3",
                "RequestTimeout", "3", "LocateRequestTimeout", "3", "FragmentTimeout", "3" });
        OrbTestSupport.installationProperties();
        // The copy restores every system property, java.home and user.home included, in the
        // finally block.
        Properties saved = (Properties) System.getProperties().clone();
        System.setProperty("java.home", home.getPath());
        System.setProperty("user.home", user.getPath());
        System.setProperty("com.ibm.CORBA.RequestTimeout", "4");
        System.setProperty("com.ibm.CORBA.LocateRequestTimeout", "4");
        System.setProperty("com.ibm.CORBA.FragmentTimeout", "4");
        // The standard ORBInitialPort system property and the -ORBInitialHost argument come back
        // as the BootstrapPort and BootstrapHost properties.
        System.setProperty("org.omg.CORBA.ORBInitialPort", "900");
        com.ibm.CORBA.iiop.ORB orb;
        try {
            Properties app = props(BASE);
            app.put("com.ibm.CORBA.LocateRequestTimeout", "5");
            app.put("com.ibm.CORBA.FragmentTimeout", "5");
            orb = OrbTestSupport.start(new String[] { "-ORBFragmentTimeout", "6",
                    "-ORBInitialHost", "boot.example" }, app);
        } finally {
            System.setProperties(saved);
        }
        assertEquals(2, orb.getRequestRetriesCount());
        assertEquals(3, orb.getRequestRetriesDelay());
        // Timeouts given in seconds come back in milliseconds, so 4 becomes 4000.
        assertEquals(4000, orb.getRequestTimeout());
        assertEquals(5000, orb.getLocateRequestTimeout());
        assertEquals(6000, orb.getFragmentTimeout());
        // getProperty returns the text of the winning layer, "6", without converting it.
        assertEquals("6", orb.getProperty("com.ibm.CORBA.FragmentTimeout"));
        assertEquals("900", orb.getProperty("com.ibm.CORBA.BootstrapPort"));
        assertEquals("boot.example", orb.getProperty("com.ibm.CORBA.BootstrapHost"));
        assertNull(orb.getProperty("no.such.Property"));
        // setProperty applies a known property and returns true, and returns false for an unknown
        // name.
        assertTrue(orb.setProperty("com.ibm.CORBA.ListenerPort", "1234"));
        assertEquals(1234, orb.getListenerPort());
        assertFalse(orb.setProperty("no.such.Property", "1"));
    }

    /** An orb.properties file of the com.ibm.CORBA properties named. */
    private static void write(File f, String[] namesAndValues) throws Exception {
        Properties p = new Properties();
        // Names and values alternate in the array, so it must have an even length.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            p.put("com.ibm.CORBA." + namesAndValues[i], namesAndValues[i + 1]);
        }
        FileOutputStream out = new FileOutputStream(f);
        p.store(out, null);
        out.close();
    }

    /** parseProperties on an ORB not started, one property at a time: name, value, result. */
    @Test
    public void parsePropertiesClampsAndFallsBack() {
        OrbTestSupport.installationProperties();
        // One ORB serves all the rows, so settings carry over from row to row:
        // ThreadPool.MaximumSize "0" gives 0 the first time but 5 once 5 has been set.
        ORB orb = new com.ibm.CORBA.iiop.ORB();
        String[][] cases = { { "BufferSize", "10", "24" }, { "FragmentSize", "100", "96" },
                { "FragmentSize", "30", "64" }, { "FragmentSize", "0", "0" },
                { "requestRetriesCount", "0", "1" }, { "requestRetriesCount", "20", "10" },
                { "requestRetriesDelay", "-5", "0" }, { "requestRetriesDelay", "70000", "60000" },
                { "RequestTimeout", "400", "300000" }, { "RequestTimeout", "-1", "0" },
                { "FragmentTimeout", "700", "600000" }, { "FragmentTimeout", "-1", "300000" },
                { "MaxOpenConnections", "5", "240" }, { "MinOpenConnections", "238", "235" },
                { "ServerSocketQueueDepth", "x", "50" }, { "GIOPAddressingDisposition", "2", "2" },
                { "GIOPAddressingDisposition", "x", "2" }, { "GIOPAddressingDisposition", "5", "0" },
                { "ThreadPool.IsGrowable", "", "1" }, { "ThreadPool.MaximumSize", "0", "0" },
                { "ThreadPool.IsGrowable", "maybe", "0" }, { "ThreadPool.MaximumSize", "5", "5" },
                { "ThreadPool.MaximumSize", "0", "5" }, { "ThreadPool.MinimumSize", "9", "5" },
                { "ThreadPool.MinimumSize", "-2", "5" }, { "ThreadPool.InactivityTimeout", "100", "100" },
                { "ThreadPool.InactivityTimeout", "-5", "100" }, { "ORBCharEncoding", "UTF8", "83951617" },
                { "ORBCharEncoding", "ISO8859_1", "65537" }, { "ORBCharEncoding", "UTF-16", "83951617" },
                { "ORBCharEncoding", "nonsense", "83951617" } };
        // Each name's index is the position of its getter in now, so the two orders must stay in
        // step.
        List names = Arrays.asList(new String[] { "BufferSize", "FragmentSize", "requestRetriesCount",
                "requestRetriesDelay", "RequestTimeout", "FragmentTimeout", "MaxOpenConnections",
                "MinOpenConnections", "ServerSocketQueueDepth", "GIOPAddressingDisposition",
                "ThreadPool.IsGrowable", "ThreadPool.MaximumSize", "ThreadPool.MinimumSize",
                "ThreadPool.InactivityTimeout", "ORBCharEncoding" });
        for (int i = 0; i < cases.length; i++) {
            orb.parseProperties(props(new String[] { "com.ibm.CORBA." + cases[i][0], cases[i][1] }));
            // Every getter is read again after each row, and the one for the row's property is
            // picked by index; MaxOpenConnections and MinOpenConnections read back through the
            // high and low water marks.
            long[] now = { orb.getBufferSize(), orb.getFragmentSize(),
                    orb.getRequestRetriesCount(), orb.getRequestRetriesDelay(),
                    orb.getRequestTimeout(), orb.getFragmentTimeout(), orb.getHighWaterMark(),
                    orb.getLowWaterMark(), orb.getSocketQueueDepth(), orb.getAddressingDisposition(),
                    orb.getThreadPoolIsGrowable() ? 1 : 0, orb.getThreadPoolMaxSize(),
                    orb.getThreadPoolMinSize(), orb.getThreadPoolTimeOut(), orb.getCharEncoding() };
            // The message "name=value" identifies the failing row.
            assertEquals(cases[i][0] + "=" + cases[i][1], Long.parseLong(cases[i][2]),
                    now[names.indexOf(cases[i][0])]);
        }
    }

    @Test
    public void theRealJdkIsRefused() {
        OrbTestSupport.installationProperties();
        // Setting java.version to the running JDK's own version must make init refuse with
        // INITIALIZE and this minor code; the finally block sets it to "1.3.1".
        System.setProperty("java.version", Runtime.version().toString());
        try {
            org.omg.CORBA.ORB.init(new String[0], props(BASE));
            fail();
        } catch (INITIALIZE e) {
            assertEquals(0x4942F505, e.minor);
        } finally {
            System.setProperty("java.version", "1.3.1");
        }
    }

    @Test
    public void runReturnsAfterShutdown() throws Exception {
        try {
            // run on an ORB that was never started raises BAD_INV_ORDER.
            new com.ibm.CORBA.iiop.ORB().run();
            fail();
        } catch (BAD_INV_ORDER e) {
            assertEquals(1229123845, e.minor);
        }
        final com.ibm.CORBA.iiop.ORB orb = start(new String[0]);
        // run blocks, so it runs on its own thread; the loop waits until that thread is WAITING,
        // so that shutdown comes while run is blocked.
        Thread runner = new Thread() {
            public void run() {
                orb.run();
            }
        };
        runner.start();
        while (runner.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        // shutdown(false) does not wait for run. The join gives run 2 seconds to return, and the
        // ORB must then be INACTIVE.
        orb.shutdown(false);
        runner.join(2000);
        assertFalse(runner.isAlive());
        assertEquals(ORB.INACTIVE, orb.getState());
        try {
            // Once the ORB is shut down, run raises another minor code; after destroy, both
            // resolving a reference and destroying again raise OBJECT_NOT_EXIST.
            orb.run();
            fail();
        } catch (BAD_INV_ORDER e) {
            assertEquals(0x4F4D0004, e.minor);
        }
        orb.destroy();
        try {
            orb.resolve_initial_references("RootPOA");
            fail();
        } catch (OBJECT_NOT_EXIST e) {
            assertEquals(1229126692, e.minor);
        }
        try {
            orb.destroy();
            fail();
        } catch (OBJECT_NOT_EXIST e) {
        }
    }

    @Test
    public void debugOutputGetsTheChosenLoggersFile() throws Exception {
        File dir = tmp.newFolder("trace");
        Properties p = props(BASE);
        // Debug "trace" with an output directory must produce exactly one file named "orbtrc.",
        // holding an entry trace of initializePOA.
        p.put("com.ibm.CORBA.Debug", "trace");
        p.put("com.ibm.CORBA.Debug.Output", dir.getPath());
        OrbTestSupport.start(new String[0], p);
        assertTrue(ORBRas.isTrcLogging);
        // Turning the trace logger off also clears isTrcLogging for the tests that follow.
        ORBRas.orbTrcLogger.setLogging(false);
        assertFalse(ORBRas.isTrcLogging);
        String[] files = dir.list();
        assertEquals(1, files.length);
        assertTrue(files[0].startsWith("orbtrc."));
        String text = new String(java.nio.file.Files.readAllBytes(new File(dir, files[0]).toPath()));
        assertTrue(text.contains("initializePOA:470 Entry"));
    }

    /** Records the loggers' setLogging and setLoggingOutput calls. */
    public static class RecordingRasManager implements ORBRasManager {
        /**
         * Shared by every instance and never cleared, so the exact-list check in
         * debugReachesTheLoggersOfTheNamedRasManager holds only for the first start that uses this
         * class in the JVM.
         */
        static List calls = new Vector();

        public ORBMsgLogger createOrbMsgLogger(String org, String prod, String comp, String name) {
            return (ORBMsgLogger) logger(ORBMsgLogger.class, "msg");
        }

        public ORBTrcLogger createOrbTrcLogger(String org, String prod, String comp, String name) {
            return (ORBTrcLogger) logger(ORBTrcLogger.class, "trc");
        }

        /**
         * Each logger is a dynamic proxy of the given interface; it records each setLogging...
         * call as tag, method name and first argument, and returns null from every method.
         */
        static Object logger(Class type, final String tag) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
                    new InvocationHandler() {
                        public Object invoke(Object proxy, Method m, Object[] args) {
                            if (m.getName().startsWith("setLogging")) {
                                calls.add(tag + "." + m.getName() + " " + args[0]);
                            }
                            return null;
                        }
                    });
        }
    }

    @Test
    public void debugReachesTheLoggersOfTheNamedRasManager() throws Exception {
        // Clearing this private static flag makes the next start set up the RAS loggers again from
        // its properties. The original loggers are saved, then restored in the finally block
        // together with the flag set back to true.
        Field initialized = ORB.class.getDeclaredField("ORBRasInitialized");
        initialized.setAccessible(true);
        ORBTrcLogger trc = ORBRas.orbTrcLogger;
        ORBMsgLogger msg = ORBRas.orbMsgLogger;
        try {
            initialized.set(null, Boolean.FALSE);
            Properties p = props(BASE);
            p.put("com.ibm.CORBA.RasManager", RecordingRasManager.class.getName());
            p.put("com.ibm.CORBA.Debug", "trace");
            p.put("com.ibm.CORBA.Debug.Output", "traces");
            OrbTestSupport.start(new String[0], p);
            // Only the trace logger is called: logging switched on and output sent to "traces".
            assertEquals(Arrays.asList(new String[] { "trc.setLogging true",
                    "trc.setLoggingOutput traces" }), RecordingRasManager.calls);
            initialized.set(null, Boolean.FALSE);
            Properties q = props(BASE);
            // For a RasManager class name that cannot be loaded, the start still installs a new
            // trace logger of the same class as the original.
            q.put("com.ibm.CORBA.RasManager", "no.such.RasManager");
            OrbTestSupport.start(new String[0], q);
            assertNotSame(trc, ORBRas.orbTrcLogger);
            assertEquals(trc.getClass(), ORBRas.orbTrcLogger.getClass());
        } finally {
            ORBRas.orbTrcLogger = trc;
            ORBRas.orbMsgLogger = msg;
            initialized.set(null, Boolean.TRUE);
        }
    }

    @Test
    public void anAppletTakesTheBootstrapHostFromItsCodeBase() throws Exception {
        // The applet's parameters supply ORB properties through getParameter, and the relative
        // InitialReferencesURL is resolved against the document base: app/page.html gives
        // app/refs/init.txt.
        final Properties params = props(new String[] { "com.ibm.CORBA.requestRetriesCount", "4",
                "com.ibm.CORBA.InitialReferencesURL", "refs/init.txt" });
        final URL doc = new URL("http://docs.example/app/page.html");
        final URL code = new URL("http://code.example/classes/");
        Applet applet = new Applet();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return doc;
            }

            public URL getCodeBase() {
                return code;
            }

            public String getParameter(String name) {
                return params.getProperty(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        OrbTestSupport.installationProperties();
        // This system property is set only to show that an applet ignores it; the finally block
        // clears it again.
        System.setProperty("com.ibm.CORBA.requestRetriesDelay", "7");
        com.ibm.CORBA.iiop.ORB orb;
        try {
            orb = (com.ibm.CORBA.iiop.ORB) org.omg.CORBA.ORB.init(applet, props(BASE));
        } finally {
            System.clearProperty("com.ibm.CORBA.requestRetriesDelay");
        }
        // The bootstrap host is taken from the host of the code base, not the document base.
        assertEquals("code.example", orb.getProperty("com.ibm.CORBA.BootstrapHost"));
        assertEquals("http://docs.example/app/refs/init.txt",
                orb.getProperty("com.ibm.CORBA.InitialReferencesURL"));
        // The retries count of 4 comes from the applet parameter.
        assertEquals(4, orb.getRequestRetriesCount());
        // system properties are not read for an applet
        assertEquals(0, orb.getRequestRetriesDelay());
    }
}
