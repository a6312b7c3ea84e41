/*
 * Implements the core of a CORBA ORB. It gathers configuration from orb.properties files, system
 * properties, application properties and either command-line arguments or applet parameters, and
 * turns the values into clamped fields. It then brings up plugins, interceptors, initial
 * references, the POA and the DynAny factory in a fixed order. After start-up it builds TypeCodes,
 * Anys, NVLists and policies, converts between object references, IORs and stringified references,
 * and connects and disconnects servants through the subcontract registry. It also tracks deferred
 * dynamic requests for polling. A single orbState field gates most public calls through
 * checkState, and orbParameters sets it to ACTIVE before the initialisers run so that their own
 * guarded calls succeed.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.CDRInputStream;
import com.ibm.CORBA.iiop.CodeSetComponentInfo;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.LSDPlugin;
import com.ibm.CORBA.iiop.ORBRasManager;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ObjectResolver;
import com.ibm.CORBA.iiop.ObjectURL;
import com.ibm.CORBA.iiop.PMIPlugin;
import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.iiop.PropertyManager;
import com.ibm.CORBA.iiop.ServantObject;
import com.ibm.CORBA.iiop.ServerDelegate;
import com.ibm.CORBA.iiop.ServerSubcontract;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.iiop.SubcontractRegistry;
import com.ibm.CORBA.iiop.UserKey;
import com.ibm.CORBA.iiop.WLMPlugin;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.CORBA.transport.ReaderPool;
import com.ibm.CORBA.transport.Transport;
import com.ibm.jvm.Constants;
import com.ibm.rmi.ClientGIOP;
import com.ibm.rmi.iiop.BufferPool;
import com.ibm.rmi.iiop.CDROutputStream;
import com.ibm.rmi.iiop.CodeSetMapping;
import com.ibm.rmi.pi.CurrentImpl;
import com.ibm.rmi.pi.InterceptorManager;
import com.ibm.rmi.poa.POAImpl;
import com.ibm.rmi.ras.DefaultORBRasManager;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.PartnerVersion;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.Utility;
import com.ibm.rmi.util.Version;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Properties;

import javax.rmi.CORBA.Util;

import org.omg.CORBA.Any;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.PortableInterceptor.PolicyFactory;

/**
 * The stream factories and getClientGIOP are left to subclasses. The constructor,
 * initializePrereqPlugins, initializePOA and getINSRegistry cast this to the iiop ORB types, so a
 * concrete ORB must also be one of those types or start-up fails with ClassCastException.
 */
public abstract class ORB extends com.ibm.rmi.ORB implements TypeCodeFactory {

    /**
     * Holds the requests given to send_multiple_requests_deferred that get_next_response has not
     * yet returned. poll_next_response only reads the list; get_next_response removes the request
     * it hands back and locks the Vector while it scans.
     */
    private java.util.Vector _dynamicRequests;

    /**
     * get_next_response waits on this and notifyResponse signals it. Both methods lock it, and the
     * waiter resets it only after its wait, so a set between its scan and its wait is seen.
     */
    SynchVariable _svResponseReceived;

    /**
     * Bootstrap host copied from the BootstrapHost property by parseProperties. It stays empty
     * when that property is absent.
     */
    protected String ORBInitialHost = "";

    /**
     * Bootstrap port from the BootstrapPort property. It stays 0 when the property is absent or
     * not a number; getBootstrapPort applies its own default instead of reading this field.
     */
    protected int ORBInitialPort;

    /**
     * Local host from the LocalHost property, returned by getLocalHost and getORBServerHost.
     */
    protected String ORBServerHost = "";

    /**
     * Listener port parsed from the ListenerPort property; 0 when the property is absent or not a
     * number.
     */
    protected int ORBServerPort = 0;

    /**
     * Host of the applet code base. Only the applet form of set_parameters sets it, and
     * checkAppletPropertyDefaults uses it as the default bootstrap host.
     */
    protected String appletHost = "";

    protected URL appletCodeBase = null;

    /**
     * Native char code set value, replaced in parseProperties when ORBCharEncoding is given. A
     * mapping result of 0 or either of the two rejected values is swapped for a single fallback
     * value.
     */
    protected int charEncoding = 65537;

    protected int wcharEncoding = 65792;

    /**
     * Stays 0 unless the ORBWCharDefault property equals UCS2 in any letter case. In that case it
     * takes the same value that wcharEncoding starts with.
     */
    protected int wcharDefault = 0;

    /**
     * -1 until the ServerId property parses as an int. It is never set for an applet.
     */
    protected int serverId = -1;

    /**
     * Command-line arguments kept by set_parameters so that readProperties can apply them last,
     * after every other source.
     */
    protected String[] arguments = null;

    /**
     * Application properties from set_parameters. readProperties applies them after the files and
     * system properties, and set_parameters reads the ObjectResolver instance from the same
     * object.
     */
    protected Properties initProps = null;

    protected Applet initApplet = null;

    /**
     * Stays 2048 for non-numeric text. After parseProperties reads BufferSize, the value is never
     * below 24.
     */
    protected int bufferSize = 2048;

    /**
     * 0 disables fragmentation. parseProperties normalises any other value to at least 64 and to a
     * multiple of 8.
     */
    protected int fragmentSize = 1024;

    /**
     * Largest number of cached buffers in the fragment BufferPool, from MaxBufferPoolSize. The
     * value is not range-checked.
     */
    protected int outputBufferListSize = 100;

    /**
     * Only ever switched on, when enableLocateRequest is exactly the lowercase string true.
     */
    protected boolean useLocateRequest = false;

    /**
     * 0 while ServerSocketQueueDepth is absent. Once that property is present the value is at
     * least MIN_SOCKET_QUEUE_DEPTH.
     */
    protected int queueDepth = 0;

    /**
     * Created in orbParameters. The plugin getters return null while it is still null, and none of
     * them throws for that.
     */
    protected PluginRegistry pluginRegistry;

    protected SubcontractRegistry subcontractRegistry;

    protected InterceptorManager interceptorManager;

    /**
     * Taken from the ObjectResolver entry of the application properties as an object, not as text.
     * Both register methods refuse to run while it is null.
     */
    protected ObjectResolver objectResolver = null;

    /**
     * Default bootstrap port used when BootstrapPort is missing, empty or not a number.
     */
    static final int defaultInitialServicesPort = 2809;

    /**
     * Set by setDebug when the Debug property is present. It guards the dprint messages in the
     * port readers.
     */
    protected boolean debug = false;

    protected boolean isRunningInApplet = false;

    /**
     * run() waits on this object, so it returns only after a notify on this object or an interrupt
     * of the waiting thread.
     */
    protected Object shutdownObj = new Object();

    protected InitialReferenceClient initialReferenceClient;

    /**
     * Static, so every ORB instance in the class loader shares it. It stays null until a second id
     * is stored; see setTypeCode.
     */
    private static java.util.Hashtable typeCodeMap = null;

    /**
     * Per-instance slot for the first TypeCode stored while typeCodeMap is still null. savedCode
     * holds the matching value.
     */
    private String savedId = null;

    private TypeCodeImpl savedCode = null;

    /**
     * Factories registered by repository id. lookup_value_factory checks this cache before the
     * general factory lookup and does not add the factories that lookup finds.
     */
    protected java.util.Hashtable valueFactoryCache = new java.util.Hashtable();

    /**
     * Thread pool maximum. 0 is accepted only when tpIsGrowable is already true; negative values
     * are ignored.
     */
    private int tpMaxSize = Integer.MAX_VALUE;

    /**
     * Thread pool minimum. parseProperties clamps it down to tpMaxSize as tpMaxSize stood when
     * MinimumSize was parsed.
     */
    private int tpMinSize = 1;

    /**
     * Inactivity timeout for pool threads. -1 means no timeout, and values below -1 are ignored.
     */
    private long tpTimeOut = -1;

    private boolean tpIsGrowable = false;

    /**
     * Kept between 1 and MAX_RETRY_COUNT whenever the property parses.
     */
    private int requestRetriesCount = 1;

    /**
     * Delay between retries, kept between 0 and MAX_RETRY_DELAY.
     */
    private int requestRetriesDelay = 0;

    /**
     * In milliseconds. The property is given in seconds and multiplied by 1000, then kept between
     * 0 and MAX_REQUEST_TIMEOUT. The value is 0 when the property is unset.
     */
    private int requestTimeout = 0;

    private int locateRequestTimeout = 0;

    /**
     * In milliseconds. A negative setting reverts to DEFAULT_FRAGMENT_TIMEOUT, and a larger one is
     * capped at MAX_FRAGMENT_TIMEOUT.
     */
    protected int fragmentTimeout = 300000;

    /**
     * True only when enableClientCallbacks is exactly true. It decides which branch
     * internalConnect takes.
     */
    private boolean clientCallback = false;

    private boolean noLocalInterceptors = false;

    /**
     * True when SendingContextRunTimeSupported is absent. Otherwise it is true only for the text
     * true in any letter case, following Boolean parsing.
     */
    private boolean cbSupported = true;

    /**
     * parseProperties resets this high mark to DEFAULT_HIGH_WATER_MARK on each run. Only a
     * MaxOpenConnections value above MIN_HIGH_WATER_MARK replaces it.
     */
    private int highWaterMark = 240;

    /**
     * When the clamp runs, this low mark is pulled down so that it stays at least
     * MIN_HIGH_LOW_DELTA below highWaterMark.
     */
    private int lowWaterMark = 100;

    /**
     * Filled lazily by getPMIServer from the plugin registry and kept once a plugin is found.
     */
    private PMIPlugin pmiServer;

    /**
     * Filled lazily by getLSDPlugin in the same way as pmiServer.
     */
    private LSDPlugin lsdPlugin;

    /**
     * Filled lazily by getWLMPlugin. A null lookup result is not remembered, so the registry is
     * asked again on the next call.
     */
    private WLMPlugin fWLMPlugin;

    /**
     * Created only when fragmentation is on and fragmentSize differs from the CDR default buffer
     * size. Otherwise getBufferPool returns null.
     */
    private BufferPool bufferPool;

    /**
     * GIOP addressing disposition in the range 0 to 2. An out-of-range setting falls back to 0.
     */
    private short addressingDisposition = 0;

    /**
     * Cached CodeBase IOR for partners for which PartnerVersionUtil.useWChar is false.
     * getServantIOR builds it on first use.
     */
    protected com.ibm.CORBA.iiop.IOR servantIOROld = null;

    /**
     * Cached CodeBase IOR for partners for which useWChar is true. It is built independently of
     * servantIOROld.
     */
    protected com.ibm.CORBA.iiop.IOR servantIORNew = null;

    private static final String thisClassName = "com.ibm.rmi.corba.ORB";

    /**
     * Static flag that makes RAS set-up happen once per class loader, for whichever ORB instance
     * starts first.
     */
    private static Boolean ORBRasInitialized = new Boolean(false);

    /**
     * Properties owned by the built-in property manager. parseProperties and the port getters read
     * it, and getBootstrapPort can write a default back into it.
     */
    protected Properties propList;

    /**
     * Fully qualified ORBInitializer class names collected by extractPlugins, without duplicates
     * and in the order first seen.
     */
    protected java.util.List interceptorList;

    /**
     * Plugin class names, collected the same way as interceptorList.
     */
    protected java.util.List pluginList;

    /**
     * Maps each property name to the PropertyManager that claimed it in readProperties.
     * getProperty and setProperty route through it.
     */
    protected java.util.Map propManagers;

    protected BuiltinPropertyManager orbPropMgr;

    /**
     * Set from the registry during initializePrereqPlugins. getThreadPool treats null as an
     * internal error.
     */
    private com.ibm.CORBA.iiop.ThreadPool fThreadPool = null;

    /**
     * Lock for reads and swaps of fThreadPool. Each pool field has its own key, so the pools do
     * not contend with each other.
     */
    private Boolean fThreadPoolKey = new Boolean(true);

    private ReaderPool fReaderPool = null;

    /**
     * Lock for reads and writes of fReaderPool.
     */
    private Boolean fReaderPoolKey = new Boolean(true);

    /**
     * Serialises setTransport calls on the transport manager.
     */
    private Boolean fTransportKey = new Boolean(true);

    private static Class thisClass = com.ibm.rmi.corba.ORB.class;

    /**
     * Property-name prefix. The rest of the name after it is an ORBInitializer class name.
     */
    private static final String INIT_CLASS = "org.omg.PortableInterceptor.ORBInitializerClass.";

    /**
     * Property-name prefix. The rest of the name after it is a plugin class name.
     */
    private static final String PLUG_CLASS = "com.ibm.CORBA.ORBPluginClass.";

    /**
     * Upper bound for requestRetriesCount.
     */
    private static final int MAX_RETRY_COUNT = 10;

    /**
     * Upper bound in milliseconds for requestRetriesDelay.
     */
    private static final int MAX_RETRY_DELAY = 60000;

    /**
     * Upper bound for requestTimeout: 300000 ms, which is 300 seconds.
     */
    private static final int MAX_REQUEST_TIMEOUT = 300000;

    /**
     * Upper bound for locateRequestTimeout, the same 300 seconds.
     */
    private static final int MAX_LOCATE_REQUEST_TIMEOUT = 300000;

    /**
     * Upper bound for fragmentTimeout: 600000 ms, which is 600 seconds.
     */
    private static final int MAX_FRAGMENT_TIMEOUT = 600000;

    /**
     * Used when FragmentTimeout is negative; it equals the field's initial value.
     */
    private static final int DEFAULT_FRAGMENT_TIMEOUT = 300000;

    private static final int DEFAULT_HIGH_WATER_MARK = 240;

    private static final int DEFAULT_LOW_WATER_MARK = 100;

    /**
     * MaxOpenConnections must exceed this to replace the default high water mark.
     */
    private static final int MIN_HIGH_WATER_MARK = 10;

    /**
     * Smallest gap kept between the high and low water marks.
     */
    private static final int MIN_HIGH_LOW_DELTA = 5;

    /**
     * Floor for queueDepth once ServerSocketQueueDepth is given.
     */
    private static final int MIN_SOCKET_QUEUE_DEPTH = 50;

    /**
     * Extended partner id written into the partner version context. setPartnerExtended changes it
     * and drops the cached context.
     */
    private short extendedVersionId = 0;

    /**
     * Cache for getPartnerServiceCtx; it is rebuilt whenever it is null.
     */
    private ServiceContext partnerVersionCtx = null;

    /**
     * Cache for getStreamFormatVersionCtx, built once.
     */
    private ServiceContext streamFormatCtx = null;

    /**
     * Built on the first getCodeSetComponentInfo call from the encodings as they stand then. Later
     * changes to charEncoding do not reach it.
     */
    private CodeSetComponentInfo nativeCodeset = null;

    /**
     * Highest iterations value that createObjectURL accepts. Anything higher throws, so a chain of
     * URL indirections is followed through at most three fetches.
     */
    private static final int maxObjectURLIterations = 2;

    /**
     * Keyed by Integer policy type. The synchronized map covers single calls, and
     * register_policy_factory also locks it around its check and put.
     */
    private java.util.Map policyFactories = java.util.Collections
            .synchronizedMap(new java.util.HashMap());

    /**
     * Created lazily by getINSRegistry and handed to the subcontract registry at that moment.
     */
    private INSRegistry insRegistry = null;

    /**
     * Static ThreadLocal, so each thread has one ServantObject slot that all ORB instances share.
     */
    private static ThreadLocal proxyInvoke = new ThreadLocal();

    /**
     * Lifecycle states. checkState rejects NOTREADY, INACTIVE and DESTROYED and lets ACTIVE and
     * SHUTDOWN through.
     */
    public static final int NOTREADY = 0;

    public static final int ACTIVE = 1;

    public static final int SHUTDOWN = 2;

    public static final int INACTIVE = 3;

    public static final int DESTROYED = 4;

    /**
     * Starts as NOTREADY, so every checkState-guarded method fails until orbParameters sets
     * ACTIVE.
     */
    private int orbState = NOTREADY;

    /**
     * Builds only what must exist before configuration. The subcontract registry is created here
     * because initializePrereqPlugins registers the default subcontracts into it.
     */
    protected ORB() {
        _dynamicRequests = new java.util.Vector();
        _svResponseReceived = new SynchVariable();
        // initialReferenceClient must exist before parseProperties, which sets its port and
        // services URL, and before any register_initial_reference call.
        initialReferenceClient = new InitialReferenceClient(this);
        subcontractRegistry = new com.ibm.rmi.SubcontractRegistry((com.ibm.CORBA.iiop.ORB) this);
    }

    /**
     * Drops the shared TypeCode map and sets it to null. The next setTypeCode on an instance whose
     * slot is empty then starts from the single-slot form again.
     */
    private static boolean ibmJVMTidyUp() {
        boolean ret = true;
        try {
            if (null != typeCodeMap) {
                typeCodeMap.clear();
                typeCodeMap = null;
            }
        } catch (Exception e) {
            ret = true;
        }
        return ret;
    }

    public PluginRegistry pluginRegistry() {
        return pluginRegistry;

    }

    /**
     * Guarded by checkState, so it throws BAD_INV_ORDER until orbParameters has set ACTIVE.
     * initializeInterceptors relies on that order.
     */
    public InterceptorManager getInterceptorManager() {
        checkState();
        return interceptorManager;
    }

    /**
     * The order is fixed: plugin groups one and two load, then the default subcontracts are
     * registered, then the thread pool and reader pool are taken from the registry, then group
     * three loads and the transport is installed. A registry without a ThreadPool or ReaderPool
     * element makes the setter throw NullPointerException, which aborts start-up.
     */
    protected void initializePrereqPlugins(java.util.List plugins) {
        pluginRegistry.loadPrereqPluginsGroupOne(plugins);

        pluginRegistry.loadPrereqPluginsGroupTwo(plugins);

        getSubcontractRegistry().registerDefaultSubcontracts();

        // The bootstrap server is created only when the default server subcontract is exactly
        // ServerDelegate, not a subclass of it. The argument passed is null.
        if (getSubcontractRegistry().getServerSubcontract(0).getClass() == ServerDelegate.class) {
            ((com.ibm.CORBA.iiop.ORB) this).createBootstrapServer(null);
        }

        setThreadPool((com.ibm.CORBA.iiop.ThreadPool) pluginRegistry
                .getElement("com.ibm.CORBA.iiop.ThreadPool"));

        setReaderPool((ReaderPool) pluginRegistry
                .getElement("com.ibm.CORBA.transport.ReaderPool"));

        pluginRegistry.loadPrereqPluginsGroupThree(plugins);

        setTransport((Transport) pluginRegistry
                .getElement("com.ibm.CORBA.transport.Transport"));

    }

    /**
     * Loads the remaining plugins. orbParameters calls this last, after the POA and DynAny factory
     * are registered.
     */
    protected void initializePlugins(java.util.List plugins) {
        pluginRegistry.loadPlugins(plugins);
    }

    /**
     * CodecFactory and PICurrent are registered as initial references before any ORB initializer
     * runs, so they are in place during both phases. An InvalidName from registration surfaces as
     * INTERNAL with COMPLETED_NO.
     */
    protected void initializeInterceptors(java.util.List interceptors) {
        // Initialize CodecFactory.
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                    "initializeInterceptors:399");
        }
        com.ibm.rmi.pi.CodecFactoryImpl codecFactory = new com.ibm.rmi.pi.CodecFactoryImpl(
                this);

        // Initialize Portable Interceptor CurrentImpl.
        CurrentImpl piCurrent = new CurrentImpl(this);

        try {
            register_initial_reference("CodecFactory", codecFactory);
            register_initial_reference("PICurrent", piCurrent);
        } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            ORBRas.orbTrcLogger.exception(4104L,
                    this, "initializeInterceptors:411", e);
            throw new org.omg.CORBA.INTERNAL("initializeInterceptors:"
                    + e.getMessage(), MinorCodes.INITIAL_REF_ERROR,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }

        // Run the pre-init and then the post-init phase of the initializers.
        InterceptorManager pii = getInterceptorManager();
        // The result of runPreInit is fed to runPostInit, so the post-init phase sees what the
        // pre-init phase produced. initComplete receives the same PICurrent that was registered
        // above.
        pii.runPostInit(pii.runPreInit(interceptors));
        pii.initComplete(piCurrent);
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                    "initializeInterceptors:431");
        }
    }

    /**
     * Registers the DynAnyFactory initial reference. Any failure, not only InvalidName, becomes
     * INTERNAL with COMPLETED_NO.
     */
    protected void initializeDynAnyFactory() {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                    "initializeDynAnyFactory:442");
        }
        try {
            register_initial_reference("DynAnyFactory",
                    new com.ibm.rmi.corba.DynamicAny.DynAnyFactoryImpl(this));
        } catch (Exception ex) {
            ORBRas.orbTrcLogger.exception(4104L,
                    this, "initializeDynAnyFactory:451", ex);
            throw new org.omg.CORBA.INTERNAL("initializeDynAnyFactory:"
                    + ex.getMessage(), MinorCodes.INITIAL_REF_ERROR,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                    "initializeDynAnyFactory:460");
        }
    }

    /**
     * POACurrent is registered before RootPOA. Any exception while creating the root POA, or from
     * either registration, is reported as INTERNAL with COMPLETED_NO.
     */
    protected void initializePOA() {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                    "initializePOA:470");
        }
        try {
            register_initial_reference("POACurrent",
                    new com.ibm.rmi.poa.POACurrent());
            register_initial_reference("RootPOA", POAImpl
                    .createRootPOA((com.ibm.rmi.iiop.ORB) this));
        } catch (Exception ex) {
            ORBRas.orbTrcLogger.exception(4104L,
                    this, "initializePOA:481", ex);
            throw new org.omg.CORBA.INTERNAL("initializePOA:"
                    + ex.getMessage(), MinorCodes.INITIAL_REF_ERROR,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                    "initializePOA:490");
        }
    }

    /**
     * Runs at most once per class loader, and later ORBs keep the loggers of the first one. A null
     * or empty manager name, or a class that fails to load or instantiate, selects
     * DefaultORBRasManager.
     */
    private static void initializeORBRas(String rasManagerName,
            boolean isRunningInApplet) {

        synchronized (ORBRasInitialized) {
            if (ORBRasInitialized.booleanValue()) {
                // already initialized.
                return;
            }

            boolean initRas = rasManagerName == null
                    || rasManagerName.equals("") ? false : true;
            ORBRasManager rasManager = null;
            if (initRas) {
                try {
                    rasManager = (ORBRasManager) Util
                            .loadClass(rasManagerName, null, null)
                            .newInstance();

                } catch (Exception ex) {
                    initRas = false;
                    System.err.println("Could not start RAS Manager "
                            + rasManagerName);
                    // Note, can't trace log an exception here. RAS isn't up yet.
                    ex.printStackTrace();
                }
            }
            if (!initRas) {
                rasManager = new DefaultORBRasManager();
            }
            // Both loggers are assigned here, before anything else logs. Most exception logging
            // elsewhere calls ORBRas.orbTrcLogger with no null check.
            ORBRas.orbMsgLogger = rasManager.createOrbMsgLogger("IBM",
                    "JDK", "ORB", "ORBRas");
            ORBRas.orbTrcLogger = rasManager.createOrbTrcLogger("IBM",
                    "JDK", "ORB", "ORBRas");
            ORBRas.isRunningInApplet = isRunningInApplet;
            ORBRasInitialized = Boolean.TRUE;
        }

    }

    /**
     * Records the flag for dprint guards, then switches the loggers chosen by the Debug property.
     */
    private void setDebug(boolean b) {
        this.debug = b;
        setDebug(propList.getProperty("com.ibm.CORBA.Debug"), b);
    }

    /**
     * Chooses loggers by value. null, or any value other than trace or message, affects both
     * loggers; trace affects only the trace logger and message only the message logger.
     */
    private void setDebug(String property, boolean enable) {
        if (property == null) {
            ORBRas.orbTrcLogger.setLogging(enable);
            ORBRas.orbMsgLogger.setLogging(enable);
        } else if (property.equals("trace")) {
            ORBRas.orbTrcLogger.setLogging(enable);
        } else if (property.equals("message")) {
            ORBRas.orbMsgLogger.setLogging(enable);
        }
        // anything else....
        else {
            // do both ...
            ORBRas.orbTrcLogger.setLogging(enable);
            ORBRas.orbMsgLogger.setLogging(enable);
        }
    }

    /**
     * Sends the output of the same logger selection to the directory named by Debug.Output.
     * parseProperties calls it only when that property is set.
     */
    private void setDebugFile() {
        String dirName = propList.getProperty("com.ibm.CORBA.Debug.Output");
        String property = propList.getProperty("com.ibm.CORBA.Debug");

        if (property == null) {
            ORBRas.orbTrcLogger.setLoggingOutput(dirName);
            ORBRas.orbMsgLogger.setLoggingOutput(dirName);
        } else if (property.equals("trace")) {
            ORBRas.orbTrcLogger.setLoggingOutput(dirName);
        } else if (property.equals("message")) {
            ORBRas.orbMsgLogger.setLoggingOutput(dirName);
        }
        // anything else....
        else {
            // do both ...
            ORBRas.orbTrcLogger.setLoggingOutput(dirName);
            ORBRas.orbMsgLogger.setLoggingOutput(dirName);
        }
    }

    private void dprint(String msg) {
        Utility.dprint(this, msg);
    }

    protected int getServerId() {
        return serverId;
    }

    /**
     * Answers only for names that some PropertyManager claimed in readProperties. A null or
     * unclaimed name gives null rather than a lookup in propList.
     */
    protected String getProperty(String name) {
        if ((name != null) && propManagers.containsKey(name)) {
            return ((PropertyManager) propManagers.get(name))
                    .getProperty(name);
        } else {
            return null;
        }
    }

    /**
     * Returns false for a null or unclaimed name. Otherwise the owning manager decides, and its
     * result is returned as it is.
     */
    public boolean setProperty(String name, String value) {
        if ((name != null) && propManagers.containsKey(name)) {
            return ((PropertyManager) propManagers.get(name))
                    .setProperty(name, value);
        } else {
            return false;
        }
    }

    protected String getBootstrapHost() {
        return ORBInitialHost;
    }

    protected String getLocalHost() {
        return ORBServerHost;
    }

    /**
     * Returns the local host's textual IP address rather than its name. A lookup failure becomes
     * INTERNAL with GET_LOCAL_HOST_FAILED, which aborts the defaults step that called it.
     */
    private String getLocalHost2() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception ex) {
            ORBRas.orbTrcLogger.exception(4104L,
                    thisClassName, "getLocalHost2:696", ex);
            throw new org.omg.CORBA.INTERNAL("getLocalHost2:"
                    + ex.getMessage(), MinorCodes.GET_LOCAL_HOST_FAILED,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for bad text, so a missing
     * property also lands in the catch. The catch stores the default back into propList. Example:
     * with the property absent, the result is 2809 and propList then holds the string 2809.
     */
    protected int getBootstrapPort() {
        int value = 0;
        try {
            value = Integer.parseInt(propList
                    .getProperty("com.ibm.CORBA.BootstrapPort"));
        } catch (NumberFormatException e) {
            if (debug) {
                dprint("caught exception while reading bootstrap server port number "
                        + e);
            }
            value = defaultInitialServicesPort;
            propList.put("com.ibm.CORBA.BootstrapPort", String.valueOf(value));
        }
        return value;
    }

    /**
     * Returns null when the property is absent or is not a valid URL. A bad value is only logged.
     */
    protected java.net.URL getInitialReferencesURL() {
        java.net.URL initsvcsUrl = null;
        String urlstr = propList
                .getProperty("com.ibm.CORBA.InitialReferencesURL");
        if (urlstr != null) {
            try {
                initsvcsUrl = new java.net.URL(urlstr);
            } catch (java.net.MalformedURLException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "getInitialReferencesURL:742", e);
                // Incorrectly configured URL, ignore it.
            }
        }
        return initsvcsUrl;
    }

    /**
     * Reads propList on every call rather than ORBServerPort. null or unparsable text gives 0; the
     * lock serialises concurrent readers.
     */
    public synchronized int getListenerPort() {
        String value = propList.getProperty("com.ibm.CORBA.ListenerPort");
        int serverPort = 0;

        if (value != null) {
            try {
                serverPort = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                if (debug) {
                    dprint("caught exception while reading listener port number "
                            + e);
                }
                serverPort = 0;
            }
        }

        return serverPort;
    }

    /**
     * The null test runs outside the lock and the read inside it. Every Throwable, including the
     * NullPointerException built here, leaves through rethrow unchanged.
     */
    protected com.ibm.CORBA.iiop.ThreadPool getThreadPool() {
        try {

            if (fThreadPool == null) {
                // Internal error, should NEVER be null
                NullPointerException ret = new NullPointerException(
                        com.ibm.rmi.ras.Utility.getMessage("ORB.NullgetThreadPool"));
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(4112L, this,
                            "getThreadPool:791", ret.toString());
                }
                throw ret;
            }
            synchronized (fThreadPoolKey) {
                return fThreadPool;
            }

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Rejects null first. Then, under fThreadPoolKey, it cleans up the previous pool unless it is
     * the same object, and stores the new one.
     */
    protected void setThreadPool(
            com.ibm.CORBA.iiop.ThreadPool threadPool_p) {
        try {
            // Internal error, should NEVER be null
            if (threadPool_p == null) {
                NullPointerException ret = new NullPointerException(
                        com.ibm.rmi.ras.Utility.getMessage("ORB.NullsetThreadPool"));
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(4112L, this,
                            "setThreadPool:814", ret.toString());
                }
                throw ret;
            }
            synchronized (fThreadPoolKey) {

                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "setThreadPool:821",
                            "Setting ThreadPool plugin={0}",
                            threadPool_p);
                }

                // Cleanup current ThreadPool (if it exists) before setting new
                // one
                if (threadPool_p != fThreadPool && fThreadPool != null) {
                    // Cleanup runs before the reference is replaced; after the assignment this
                    // method can no longer reach the old pool.
                    fThreadPool.cleanup();
                }
                fThreadPool = threadPool_p;
            }

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Same contract as getThreadPool: a null pool is reported as NullPointerException through
     * rethrow.
     */
    public ReaderPool getReaderPool() {
        try {

            if (fReaderPool == null) {
                // Internal error, should NEVER be null
                NullPointerException ret = new NullPointerException(
                        com.ibm.rmi.ras.Utility.getMessage("ORB.NullgetReaderPool"));
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(4112L, this,
                            "getReaderPool:856", ret.toString());
                }
                throw ret;
            }
            synchronized (fReaderPoolKey) {
                return fReaderPool;
            }

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Unlike setThreadPool, this replaces the previous reader pool without any cleanup call.
     */
    protected void setReaderPool(ReaderPool readerPool_p) {
        try {
            // Internal error, should NEVER be null
            if (readerPool_p == null) {
                NullPointerException ret = new NullPointerException(
                        com.ibm.rmi.ras.Utility.getMessage("ORB.NullsetReaderPool"));
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(4112L, this,
                            "setReaderPool:878", ret.toString());
                }
                throw ret;
            }

            synchronized (fReaderPoolKey) {

                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "setReaderPool:885",
                            "Setting ReaderPool plugin={0}",
                            readerPool_p);
                }

                fReaderPool = readerPool_p;
            }

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The transport goes to the transport manager rather than into a field of this class.
     * fTransportKey serialises concurrent replacements.
     */
    protected void setTransport(Transport transport_p) {
        try {
            if (transport_p == null) {
                NullPointerException ret = new NullPointerException(
                        com.ibm.rmi.ras.Utility.getMessage("ORB.NullsetTransport"));
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(4112L, this,
                            "setTransport:921", ret.toString());
                }
                throw ret;
            }

            synchronized (fTransportKey) {

                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "setTransport:929",
                            "Setting Transport plugin", transport_p);
                }

                getTransportManager().setTransport(transport_p);
            }

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Looks the plugin up only while none is cached and a registry exists. A found plugin is kept
     * for later calls.
     */
    public WLMPlugin getWLMPlugin() {
        if (fWLMPlugin == null && pluginRegistry != null) {
            fWLMPlugin = (WLMPlugin) pluginRegistry
                    .getPlugin("com.ibm.CORBA.iiop.WLMPlugin");
        }
        return fWLMPlugin;
    }

    protected ObjectResolver getObjectResolver() {
        return objectResolver;
    }

    /**
     * Creates an object reference for obj through server subcontract 1, with no user key. It
     * requires a non-null objectResolver and skips checkState. Any exception from createObjref
     * becomes OBJ_ADAPTER with ORB_CONNECT_ERROR_1.
     */
    public void register(org.omg.CORBA.Object obj, Profile profile) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                    "register:997", obj.getClass().getName());
        }

        if (objectResolver == null) {
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(8208L, this,
                        "register:1003", com.ibm.rmi.ras.Utility
                                .getMessage("ORB.noObjectResolver"));
            }
            // Since there's no ID object here, there's no way to make sure
            // the object is well known, so throw the registration layer
            // exception.
            throw new org.omg.CORBA.OBJ_ADAPTER(
                    "error registering - objectResolver is null",
                    MinorCodes.ORB_REGISTER_1,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }

        try {
            getSubcontractRegistry().getServerSubcontract(1)
                    .createObjref(null, obj, profile);
        } catch (Exception ex) {
            ORBRas.orbTrcLogger.exception(4104L,
                    this, "register:1019", ex);
            // Any failure is reported as an ORB_CONNECT_ERROR.
            throw new org.omg.CORBA.OBJ_ADAPTER("ORB_CONNECT_ERROR (1): "
                    + ex.getMessage(), MinorCodes.ORB_CONNECT_ERROR_1,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                    "register:1029");
        }
    }

    /**
     * Wraps the raw key bytes in a UserKeyImpl and defers to the UserKey form.
     */
    public void register(org.omg.CORBA.Object obj, byte[] id, Profile profile) {
        register(obj, new UserKeyImpl(id), profile);
    }

    /**
     * Same steps as the keyless form, except that id is passed to createObjref and the minor codes
     * are the _2 variants.
     */
    public void register(org.omg.CORBA.Object obj, UserKey id, Profile profile) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                    "register:1058", obj.getClass().getName());
        }

        if (objectResolver == null) {
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(8208L, this,
                        "register:1064", com.ibm.rmi.ras.Utility
                                .getMessage("ORB.noObjectResolver"));
            }
            throw new org.omg.CORBA.OBJ_ADAPTER(
                    "error registering - objectResolver is null",
                    MinorCodes.ORB_REGISTER_2,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }

        try {
            getSubcontractRegistry().getServerSubcontract(1)
                    .createObjref(id, obj, profile);
        } catch (Exception ex) {
            ORBRas.orbTrcLogger.exception(4104L,
                    this, "register:1081", ex);
            // Any failure is reported as an ORB_CONNECT_ERROR.
            throw new org.omg.CORBA.OBJ_ADAPTER(
                    "ORB_CONNECT_ERROR (2) - register() couldn't get Server Subcontract:"
                            + ex.getMessage(), MinorCodes.ORB_CONNECT_ERROR_2,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                    "register:1091");
        }
    }

    /**
     * disconnect already swallows BAD_OPERATION for an unconnected object, so this throws only
     * when disconnect throws. Such a failure is wrapped again as OBJ_ADAPTER with COMPLETED_MAYBE.
     */
    public void unregister(org.omg.CORBA.Object obj) {
        try {
            disconnect(obj);
        } catch (Exception ex) {
            ORBRas.orbTrcLogger.exception(4104L,
                    this, "unregister:1109", ex);
            // Any failure is reported as an ORB_CONNECT_ERROR.
            throw new org.omg.CORBA.OBJ_ADAPTER(
                    "ORB_CONNECT_ERROR (3) - unregister() - disconnect call:"
                            + ex.getMessage(), MinorCodes.ORB_CONNECT_ERROR_3,
                    org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        }
    }

    /**
     * Applet start-up. The applet code base host becomes the default bootstrap host; no
     * ObjectResolver is read and no transports are started on this path.
     */
    protected void set_parameters(Applet app, Properties props) {
        isRunningInApplet = true;
        initApplet = app;
        initProps = props;

        if (app != null) {
            appletHost = app.getCodeBase().getHost();
            appletCodeBase = app.getCodeBase();
        }

        orbParameters(null, app, props);
    }

    /**
     * Application start-up. The ObjectResolver is taken from the props object itself, not from the
     * merged configuration, so it must be passed in props as an object.
     */
    protected void set_parameters(String[] args, Properties props) {
        isRunningInApplet = false;
        arguments = args;
        initProps = props;
        if (props != null) {
            objectResolver = (ObjectResolver) props
                    .get("com.ibm.CORBA.ObjectResolver");
        }

        orbParameters(args, null, props);

        // Transports are only started when a listener port is configured
        if (propList.getProperty("com.ibm.CORBA.ListenerPort") != null) {
            getTransportManager().initTransports();
        }
    }

    /**
     * Sets the state to ACTIVE first, so the checkState-guarded calls made during initialisation
     * succeed. The property managers and propList come next, then plugin class names are collected
     * and values are parsed. Only then are the prereq plugins, initial reference defaults,
     * interceptors, POA, DynAny factory and remaining plugins set up, in that order.
     */
    protected void orbParameters(String[] args, Applet app, Properties props) {

        setState(ORB.ACTIVE);

        pluginRegistry = new PluginRegistry(this);
        interceptorManager = new InterceptorManager(this);

        interceptorList = new java.util.ArrayList(); // init interceptor list
        pluginList = new java.util.ArrayList(); // init plugin list
        propManagers = new java.util.HashMap();

        // Add the following built-in property managers
        orbPropMgr = new BuiltinPropertyManager((com.ibm.CORBA.iiop.ORB) this);
        // parseProperties below reads this object, so it must be obtained from the manager first.
        propList = orbPropMgr.getProperties();

        // collect plugins from the property files, system properties and
        // application properties
        extractPlugins(interceptorList, pluginList, getSystemPropertyList(),
                props);

        parseProperties(propList);

        // With fragmentation off (size 0), or a fragment size equal to the CDR default, no pool is
        // made and getBufferPool returns null.
        if (fragmentSize > 0 && fragmentSize != CDROutputStream.getDefaultBufferSize()) {
            bufferPool = new BufferPool("fragBufferPool", fragmentSize,
                    outputBufferListSize);
        }

        // Prereq plugins must come before the initial reference defaults and interceptors, because
        // they install the thread pool, reader pool and transport that later steps use.
        initializePrereqPlugins(pluginList);

        // initialize defaults of initial references
        initialReferenceClient.setDefaultRefs(args);
        // Both default-reference steps run before initializeInterceptors, so the defaults exist
        // when the ORB initializers run.
        initialReferenceClient.setDefaultRefsFromProperties(props);

        initializeInterceptors(interceptorList);
        initializePOA();
        initializeDynAnyFactory();
        initializePlugins(pluginList);
    }

    /**
     * Returns a copy, so callers can change the array without touching the manager's own list.
     */
    protected String[] getPropertyNames() {
        // Returns a list of property names that the ORB base understands

        String[] list = (String[]) orbPropMgr.getPropertyNames();
        int len = list.length;
        String[] temp = new String[len];
        System.arraycopy(list, 0, temp, 0, len);

        return temp;
    }

    /**
     * Returns false for every argument, so findPropertiesFromArgs treats each -ORB flag as taking
     * a value. A subclass can override it to mark flags that stand alone.
     */
    protected boolean singleParam(String s) {
        return false;
    }

    /**
     * Each -ORB flag is stored under two names: org.omg.CORBA. plus the flag without its dash, and
     * com.ibm.CORBA. plus the flag without -ORB. Example: -ORBInitialHost h1 gives
     * org.omg.CORBA.ORBInitialHost=h1 and com.ibm.CORBA.InitialHost=h1. The deprecated-name pass
     * then copies the first of these to the BootstrapHost property when that is unset.
     */
    protected void findPropertiesFromArgs(Properties props, String[] args,
            String[] names) {
        if (args == null) {
            return;
        }

        Properties newProps = new Properties();

        for (int i = 0; i < args.length; i++) {
            if (args[i] == null || args[i].startsWith("-ORB") == false) {
                continue;
            }
            if (singleParam(args[i])) {
                newProps.put("org.omg.CORBA."
                        + args[i].substring(1), args[i]);
                newProps.put("com.ibm.CORBA." + args[i].substring(4),
                        args[i]);
            }
            else if (i + 1 < args.length && args[i + 1] != null) {
                newProps.put("org.omg.CORBA." + args[i].substring(1),
                        args[i + 1]);
                newProps.put("com.ibm.CORBA." + args[i].substring(4),
                        args[i + 1]);
                i++;
            }
        }

        findPropertiesFromProperties(props, newProps, names);
    }

    /**
     * Only the listed names are looked up as applet parameters. After the merge, each property
     * named in urlNames is resolved against the applet's document base and stored as an absolute
     * URL; a value that cannot form a URL is left as given.
     */
    protected void findPropertiesFromApplet(Properties props, Applet app,
            String[] names, String[] urlNames) {
        if (app == null) {
            return;
        }

        Properties newProps = new Properties();

        for (int i = 0; i < names.length; i++) {
            String prop = app.getParameter(names[i]);
            if (prop != null) {
                newProps.put(names[i], prop);
            }
        }
        findPropertiesFromProperties(props, newProps, names);

        // Convert any url names that exist to fully qualified urls
        for (int i = 0; i < urlNames.length; i++) {
            String urlStr = props.getProperty(urlNames[i]);
            if (urlStr == null) {
                continue; // Property not set so don't turn to a URL
            }
            try {
                URL url = new URL(app.getDocumentBase(), urlStr);
                props.put(urlNames[i], url.toExternalForm()); // replace with
                                                              // full URl
            } catch (MalformedURLException e) {// Ignore
            }
        }
    }

    /**
     * Priviledged method for getting System.getProperty
     */
    private static String getSystemProperty(final String name) {
        // The read runs inside doPrivileged, so a security manager checks this class's permissions
        // and not those of its callers.
        return (String) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return System.getProperty(name);
            }
        });
    }

    /**
     * Priviledged method for getting System Properties
     */
    private static Properties getSystemPropertyList() {
        // extractPlugins only reads this Properties object; it passes it through the same
        // extraction as the files.
        return (Properties) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return System.getProperties();
            }
        });
    }

    /**
     * Read properties from files, system properties, application properties
     * and arguments. Later sources override earlier ones.
     */
    protected Properties readProperties(PropertyManager propMgr,
            String[] names, String[] urlNames) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                    "readProperties:1412", propMgr.getClass().getName());
        }

        Properties ivProps = new Properties();

        // An empty or null name list returns before propMgr is checked, so a null manager with no
        // names is accepted.
        if (names == null || names.length == 0) {
            return ivProps;
        }

        if (propMgr == null) {
            throw new org.omg.CORBA.BAD_PARAM("PropertyManager is null",
                    MinorCodes.NULL_PROP_MGR, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }

        // assign manager for the specified properties
        for (int i = 0, len = names.length; i < len; i++) {
            // A name already owned by any manager, including propMgr itself, is rejected with
            // BAD_PARAM and INVALID_PROPERTY.
            if (propManagers.containsKey(names[i])) {
                throw new org.omg.CORBA.BAD_PARAM(
                        "Invalid property name: "
                                + names[i]
                                + " already managed by "
                                + propManagers.get(names[i]),
                        MinorCodes.INVALID_PROPERTY,
                        org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            } else {
                propManagers.put(names[i], propMgr);
            }
        }

        String fileName = System.getProperty("java.home")
                + File.separator
                + "lib"
                + File.separator
                + Constants.orb_properties;
        String usrFileName = System.getProperty("user.home")
                + File.separator
                + Constants.orb_properties;

        // Applets skip system properties and command-line arguments, and their last source is
        // applet parameters instead. Each step writes only the listed names, so later sources
        // override earlier ones name by name.
        if (!isRunningInApplet) {
            // Read an orb.properties file in the java.home/lib directory
            findPropertiesFromProperties(ivProps,
                    getPropertiesFromFile(fileName), names);
            // Read an orb.properties file in the user directory
            findPropertiesFromProperties(ivProps,
                    getPropertiesFromFile(usrFileName), names);
            // Read in ORB properties that are saved as System Properties
            findORBPropertiesFromSystem(ivProps, names);
            // override with property settings given by the application
            findPropertiesFromProperties(ivProps, initProps, names);
            // last, override by any command-line parameter
            findPropertiesFromArgs(ivProps, arguments, names);
        } else {
            findPropertiesFromProperties(ivProps,
                    getPropertiesFromFile(fileName), names);
            // Read an orb.properties file in the user directory
            findPropertiesFromProperties(ivProps,
                    getPropertiesFromFile(usrFileName), names);
            // override with property settings given by the application
            findPropertiesFromProperties(ivProps, initProps, names);
            // last, override by any applet parameter
            findPropertiesFromApplet(ivProps, this.initApplet, names,
                    urlNames);
        }

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L,
                    this,
                    "readProperties:1465",
                    ivProps.toString().replace(' ', '\n'));
        }

        return ivProps;
    }

    /**
     * A missing file gives an empty Properties. Read errors are logged and props is returned, so
     * callers never see an exception from here.
     */
    private Properties getPropertiesFromFile(String fileName) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                    "getPropertiesFromFile:1476", "file: " + fileName);
        }
        final String name = fileName;

        Properties ivProps = (Properties) AccessController
                .doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        Properties props = new Properties();
                        try {
                            File f = new File(name);
                            if (!f.exists()) {
                                return props;
                            }
                            FileInputStream fin = new FileInputStream(f);
                            try {
                                InputStream in = fin;
                                try {
                                    props.load(in);
                                } finally {
                                    in.close();
                                }
                            } finally {
                                /*
                                 * If the "in" InputStream (local variable) threw, then
                                 * we may not have closed "fin"
                                 * Attempt to close it here
                                 * close protected for multiple closes on exceptions
                                 */
                                fin.close();
                            }
                        } catch (Exception e) {
                            ORBRas.orbTrcLogger.exception(
                                    4104L,
                                    this, "getPropertiesFromFile:1508",
                                    e);
                        }
                        return props;
                    }
                });

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                    "getPropertiesFromFile:1520",
                    "file successfully read");
        }
        return ivProps;
    }

    /*
     * Collects the named properties that are set as system properties.
     */
    private void findORBPropertiesFromSystem(Properties ivProps,
            String[] names) {
        Properties sysProps = new Properties();

        for (int i = 0; i < names.length; i++) {
            String prop = System.getProperty(names[i]);
            if (prop != null) {
                sysProps.put(names[i], prop);
            }
        }
        findPropertiesFromProperties(ivProps, sysProps, names);
    }

    /**
     * Copies the properties listed in the String[] that are set in sysProps
     * into props.
     */
    protected void findPropertiesFromProperties(Properties props,
            Properties sysProps, String[] names) {
        if (sysProps == null) {
            return;
        }
        // look for old style (deprecated) property names
        checkForDeprecatedProperties(sysProps);

        for (int i = 0; i < names.length; i++) {
            String newProp = sysProps.getProperty(names[i]);
            if (newProp != null) {
                if (newProp instanceof String) {
                    props.put(names[i], newProp);
                }
            }
        }
    }

    /**
     * Extract Portable Interceptor initializers and ORB Plugins from
     * property files, system properties and application properties.
     */
    protected void extractPlugins(java.util.List interceptorList,
            java.util.List pluginList, Properties sysProps, Properties appProps) {
        // Read in properties set in various saved files.
        // 1. $java.home/lib/orb.properties
        // 2. $user.home/orb.properties
        String fileName = getSystemProperty("java.home")
                + File.separator
                + "lib"
                + File.separator
                + Constants.orb_properties;
        String usrFileName = getSystemProperty("user.home")
                + File.separator
                + Constants.orb_properties;
        extractPlugins(interceptorList, pluginList,
                getPropertiesFromFile(fileName));
        extractPlugins(interceptorList, pluginList,
                getPropertiesFromFile(usrFileName));

        // then system properties and application properties
        extractPlugins(interceptorList, pluginList, sysProps);
        extractPlugins(interceptorList, pluginList, appProps);
    }

    /*
     * Read plugins set in Properties.
     */
    protected void extractPlugins(java.util.List interceptorList,
            java.util.List pluginList, Properties propList) {
        if (propList == null) {
            return; // something wrong
        }

        // Search properties for property starting with INIT_CLASS/PLUG_CLASS
        // to find ORBInitializer and Plugin classes to load.
        // Duplicate entries are not added.

        java.util.Enumeration props = propList.propertyNames();
        while (props.hasMoreElements()) {
            /*
             * Find out if this is an interceptor or plugin. If plugin is
             * specified more than once from different locations, the
             * first specification wins.
             */
            String name = (String) props.nextElement();
            if (name.startsWith(INIT_CLASS)) {
                name = name.substring(INIT_CLASS.length());
                if (name.length() > 0) {
                    // don't add duplicates.
                    if (interceptorList.contains(name)) {
                        if (ORBRas.isTrcLogging) {
                            ORBRas.orbTrcLogger.trace(8208L,
                                    this, "extractPlugins:1605",
                                    "Interceptor: " + name
                                            + " skipped, already specified ");
                        }
                    } else {
                        interceptorList.add(name);
                    }
                }

            } else if (name.startsWith(PLUG_CLASS)) {
                name = name.substring(PLUG_CLASS.length());
                if (name.length() > 0) {
                    // don't add duplicates.
                    if (pluginList.contains(name)) {
                        if (ORBRas.isTrcLogging) {
                            ORBRas.orbTrcLogger.trace(8208L,
                                    this, "extractPlugins:1617",
                                    "Plugin: " + name
                                            + " skipped, already specified ");
                        }
                    } else {
                        pluginList.add(name);
                    }
                }
            }
        }
    }

    /**
     * The deprecated value is copied only when the supported name is absent or empty, so an
     * explicit supported value always wins. Example: ORBInitialPort=900 with no BootstrapPort
     * yields BootstrapPort=900.
     */
    protected void checkForDeprecatedProperty(Properties propList,
            String supported, String deprecated) {
        String supportedVal = propList.getProperty(supported);
        if (supportedVal == null || supportedVal.equals("")) {
            String propSave = propList.getProperty(deprecated);
            if (propSave != null)
                propList.put(supported, propSave);
        }
    }

    /**
     * Each pair lists the supported name first and its older name second. That order decides which
     * name is filled from which.
     */
    protected void checkForDeprecatedProperties(Properties sysProps) {
        checkForDeprecatedProperty(sysProps, "com.ibm.CORBA.BootstrapHost",
                "org.omg.CORBA.ORBInitialHost");
        checkForDeprecatedProperty(sysProps, "com.ibm.CORBA.BootstrapPort",
                "org.omg.CORBA.ORBInitialPort");
        checkForDeprecatedProperty(sysProps, "com.ibm.CORBA.InitialReferencesURL",
                "org.omg.CORBA.ORBInitialServices");
        checkForDeprecatedProperty(sysProps, "com.ibm.CORBA.ListenerPort",
                "com.sun.CORBA.ORBServerPort");
        checkForDeprecatedProperty(sysProps, "com.ibm.CORBA.LocalHost",
                "com.sun.CORBA.ORBServerHost");
    }

    /**
     * Applet defaults: the bootstrap host is the code-base host, the port is
     * defaultInitialServicesPort and the local host is this machine's IP address. Only absent or
     * empty values are filled.
     */
    protected void checkAppletPropertyDefaults(Properties propList) {
        String host = propList.getProperty("com.ibm.CORBA.BootstrapHost");
        if (host == null || host.equals("")) {
            propList.put("com.ibm.CORBA.BootstrapHost", appletHost);
        }

        String port = propList.getProperty("com.ibm.CORBA.BootstrapPort");
        if (port == null || port.equals("")) {
            propList.put("com.ibm.CORBA.BootstrapPort",
                    String.valueOf(defaultInitialServicesPort));
        }

        String localHost = propList.getProperty("com.ibm.CORBA.LocalHost");
        if (localHost == null || localHost.equals("")) {
            propList.put("com.ibm.CORBA.LocalHost", getLocalHost2());
        }
    }

    /**
     * Same as the applet variant, except that the bootstrap host defaults to this machine's IP
     * address.
     */
    protected void checkApplicationPropertyDefaults(Properties propList) {
        String host = propList.getProperty("com.ibm.CORBA.BootstrapHost");
        if (host == null || host.equals("")) {
            propList.put("com.ibm.CORBA.BootstrapHost", getLocalHost2());
        }

        String port = propList.getProperty("com.ibm.CORBA.BootstrapPort");
        if (port == null || port.equals("")) {
            propList.put("com.ibm.CORBA.BootstrapPort",
                    String.valueOf(defaultInitialServicesPort));
        }

        String localHost = propList.getProperty("com.ibm.CORBA.LocalHost");
        if (localHost == null || localHost.equals("")) {
            propList.put("com.ibm.CORBA.LocalHost", getLocalHost2());
        }
    }

    /**
     * Picks the defaults by isRunningInApplet, so set_parameters must have set that flag first.
     */
    protected void checkPropertyDefaults(Properties propList) {
        if (isRunningInApplet) {
            checkAppletPropertyDefaults(propList);
        } else {
            checkApplicationPropertyDefaults(propList);
        }
    }

    /**
     * RAS must be initialised first, because the exception logging below calls ORBRas.orbTrcLogger
     * directly. Unless noted otherwise, an unparsable number is logged and the field keeps its
     * previous value.
     */
    protected void parseProperties(Properties props) {
        String rasManager = props.getProperty("com.ibm.CORBA.RasManager");
        initializeORBRas(rasManager, isRunningInApplet);

        if (props.getProperty("com.ibm.CORBA.Debug") != null) {
            setDebug(true);
        }
        if (props.getProperty("com.ibm.CORBA.Debug.Output") != null) {
            setDebugFile();

        }
        Version.logVersions();
        Version.checkVersions();
        String value = props.getProperty("com.ibm.CORBA.BootstrapHost");
        if (value != null) {
            ORBInitialHost = value;
        }

        value = props.getProperty("com.ibm.CORBA.BootstrapPort");
        if (value != null) {
            try {
                ORBInitialPort = Integer.parseInt(value);
                // The port reaches initialReferenceClient only when it parses; otherwise the
                // client keeps its own port.
                initialReferenceClient.setInitialServicesPort(ORBInitialPort);
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:1757", e);
            }
        }

        value = props.getProperty("com.ibm.CORBA.LocalHost");
        if (value != null) {
            ORBServerHost = value;
        }

        value = props.getProperty("com.ibm.CORBA.ListenerPort");
        if (value != null) {
            try {
                ORBServerPort = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:1774", e);
            }
        }

        value = props.getProperty("com.ibm.CORBA.InitialReferencesURL");
        if (value != null) {
            try {
                initialReferenceClient.setServicesURL(new java.net.URL(value));
            } catch (IOException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:1786", e);
                // Incorrectly configured URL, ignore it.
            }
        }

        value = props.getProperty("com.ibm.CORBA.ORBCharEncoding");
        if (value != null) {
            // After this step charEncoding never holds 0 or either of the two listed values,
            // because all three are replaced by one fallback value.
            charEncoding = CodeSetMapping.mapFromJavaEncoding(value);
            if (charEncoding == 0
                    || charEncoding == 65792
                    || charEncoding == 65801) {
                // Unicode variants and unknown encodings are not allowed as
                // the native char code set; fall back to UTF-8.
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "parseProperties:1801",
                            "Unrecognized ORBCharEncoding specificed: "
                                    + value);
                }
                charEncoding = 83951617;
            }
        }

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger
                    .trace(8208L,
                            this,
                            "parseProperties:1810",
                            "ORB Native Codeset (char) = "
                                    + CodeSetMapping.mapToJavaEncoding(charEncoding)
                                    + " (" + Integer.toHexString(charEncoding)
                                    + ")");
            ORBRas.orbTrcLogger
                    .trace(8208L,
                            this,
                            "parseProperties:1816",
                            "ORB Native Codeset (wchar) = "
                                    + CodeSetMapping
                                            .mapToJavaEncoding(wcharEncoding)
                                    + " (" + Integer.toHexString(wcharEncoding)
                                    + ")");
        }

        value = props.getProperty("com.ibm.CORBA.ORBWCharDefault");
        if (value != null && value.equalsIgnoreCase("UCS2")) {
            wcharDefault = 65792;
        }

        value = props.getProperty("com.ibm.CORBA.enableClientCallbacks");
        // Only the exact lowercase string true enables callbacks. Any other value, TRUE included,
        // turns them off, and the field is reset on every call.
        if (value != null && value.equals("true")) {
            clientCallback = true;
        } else {
            clientCallback = false;
        }

        value = props.getProperty("com.ibm.CORBA.enableLocateRequest");
        // Unlike clientCallback, this flag is never reset here, so a later false leaves an earlier
        // true in place.
        if (value != null && value.equals("true")) {
            useLocateRequest = true;
        }

        value = props.getProperty("com.ibm.CORBA.NoLocalInterceptors");
        if (value != null && value.equals("true")) {
            noLocalInterceptors = true;
        }

        /*
         * BufferSize has a minimum of 24 bytes.
         */
        value = props.getProperty("com.ibm.CORBA.BufferSize");
        if (value != null) {
            try {
                // A value below 24, zero or negative included, becomes 24.
                bufferSize = Integer.parseInt(value);
                if (bufferSize < 24) {
                    bufferSize = 24;
                }
            } catch (NumberFormatException e) {
            }
        }

        /**
         * FragmentSize is defined in bytes. 0 disables fragmentation. Other
         * values below 64 are raised to 64, and the size is trimmed to a
         * multiple of 8.
         */
        value = props.getProperty("com.ibm.CORBA.FragmentSize");
        if (value != null) {
            try {
                fragmentSize = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }
        // Example: 100 is above 64 and becomes 8 * 12 = 96. 30 is raised to 64, a negative value
        // also becomes 64, and 0 is left alone.
        if (fragmentSize != 0) { // 0 means no fragmentation
            if (fragmentSize < 8 * 8) {
                fragmentSize = 8 * 8;
            }
            fragmentSize = 8 * (fragmentSize / 8); // apply the factor of 8
        }

        /**
         * OutputBufferListSize specifies the maximum number of cached
         * buffers in the fragment buffer pool.
         */
        value = props.getProperty("com.ibm.CORBA.MaxBufferPoolSize");
        if (value != null) {
            try {
                outputBufferListSize = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }

        value = props.getProperty("com.ibm.CORBA.requestRetriesCount");
        if (value != null) {
            try {
                // Example: 0 becomes 1, and 25 becomes MAX_RETRY_COUNT, which is 10.
                requestRetriesCount = Integer.parseInt(value);
                // keep the value in [1, MAX_RETRY_COUNT];
                if (requestRetriesCount < 1) {
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L,
                                this, "parseProperties:1907",
                                "requestRetriesCount was "
                                        + requestRetriesCount
                                        + "; set to 1");
                    }
                    requestRetriesCount = 1;
                }
                if (requestRetriesCount > MAX_RETRY_COUNT) {
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L,
                                this, "parseProperties:1916",
                                "requestRetriesCount was "
                                        + requestRetriesCount
                                        + "; set to " + MAX_RETRY_COUNT);
                    }
                    requestRetriesCount = MAX_RETRY_COUNT;
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:1924", e);
            }
        }

        value = props.getProperty("com.ibm.CORBA.requestRetriesDelay");
        if (value != null) {
            try {
                // Example: -5 becomes 0, and 90000 is capped to 60000.
                requestRetriesDelay = Integer.parseInt(value);
                // keep the value in [0, MAX_RETRY_DELAY];
                if (requestRetriesDelay < 0) {
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                                "parseProperties:1938",
                                "requestRetriesDelay was "
                                        + requestRetriesDelay + "; set to 0");
                    }
                    requestRetriesDelay = 0;
                }
                if (requestRetriesDelay > MAX_RETRY_DELAY) {
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                                "parseProperties:1947",
                                "requestRetriesDelay was "
                                        + requestRetriesDelay
                                        + "; set to " + MAX_RETRY_DELAY);
                    }
                    requestRetriesDelay = MAX_RETRY_DELAY;
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:1955", e);
            }
        }

        value = props.getProperty("com.ibm.CORBA.RequestTimeout");
        if (value != null) {
            try {
                // Example: a setting of 45 gives 45000 ms, while 400 gives 400000, which is capped
                // to 300000.
                requestTimeout = 1000 * Integer.parseInt(value);
                // keep the value in [0, MAX_REQUEST_TIMEOUT];
                if (requestTimeout < 0) {
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                                "parseProperties:1971",
                                "requestTimeout was "
                                        + requestTimeout + "; set to 1");
                    }
                    requestTimeout = 0;
                }
                if (requestTimeout > MAX_REQUEST_TIMEOUT) {
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                                "parseProperties:1980",
                                "requestTimeout was "
                                        + requestTimeout
                                        + "; set to " + MAX_REQUEST_TIMEOUT);
                    }
                    requestTimeout = MAX_REQUEST_TIMEOUT;
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:1988", e);
            }
        }

        value = props.getProperty("com.ibm.CORBA.LocateRequestTimeout");
        if (value != null) {
            try {
                // Uses the same seconds-to-milliseconds conversion and clamping as RequestTimeout.
                locateRequestTimeout = 1000 * Integer.parseInt(value);
                // keep the value in [0, MAX_LOCATE_REQUEST_TIMEOUT];
                if (locateRequestTimeout < 0) {
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                                "parseProperties:2002",
                                "locateRequestTimeout was "
                                        + locateRequestTimeout
                                        + "; set to 0");
                    }
                    locateRequestTimeout = 0;
                }
                if (locateRequestTimeout > MAX_LOCATE_REQUEST_TIMEOUT) {
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                                "parseProperties:2011",
                                "locateRequestTimeout was "
                                        + locateRequestTimeout
                                        + "; set to "
                                        + MAX_LOCATE_REQUEST_TIMEOUT);
                    }
                    locateRequestTimeout = MAX_LOCATE_REQUEST_TIMEOUT;
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:2019", e);
            }
        }

        value = props.getProperty("com.ibm.CORBA.FragmentTimeout");
        if (value != null) {
            try {
                // Example: 700 seconds gives 700000 ms, which is capped at 600000; -1 gives -1000,
                // which is replaced by the 300000 default.
                fragmentTimeout = 1000 * Integer.parseInt(value);
                // negative values fall back to DEFAULT_FRAGMENT_TIMEOUT,
                // values above MAX_FRAGMENT_TIMEOUT are capped
                if (fragmentTimeout < 0) {
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                                "parseProperties:2035",
                                "fragmentTimeout was "
                                        + (fragmentTimeout / 1000)
                                        + "; set to "
                                        + (DEFAULT_FRAGMENT_TIMEOUT / 1000)
                                        + " s");
                    }
                    fragmentTimeout = DEFAULT_FRAGMENT_TIMEOUT;
                }
                if (fragmentTimeout > MAX_FRAGMENT_TIMEOUT) {
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                                "parseProperties:2044",
                                "fragmentTimeout was "
                                        + (fragmentTimeout / 1000)
                                        + "; set to "
                                        + (MAX_FRAGMENT_TIMEOUT / 1000)
                                        + " s");
                    }
                    fragmentTimeout = MAX_FRAGMENT_TIMEOUT;
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:2052", e);
            }
        }

        value = props.getProperty("com.ibm.CORBA.ServerId");
        if (value != null && !isRunningInApplet) { // Don't allow ServerID from
                                                   // an applet.
            try {
                serverId = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:2067", e);
            }
        }

        // Set high and low water marks to default values.
        highWaterMark = DEFAULT_HIGH_WATER_MARK;
        lowWaterMark = DEFAULT_LOW_WATER_MARK;

        try {
            value = props.getProperty("com.ibm.CORBA.MaxOpenConnections");
            if (value != null && !value.equals("")) {
                int temp = Integer.parseInt(value);
                // Example: 10 or less is ignored and 240 stays; 50 becomes the high mark.
                if (temp > MIN_HIGH_WATER_MARK) {
                    highWaterMark = temp;
                }
            }
        } catch (NumberFormatException e) {
            ORBRas.orbTrcLogger.exception(4104L,
                    this, "parseProperties:2086", e);
        }

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(8208L, this,
                    "parseProperties:2092",
                    "The value of the property com.ibm.CORBA.MaxOpenConnections\" is "
                            + value
                            + " The highWaterMark has been set to "
                            + highWaterMark);
        }

        try {
            value = props.getProperty("com.ibm.CORBA.MinOpenConnections");
            if (value != null && !value.equals("")) {
                int temp = Integer.parseInt(value);
                if (temp > 0) {
                    lowWaterMark = temp;
                }
            }
            // Example: a high mark of 50 with the default low mark of 100 gives 100 >= 45, so the
            // low mark becomes 45. The defaults of 240 and 100 pass unchanged.
            if (lowWaterMark >= highWaterMark - MIN_HIGH_LOW_DELTA) {
                lowWaterMark = highWaterMark - MIN_HIGH_LOW_DELTA;
            }
        } catch (NumberFormatException e) {
            ORBRas.orbTrcLogger.exception(4104L,
                    this, "parseProperties:2114", e);
        }

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(8208L, this,
                    "parseProperties:2120",
                    "The value of the property \"com.ibm.CORBA.MinOpenConnections\" is "
                            + value
                            + " The lowWaterMark has been set to "
                            + lowWaterMark);
        }

        /*
         * "com.ibm.CORBA.ServerSocketQueueDepth"
         * Specifies the queue length of the ServerSocket.
         * Values below MIN_SOCKET_QUEUE_DEPTH are raised to that minimum.
         */

        value = props.getProperty("com.ibm.CORBA.ServerSocketQueueDepth");
        if (value != null) {
            try {
                queueDepth = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:2137", e);
            }

            // Text that does not parse leaves queueDepth at its previous value, 0 on the first
            // parse, and the floor then raises it to 50.
            if (queueDepth < MIN_SOCKET_QUEUE_DEPTH) {
                queueDepth = MIN_SOCKET_QUEUE_DEPTH;
            }

            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(
                        8208L,
                        this,
                        "parseProperties:2144",
                        "ServerSocketQueueDepth is "
                                + value
                                + ". Value set to "
                                + queueDepth);
            }
        }

        value = props.getProperty("com.ibm.CORBA.GIOPAddressingDisposition");
        if (value != null) {
            try {
                // An out-of-range number becomes 0, but text that is not a number keeps the
                // previous disposition.
                addressingDisposition = Short.parseShort(value);
                if ((addressingDisposition < 0)
                        || (addressingDisposition > 2)) {
                    // set default to KeyAddr
                    addressingDisposition = 0;
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:2160", e);
            }

            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(
                        8208L,
                        this,
                        "parseProperties2165",
                        "AddressingDisposition is "
                                + value
                                + ". Value set to "
                                + addressingDisposition);
            }
        }

        value = props.getProperty("com.ibm.CORBA.SendingContextRunTimeSupported");
        // new Boolean(value) is true only for true in any letter case, so any other text turns
        // sending-context support off.
        if (value == null)
            cbSupported = true;
        else
            cbSupported = (new Boolean(value)).booleanValue();

        /**
         * "com.ibm.CORBA.ThreadPool.IsGrowable"
         * Determines if the thread pool can grow or shrink.
         * The value specified is a Boolean. If a value is not specified
         * the default is false.
         **/

        value = props.getProperty("com.ibm.CORBA.ThreadPool.IsGrowable");
        if (value != null) {

            // Empty text counts as true. An unrecognised value sets false and is logged without
            // the isTrcLogging guard used in the other branches.
            if (value.equals("true") || value.equals("")) {
                tpIsGrowable = true;

                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "parseProperties:2183",
                            "The value of the property "
                                    + "com.ibm.CORBA.ThreadPool.IsGrowable"
                                    + " is " + tpIsGrowable + ".");
                }

            } else if (value.equals("false")) {
                tpIsGrowable = false;

                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "parseProperties:2194",
                            "The value of the property "
                                    + "com.ibm.CORBA.ThreadPool.IsGrowable"
                                    + " is " + tpIsGrowable + ".");
                }

            } else {

                // must be an incorrect value so ignore
                tpIsGrowable = false;

                ORBRas.orbTrcLogger.trace(8208L, this,
                        "parseProperties:2204",
                        "Invalid value '"
                                + value
                                + "' specified for "
                                + "com.ibm.CORBA.ThreadPool.IsGrowable"
                                + ". Property "
                                + "has been set to false.");
            }
        }

        /**
         * "com.ibm.CORBA.ThreadPool.MaximumSize"
         *
         * Specifies the maximum thread pool size.
         * Default: value = Integer.MAX_VALUE (2147483647)
         * 0 is only accepted when the thread pool is growable.
         **/

        value = props.getProperty("com.ibm.CORBA.ThreadPool.MaximumSize");
        if (value != null) {
            try {
                int result = Integer.parseInt(value);
                // IsGrowable must already be parsed when this runs. A maximum of 0 on a pool that
                // is not growable is rejected, and tpMaxSize keeps its previous value.
                if (result == 0 && !tpIsGrowable) {
                    // Invalid config, ignore maximum size
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "parseProperties:2218",
                            "Property "
                                    + "com.ibm.CORBA.ThreadPool.MaximumSize"
                                    + " cannot be set to "
                                    + value
                                    + " when property "
                                    + "com.ibm.CORBA.ThreadPool.IsGrowable"
                                    + " is set to false."
                                    + " Property has been set to the default value ("
                                    + tpMaxSize + ").");
                } else if (result < 0) {
                    // Invalid value of maximum size, ignore property
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "parseProperties:2228",
                            "Invalid value '"
                                    + value
                                    + "' specified for "
                                    + "com.ibm.CORBA.ThreadPool.MaximumSize"
                                    + ". Property "
                                    + "has been set to the default value (" + tpMaxSize
                                    + ").");
                } else {
                    tpMaxSize = result;
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                                "parseProperties:2240",
                                "The value of the property "
                                        + "com.ibm.CORBA.ThreadPool.MaximumSize"
                                        + " is " + value + ".");
                    }
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:2249", e);
            }
        }

        /**
         * "com.ibm.CORBA.ThreadPool.MinimumSize"
         * Specifies the minimum thread pool size.
         * The value specified is used as the minimum thread pool size. If the
         * value specified is greater than the maximum thread pool size, the
         * minimum is set to the maximum thread pool size. If a negative value
         * is specified, the default of 1 is kept.
         */

        value = props.getProperty("com.ibm.CORBA.ThreadPool.MinimumSize");
        if (value != null) {
            try {
                int result = Integer.parseInt(value);
                // MaximumSize is parsed just before this, so the clamp uses the final maximum.
                // Example: a maximum of 10 and a minimum of 20 give a minimum of 10.
                if (result > tpMaxSize) {
                    tpMinSize = tpMaxSize;
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "parseProperties:2261",

                            "Value of property "
                                    + "com.ibm.CORBA.MinimumSize"
                                    + " cannot be "
                                    + value
                                    + " as this is larger than property "
                                    + "com.ibm.CORBA.MaximumSize" + ". "
                                    + "Property has been set to MaximumSize ("
                                    + tpMaxSize + ").");
                } else if (result < 0) {
                    // Invalid value of minimum size, ignore property
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "parseProperties:2271",
                            "Invalid value '"
                                    + value
                                    + "' specified for "
                                    + "com.ibm.CORBA.ThreadPool.MinimumSize"
                                    + ". Property "
                                    + "has been set to the default value (" + tpMinSize
                                    + ").");
                } else {
                    tpMinSize = result;
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                                "parseProperties:2282",
                                "The value of the property "
                                        + "com.ibm.CORBA.ThreadPool.MinimumSize"
                                        + " is " + value + ".");
                    }
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:2291", e);
            }
        }

        /**
         * "com.ibm.CORBA.ThreadPool.InactivityTimeout"
         * The value specified is used as the timeout value for inactive
         * threads. If an invalid value is specified, the default is -1, no
         * timeout.
         */
        value = props.getProperty("com.ibm.CORBA.ThreadPool.InactivityTimeout");
        if (value != null) {
            try {
                // -1 is accepted and means no timeout; -2 or lower leaves the previous value.
                long result = Long.parseLong(value);
                // -1 indicates no timeout
                if (result < -1) {
                    // Invalid value of inactivity timeout, ignore property
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "parseProperties:2303",
                            "Invalid value '"
                                    + value
                                    + "' specified for "
                                    + "com.ibm.CORBA.ThreadPool.InactivityTimout"
                                    + ". Property "
                                    + "has been set to the default value (" + tpTimeOut
                                    + ").");
                } else {
                    tpTimeOut = result;
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                                "parseProperties:2315",
                                "The value of the property "
                                        + "com.ibm.CORBA.ThreadPool.InactivityTimeout"
                                        + " is " + value + ".");
                    }
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        this, "parseProperties:2324", e);
            }

        }

    }

    protected String getORBInitialHost() {
        return ORBInitialHost;
    }

    protected int getORBInitialPort() {
        return ORBInitialPort;
    }

    protected int getCharEncoding() {
        return charEncoding;
    }

    protected int getWCharEncoding() {
        return wcharEncoding;
    }

    protected int getWCharDefault() {
        return wcharDefault;
    }

    public String getORBServerHost() {
        return ORBServerHost;
    }

    protected int getBufferSize() {
        return bufferSize;
    }

    public boolean getClientCallback() {
        return clientCallback;
    }

    protected int getFragmentSize() {
        return fragmentSize;
    }

    public BufferPool getBufferPool() {
        return bufferPool;
    }

    protected int getSocketQueueDepth() {
        return queueDepth;
    }

    protected String getAppletHost() {
        return appletHost;
    }

    protected java.net.URL getAppletCodeBase() {
        return appletCodeBase;
    }

    /**
     * Hands out a fresh stream from the subclass factory after the state check.
     */
    public org.omg.CORBA.portable.OutputStream create_output_stream() {
        checkState();
        return newOutputStream();
    }

    /**
     * Clearing partnerVersionCtx makes the next getPartnerServiceCtx rebuild the context with the
     * new id.
     */
    protected void setPartnerExtended(short partnerExtended) {
        extendedVersionId = partnerExtended;
        partnerVersionCtx = null;
    }

    public short getPartnerExtended() {
        return extendedVersionId;
    }

    /**
     * Puts the major version in the upper 16 bits and adds the minor. Example: major 1 and minor 3
     * give 65536 + 3 = 65539.
     */
    public int getPartnerVersion() {
        return (com.ibm.rmi.util.PartnerVersionUtil.getORB_MAJOR() << 16)
                + com.ibm.rmi.util.PartnerVersionUtil.getORB_MINOR();
    }

    /**
     * Builds the partner version service context once and caches it. Its body, written by a stream
     * from newOutputStream, is an endian marker, the extended id as a ushort and the packed
     * version as a ulong. The stream's buffer is released once toByteArray has produced the
     * context data.
     */
    protected ServiceContext getPartnerServiceCtx() {
        if (partnerVersionCtx == null) {
            com.ibm.CORBA.iiop.CDROutputStream os = newOutputStream();
            os.putEndian();
            os.write_ushort(getPartnerExtended());
            os.write_ulong(getPartnerVersion());
            partnerVersionCtx = new com.ibm.rmi.ServiceContext(
                    1229081874, os
                            .toByteArray());
            os.releaseBuffer();
        }

        return partnerVersionCtx;
    }

    protected CodeSetComponentInfo getCodeSetComponentInfo() {
        if (nativeCodeset == null) {
            nativeCodeset = new com.ibm.rmi.CodeSetComponentInfo(getCharEncoding(),
                    getWCharEncoding());
        }
        return nativeCodeset;
    }

    /**
     * Same caching pattern as getPartnerServiceCtx. The context is tagged with the standard
     * RMICustomMaxStreamFormat id.
     */
    protected ServiceContext getStreamFormatVersionCtx() {
        if (streamFormatCtx == null) {
            com.ibm.CORBA.iiop.CDROutputStream os = newOutputStream();
            os.putEndian();
            os.write_octet((byte) 2); // stream format version 2
            streamFormatCtx = new com.ibm.rmi.ServiceContext(
                    org.omg.IOP.RMICustomMaxStreamFormat.value,
                    os.toByteArray());
            os.releaseBuffer();
        }
        return streamFormatCtx;
    }

    protected String[] getArguments() {
        return arguments;
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#get_current()
     */
    public org.omg.CORBA.Current get_current() {
        // Always throws NO_IMPLEMENT, whatever the ORB state.
        throw new org.omg.CORBA.NO_IMPLEMENT("get_current() not implemented",
                MinorCodes.GET_CURRENT_NOTIMPLEMENTED_1, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    public int getRequestRetriesCount() {
        return requestRetriesCount;
    }

    public int getRequestRetriesDelay() {
        return requestRetriesDelay;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public int getLocateRequestTimeout() {
        return locateRequestTimeout;
    }

    public int getFragmentTimeout() {
        return fragmentTimeout;
    }

    public boolean getLocateRequest() {
        return useLocateRequest;
    }

    public boolean noLocalInterceptors() {
        return noLocalInterceptors;
    }

    public boolean getCbSupported() {
        return cbSupported;
    }

    public int getHighWaterMark() {
        return highWaterMark;
    }

    public int getLowWaterMark() {
        return lowWaterMark;
    }

    public short getAddressingDisposition() {
        return addressingDisposition;
    }

    public void setAddressingDisposition(short addressingDisposition) {
        this.addressingDisposition = addressingDisposition;
    }

    public int getThreadPoolMaxSize() {
        return tpMaxSize;
    }

    public int getThreadPoolMinSize() {
        return tpMinSize;
    }

    public long getThreadPoolTimeOut() {
        return tpTimeOut;
    }

    public boolean getThreadPoolIsGrowable() {
        return tpIsGrowable;
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#create_list(int)
     */
    public org.omg.CORBA.NVList create_list(int count) {
        // count is passed through to NVListImpl without checks here.
        checkState();
        return new NVListImpl(this, count);
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#create_operation_list(org.omg.CORBA.Object)
     */
    public org.omg.CORBA.NVList create_operation_list(
            org.omg.CORBA.Object obj) {
        throw new org.omg.CORBA.NO_IMPLEMENT(
                "create_operation_list() not implemented", MinorCodes.CREATE_OPERATION_LIST_NOTIMPLEMENTED_1,
                org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#create_named_value(java.lang.String, org.omg.CORBA.Any, int)
     */
    public org.omg.CORBA.NamedValue create_named_value(String paramName,
            org.omg.CORBA.Any paramValue, int flags) {
        checkState();
        return new NamedValueImpl(this, paramName, paramValue, flags);
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#create_exception_list()
     */
    public org.omg.CORBA.ExceptionList create_exception_list() {
        checkState();
        return new ExceptionListImpl();
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#create_context_list()
     */
    public org.omg.CORBA.ContextList create_context_list() {
        checkState();
        return new ContextListImpl(this);
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#get_default_context()
     */
    public org.omg.CORBA.Context get_default_context() {
        throw new org.omg.CORBA.NO_IMPLEMENT(
                "get_default_context() not implemented", MinorCodes.GET_DEFAULT_CONTEXT_NOTIMPLEMENTED_1,
                org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#create_environment()
     */
    public org.omg.CORBA.Environment create_environment() {
        checkState();
        return new EnvironmentImpl();
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#send_multiple_requests_oneway(org.omg.CORBA.Request[])
     */
    public void send_multiple_requests_oneway(org.omg.CORBA.Request[] req) {
        // Requests are sent one-way in array order. An exception from one stops the rest, and a
        // null array throws before anything is sent.
        checkState();
        for (int i = 0; i < req.length; i++) {
            req[i].send_oneway();
        }
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#send_multiple_requests_deferred(org.omg.CORBA.Request[])
     */
    public void send_multiple_requests_deferred(
            org.omg.CORBA.Request[] req) {
        // Every request is queued before any AsynchInvoke thread starts, so poll_next_response and
        // get_next_response can see all of them by the time any call runs. Each request gets its
        // own new thread, and the cast means each request must be a RequestImpl.
        checkState();
        for (int i = 0; i < req.length; i++) {
            _dynamicRequests.addElement(req[i]);
        }
        for (int i = 0; i < req.length; i++) {
            AsynchInvoke ai = new AsynchInvoke(this, (RequestImpl) req[i],
                    true);
            Thread threadAI = new Thread(ai);
            threadAI.start();
        }
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#poll_next_response()
     */
    public boolean poll_next_response() {
        // Reports whether any queued request has a response, without removing it. The first true
        // from poll_response ends the scan.
        checkState();
        Enumeration E = _dynamicRequests.elements();
        while (E.hasMoreElements()) {
            Request obj = (Request) E.nextElement();
            if (obj.poll_response()) {
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#get_next_response()
     */
    public org.omg.CORBA.Request get_next_response()
            throws org.omg.CORBA.WrongTransaction {
        // Loops between scanning and waiting. Under the _dynamicRequests lock it returns and
        // removes the first request whose response is ready; otherwise it waits for notifyResponse
        // and scans again. It blocks for as long as nothing completes, and interrupts are ignored.
        checkState();
        while (true) {

            synchronized (_dynamicRequests) {
                // search for a response
                Enumeration E = _dynamicRequests.elements();
                while (E.hasMoreElements()) {
                    Request obj = (Request) E.nextElement();
                    if (obj.poll_response()) {
                        // get_response completes the request while the list lock is still held,
                        // and only then is the request removed and returned.
                        obj.get_response();
                        _dynamicRequests.removeElement(obj);
                        return obj;
                    }
                }
                // not found so fall through to wait
            }
            synchronized (_svResponseReceived) {
                while (_svResponseReceived.value() == false) {
                    try {
                        _svResponseReceived.wait();
                    } catch (InterruptedException ie) {
                    }
                }
                _svResponseReceived.reset();
            }

        } // for ever

    }

    /**
     * notify wakes a single waiter. The flag stays set until a waiter resets it, so a waiter that
     * arrives later still passes its wait loop once.
     */
    synchronized void notifyResponse() {
        // the waiter in get_next_response() holds this monitor
        synchronized (_svResponseReceived) {
            _svResponseReceived.set();
            _svResponseReceived.notify();
        }
    }

    /**
     * Returns the IOR marshalled by obj's client delegate, connecting obj to this ORB first when
     * it has no delegate. Plain objects go through connect. RMI stubs connect themselves, and a
     * RemoteException from that is only traced before the delegate is read again.
     */
    public IOR objectToIOR(org.omg.CORBA.Object obj) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                    "objectToIOR:2838", obj.getClass().getName());
        }
        if (obj == null) {
            throw new org.omg.CORBA.BAD_PARAM(
                    "Cannot create IOR for null object reference",
                    MinorCodes.NULL_IOR_OBJECT, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }

        // See if the object is already connected. If not, then
        // connect it.

        com.ibm.CORBA.iiop.ClientSubcontract delegate = null;
        ObjectImpl objImpl = (ObjectImpl) obj;
        try {
            // _get_delegate throws BAD_OPERATION for an object with no delegate, which is handled
            // like a null delegate.
            delegate = (com.ibm.CORBA.iiop.ClientSubcontract) objImpl._get_delegate();
        } catch (org.omg.CORBA.BAD_OPERATION e) {
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(8208L, this,
                        "objectToIOR:2857", e.toString());
            }
            // null delegate, not connected
        }

        if (delegate == null) {

            // Java RMI stubs connect themselves to this ORB.

            if (!(objImpl instanceof javax.rmi.CORBA.Stub)) { // not a Java RMI
                                                              // stub
                connect(obj);
            } else {
                try {
                    ((javax.rmi.CORBA.Stub) objImpl).connect(this);
                } catch (java.rmi.RemoteException e) {
                    // Error in attempting to connect stub to this ORB.
                    // Can be thrown if stub was connected to another
                    // ORB. Just continue and try to run.
                    if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L,
                                this, "objectToIOR:2872", e.toString());
                    }

                }
            }
            delegate = (com.ibm.CORBA.iiop.ClientSubcontract) objImpl._get_delegate();

        }
        IOR ior = delegate.marshal();
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                    "objectToIOR:2884");
        }
        return ior;
    }

    /**
     * Rejects null with BAD_PARAM, then resolves through IorURL exactly as a stringified IOR would
     * be. It performs no checkState.
     */
    public org.omg.CORBA.Object IORToObject(IOR ior) {
        if (ior == null) {
            throw new org.omg.CORBA.BAD_PARAM(
                    "Cannot create object from null IOR", MinorCodes.NULL_OBJECT_IOR,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
        return new IorURL(ior, this).resolve((com.ibm.CORBA.iiop.ORB) this);
    }

    /**
     * A null reference is written as the NULL IOR. A LocalObject cannot be stringified and raises
     * MARSHAL.
     */
    public String object_to_string(org.omg.CORBA.Object obj) {
        checkState();
        if (obj != null && obj instanceof org.omg.CORBA.LocalObject) {
            throw new org.omg.CORBA.MARSHAL(
                    "LocalObjects cannot be externalized with object_to_string",
                    MinorCodes.CANNOT_MARSHAL_LOCAL_OBJECT,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }

        return obj == null ? com.ibm.rmi.IOR.NULL.stringify(this) : objectToIOR(obj)
                .stringify();
    }

    /**
     * Accepts every form createObjectURL understands: corbaloc, corbaname, IOR, or a URL whose
     * first line holds one of these.
     */
    public org.omg.CORBA.Object string_to_object(String str) {
        checkState();
        return createObjectURL(str).resolve((com.ibm.CORBA.iiop.ORB) this);
    }

    public static ObjectURL createObjectURL(String str) {
        return createObjectURL(str, 0);
    }

    /**
     * Chooses the form by prefix after trimming: corbaloc: and corbaname: match in any letter
     * case, IOR: only in capitals. Anything else must be a URL, whose first line is parsed again
     * with iterations one higher. Example: a URL whose first line is a second URL, whose first
     * line is a third URL, is fetched at iterations 0, 1 and 2; a fourth indirection reaches 3 and
     * fails with BAD_PARAM.
     */
    private static ObjectURL createObjectURL(String str, int iterations) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(4100L,
                    thisClassName, "createObjectURL:2953", str,
                    Integer.toString(iterations));
        }
        if (iterations > maxObjectURLIterations) {
            throw new org.omg.CORBA.BAD_PARAM(
                    "Too many ObjectURL indirections",
                    MinorCodes.INS_BAD_SCHEME_NAME,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
        if (str == null) {
            throw new org.omg.CORBA.BAD_PARAM("String is null",
                    MinorCodes.INS_BAD_SCHEME_NAME,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }

        String trim = str.trim();

        if (trim.length() >= "corbaloc:".length()
                && "corbaloc:".equalsIgnoreCase(trim.substring(0,
                        "corbaloc:".length()))) {
            return new Corbaloc(trim);
        } else if (trim.length() >= "corbaname:".length()
                && "corbaname:".equalsIgnoreCase(trim.substring(0,
                        "corbaname:".length()))) {
            return new Corbaname(trim);
        } else if (trim.startsWith("IOR:")) {
            return new IorURL(trim);
        } else {
            URL url;
            try {
                url = new java.net.URL(trim);
            } catch (java.net.MalformedURLException m) {
                ORBRas.orbTrcLogger.exception(4104L,
                        thisClassName, "createObjectURL:3007", m);
                throw new org.omg.CORBA.BAD_PARAM(trim + ":" + m.toString(),
                        MinorCodes.INS_OTHER,
                        org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            }

            try {
                java.io.BufferedReader d = new BufferedReader(
                        new InputStreamReader(url.openStream()));
                String s;
                try {
                    // An empty resource makes readLine return null, and the recursive call rejects
                    // that as a null string.
                    s = d.readLine();
                } finally {
                    d.close();
                }
                return createObjectURL(s, iterations + 1);
            } catch (java.io.IOException e) {
                ORBRas.orbTrcLogger.exception(4104L,
                        thisClassName, "createObjectURL:3023", e);
                throw new org.omg.CORBA.BAD_PARAM(trim + ":" + e.toString(),
                        MinorCodes.INS_OTHER,
                        org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            }
        }
    }

    /**
     * Creates the reference through server subcontract 0 with the transport manager's server IIOP
     * profile. Every failure, including one while fetching the profile, becomes OBJ_ADAPTER with
     * ORB_CONNECT_ERROR_5.
     */
    public void connect(org.omg.CORBA.Object obj) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                    "connect:3048", obj.getClass().getName());
        }

        checkState();

        try {
            getSubcontractRegistry().getServerSubcontract(0).createObjref(
                    null, obj, getTransportManager().getServerIIOPProfile());

        } catch (Exception ex) {
            ORBRas.orbTrcLogger.exception(4104L,
                    this, "connect:3060", ex);
            // Any failure is reported as an ORB_CONNECT_ERROR.
            throw new org.omg.CORBA.OBJ_ADAPTER(
                    "ORB_CONNECT_ERROR (5) - couldn't get Server Subcontract:"
                            + ex.getMessage(), MinorCodes.ORB_CONNECT_ERROR_5,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                    "connect:3072");
        }
    }

    /**
     * Without client callbacks this is plain connect. With callbacks, the reference is made
     * through subcontract 0 with a null profile, so no server profile is taken from the transport
     * manager.
     */
    public void internalConnect(org.omg.CORBA.Object obj) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                    "internalConnect:3082", obj.getClass().getName());
        }

        if (!clientCallback) {
            connect(obj);
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.exit(4100L, this,
                        "internalConnect:3090");
            }
            return;
        }
        try {
            getSubcontractRegistry().getServerSubcontract(0).createObjref(
                    null, obj, null);
        } catch (Exception ex) {
            ORBRas.orbTrcLogger.exception(4104L,
                    this, "internalConnect:3104", ex);
            // Any failure is reported as an ORB_CONNECT_ERROR.
            throw new org.omg.CORBA.OBJ_ADAPTER(
                    "ORB_CONNECT_ERROR (6) - couldn't get Server Subcontract:"
                            + ex.getMessage(), MinorCodes.ORB_CONNECT_ERROR_6,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                    "internalConnect:3115");
        }
    }

    /**
     * Finds the subcontract that owns the object's key and asks it to destroy the reference. An
     * unconnected object raises BAD_OPERATION from _get_delegate and is treated as already
     * disconnected. OBJ_ADAPTER passes through unchanged, and any other exception is wrapped as
     * ORB_CONNECT_ERROR_7.
     */
    public void disconnect(org.omg.CORBA.Object obj) {
        checkState();

        // Runs before the delegate is examined, so it happens even when obj turns out to be
        // unconnected.
        Utility.purgeStubForTie(obj);

        try {
            com.ibm.CORBA.iiop.ClientSubcontract delegate = (com.ibm.CORBA.iiop.ClientSubcontract) ((ObjectImpl) obj)
                    ._get_delegate();
            IOR ior = delegate.marshal();
            if (ior == null) // a client callback object's delegate keeps its headless IOR apart
                ior = ((com.ibm.CORBA.iiop.ClientDelegate) delegate).getCallbackIOR(null, 0);
            // The subcontract is chosen by the object key in the IOR's profile, not by a fixed
            // index as in connect and register.
            ObjectKey key = ior.getProfile()
                    .getObjectKeyObject();
            ServerSubcontract subcontract = getSubcontractRegistry()
                    .getServerSubcontract(key);

            if (subcontract != null) {
                // destroy the object reference through the subcontract
                // that owns its object key
                subcontract.destroyObjref(obj);
            } else {
                throw new org.omg.CORBA.OBJ_ADAPTER(
                        "Couldn't get subcontract for key " + key,
                        MinorCodes.NO_SERVER_SC_IN_DISCONNECT,
                        org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
            }

        } catch (org.omg.CORBA.BAD_OPERATION ex) {
            // Ignore exception thrown when
            // _get_delegate is called on a non-connected
            // object (i.e. a stub)
            // object is already disconnected so ignore exception
            return;
        } catch (org.omg.CORBA.OBJ_ADAPTER ex) {
            // OBJ_ADAPTER exceptions are passed on unchanged.
            throw ex;

        } catch (Exception ex) { // all other exceptions create ORB_CONNECT_ERROR
            ORBRas.orbTrcLogger.exception(4104L,
                    this, "disconnect:3152", ex);
            throw new org.omg.CORBA.OBJ_ADAPTER(
                    "ORB_CONNECT_ERROR (7) - couldn't get Server Subcontract:"
                            + ex.getMessage(), MinorCodes.ORB_CONNECT_ERROR_7,
                    org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

        }

    }

    /**
     * Primitive TypeCodes come from a shared table and are not bound to this ORB, unlike the
     * TypeCodes built by the create_ methods.
     */
    public TypeCode get_primitive_tc(TCKind tcKind) {
        checkState();
        return TypeCodeImpl.get_primitive_tc(tcKind);
    }

    /**
     * Each create_ factory checks the state and builds a TypeCodeImpl bound to this ORB with the
     * TCKind named in the call. The arguments are passed through without validation here.
     */
    public TypeCode create_struct_tc(String id, String name,
            StructMember[] members) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_struct, id, name, members);
    }

    public TypeCode create_union_tc(String id, String name,
            TypeCode discriminator_type, UnionMember[] members) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_union, id, name,
                discriminator_type, members);
    }

    public TypeCode create_enum_tc(String id, String name, String[] members) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_enum, id, name, members);
    }

    public TypeCode create_alias_tc(String id, String name,
            TypeCode original_type) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_alias, id, name,
                original_type);
    }

    public TypeCode create_exception_tc(String id, String name,
            StructMember[] members) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_except, id, name, members);
    }

    public TypeCode create_interface_tc(String id, String name) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_objref, id, name);
    }

    public TypeCode create_string_tc(int bound) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_string, bound);
    }

    public TypeCode create_wstring_tc(int bound) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_wstring, bound);
    }

    public TypeCode create_sequence_tc(int bound, TypeCode element_type) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_sequence, bound,
                element_type);
    }

    /**
     * Builds a sequence TypeCode whose element refers to an enclosing type offset levels up, in
     * the CORBA recursive-sequence form.
     */
    public TypeCode create_recursive_sequence_tc(int bound, int offset) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_sequence, bound, offset);
    }

    public TypeCode create_array_tc(int length, TypeCode element_type) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_array, length, element_type);
    }

    public TypeCode create_native_tc(String id, String name) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_native, id, name);
    }

    public TypeCode create_abstract_interface_tc(String id, String name) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_abstract_interface, id, name);
    }

    public TypeCode create_fixed_tc(short digits, short scale) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_fixed, digits, scale);
    }

    public TypeCode create_value_tc(String id, String name,
            short type_modifier, TypeCode concrete_base, ValueMember[] members) {
        checkState();
        // A null concrete base is replaced by a tk_null TypeCode, built without a reference to
        // this ORB.
        if (concrete_base == null) {
            concrete_base = new TypeCodeImpl(TCKind._tk_null);
        }

        return new TypeCodeImpl(this, TCKind._tk_value, id, name,
                type_modifier, concrete_base, members);
    }

    /**
     * Only the repository id is given, so the result is a placeholder TypeCode that refers to the
     * type with that id.
     */
    public TypeCode create_recursive_tc(String id) {
        checkState();
        return new TypeCodeImpl(this, id);
    }

    public TypeCode create_value_box_tc(String id, String name,
            TypeCode boxed_type) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_value_box, id, name,
                boxed_type);
    }

    /**
     * Each Any is created bound to this ORB and only after the state check.
     */
    public Any create_any() {
        checkState();
        return new AnyImpl(this);
    }

    /**
     * The first id goes into savedId and savedCode. The second call creates the shared map, moves
     * the saved pair into it and clears the slot. Example: storing A and then B leaves typeCodeMap
     * holding A and B with savedId null. A repeated id replaces the earlier TypeCode.
     */
    public synchronized void setTypeCode(String id, TypeCodeImpl type) {
        if (typeCodeMap == null) { // a single entry is kept without a map
            if (savedId == null) {
                savedId = id;
                savedCode = type;
                return;
            } else {
                typeCodeMap = new java.util.Hashtable(64);
                typeCodeMap.put(savedId, savedCode);
                savedId = null;
                savedCode = null;
            }
        }
        typeCodeMap.put(id, type);
    }

    /**
     * Without a map, only savedId can match. With a map, a miss still checks savedId, so a pair
     * kept in this instance's slot is found after the map appears.
     */
    public TypeCodeImpl getTypeCode(String id) {
        if (typeCodeMap == null) {
            return savedId == null ? null : id.equals(savedId) ? savedCode
                    : null;
        } else { // an entry saved before another ORB made the map stays in savedId/savedCode
            TypeCodeImpl type = (TypeCodeImpl) (typeCodeMap.get(id));
            return type == null && id.equals(savedId) ? savedCode : type;
        }
    }

    public String[] list_initial_services() {
        checkState();
        return initialReferenceClient.list_initial_services();
    }

    public org.omg.CORBA.Object resolve_initial_references(String name)
            throws org.omg.CORBA.ORBPackage.InvalidName {
        checkState();
        return initialReferenceClient
                .resolve_initial_references(name);
    }

    /**
     * Unlike resolve_initial_references, this remote form and list_initial_services_remote skip
     * checkState.
     */
    protected org.omg.CORBA.Object resolve_initial_references_remote(
            String name, String[] urls)
            throws org.omg.CORBA.ORBPackage.InvalidName {
        return initialReferenceClient.resolve_initial_references_remote(name, urls);
    }

    protected String[] list_initial_services_remote(String[] urls) {
        return initialReferenceClient.list_initial_services_remote(urls);
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Blocks the calling thread until shutdownObj is notified or the thread is interrupted. An
        // interrupt makes run return normally instead of raising anything.
        checkState();

        synchronized (shutdownObj) {
            try {
                shutdownObj.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#work_pending()
     */
    public boolean work_pending() {
        throw new org.omg.CORBA.NO_IMPLEMENT("work_pending() not implemented",
                MinorCodes.WORK_PENDING_NOTIMPLEMENTED, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    /* (non-Javadoc)
     * @see org.omg.CORBA.ORB#perform_work()
     */
    public void perform_work() {
        throw new org.omg.CORBA.NO_IMPLEMENT("perform_work() not implemented",
                MinorCodes.PERFORM_WORK_NOTIMPLEMENTED, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    /**
     * Both arguments must be non-null. The return value is the factory previously registered under
     * the id, or null, and registering again replaces the old factory.
     */
    public org.omg.CORBA.portable.ValueFactory register_value_factory(
            String repositoryID, org.omg.CORBA.portable.ValueFactory factory) {
        if (repositoryID == null || factory == null) {
            throw new org.omg.CORBA.BAD_PARAM(
                    ((repositoryID == null) ? "repositoryID"
                            : (repositoryID + ":valueFactory")) + " is null",
                    org.omg.CORBA.OMGVMCID.value | 1,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }

        return (org.omg.CORBA.portable.ValueFactory) valueFactoryCache.put(
                repositoryID, factory);
    }

    /**
     * Throws BAD_PARAM when nothing was registered under the id.
     */
    public void unregister_value_factory(String repositoryID) {
        if (valueFactoryCache.remove(repositoryID) == null) {
            throw new org.omg.CORBA.BAD_PARAM(
                    repositoryID + " not in value factory cache",
                    org.omg.CORBA.OMGVMCID.value | 1,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * A cached factory wins. Otherwise Utility.getFactory is asked with only the repository id,
     * and a MARSHAL from it is reported as BAD_PARAM. The factory found that way is not placed in
     * the cache.
     */
    public org.omg.CORBA.portable.ValueFactory lookup_value_factory(
            String repositoryID) {
        org.omg.CORBA.portable.ValueFactory factory = (org.omg.CORBA.portable.ValueFactory) valueFactoryCache
                .get(repositoryID);
        if (factory != null) {
            return factory;
        }

        // Not in cache, look the factory up.
        try {
            return Utility.getFactory(null, null, null,
                    repositoryID);
        } catch (org.omg.CORBA.MARSHAL ex) {
            ORBRas.orbTrcLogger.exception(4104L,
                    this, "lookup_value_factory:3644", ex);
            throw new org.omg.CORBA.BAD_PARAM(
                    repositoryID + ":" + ex.getMessage(),
                    org.omg.CORBA.OMGVMCID.value | 1,
                    org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    /*---------------------*
     * CodeBase methods *
     *---------------------*/

    protected com.ibm.CORBA.iiop.IOR getServantIOR(PartnerVersion pv) {
        com.ibm.CORBA.iiop.IOR sior = null;

        if (PartnerVersionUtil.useWChar(pv.getPartnerMajor(), pv
                .getPartnerMinor())) {
            if (servantIORNew == null) {
                servantIORNew = createServantIOR(pv);
            }
            sior = servantIORNew;
        } else {
            if (servantIOROld == null) {
                servantIOROld = createServantIOR(pv);
            }
            sior = servantIOROld;
        }

        return sior;
    }

    /**
     * Wraps a new FVDCodeBaseImpl that carries pv's version data in a CodeBase tie and connects
     * it, which gives it a server delegate. It then marshals that delegate's IOR. connect calls
     * checkState, so this fails unless the ORB is ACTIVE or SHUTDOWN.
     */
    private com.ibm.CORBA.iiop.IOR createServantIOR(PartnerVersion pv) {

        // Create the CodeBase implementation for this partner version.

        com.ibm.rmi.io.FVDCodeBaseImpl serverCodeBase = new com.ibm.rmi.io.FVDCodeBaseImpl();

        serverCodeBase.setPartnerVersion(pv.getPartnerMajor(), pv
                .getPartnerMinor());
        serverCodeBase.setPartnerExtended(pv.getPartnerExtended());

        // Create a server tie for the CodeBaseImpl so that it can be
        // marshalled out like any other CORBA object.

        org.omg.CORBA.Object serverCodeBaseObj = new com.ibm.org.omg.SendingContext.CodeBase_Tie(
                serverCodeBase);

        // Initialize a server delegate for it.

        connect(serverCodeBaseObj);

        // Extract the IOR from the tie object. This was placed
        // in the object during the connect() call.

        com.ibm.CORBA.iiop.ClientSubcontract delegate = (com.ibm.CORBA.iiop.ClientSubcontract) ((org.omg.CORBA.portable.ObjectImpl) serverCodeBaseObj)._get_delegate();

        return delegate.marshal();
    }

    /**
     * An InvalidName from the client propagates to the initialize methods, which turn it into
     * INTERNAL.
     */
    protected void register_initial_reference(String id,
            org.omg.CORBA.Object obj) throws org.omg.CORBA.ORBPackage.InvalidName {
        initialReferenceClient.register_initial_reference(id, obj);
    }

    /**
     * The check and the put happen under the map's own lock, so two threads cannot both register
     * the same type; the second one gets BAD_INV_ORDER. A null factory is accepted and stored.
     */
    public void register_policy_factory(int type, PolicyFactory policy_factory) {
        Integer policyType = new Integer(type);

        synchronized (policyFactories) {
            if (policyFactories.containsKey(policyType)) {
                throw new org.omg.CORBA.BAD_INV_ORDER(
                        "A PolicyFactory already exists for PolicyType "
                                + type,
                        MinorCodes.POLICY_FACTORY_EXISTS,
                        org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            }
            policyFactories.put(policyType, policy_factory);
        }
    }

    /**
     * Returns null when no factory is registered for the type, and does not check the state.
     */
    public PolicyFactory get_policy_factory(int type) {
        Integer policyType = new Integer(type);
        return (PolicyFactory) policyFactories.get(policyType);
    }

    /**
     * An unregistered type raises PolicyError with BAD_POLICY. Otherwise the registered factory
     * builds the policy from val, and anything it throws passes through.
     */
    public org.omg.CORBA.Policy create_policy(int type, org.omg.CORBA.Any val)
            throws org.omg.CORBA.PolicyError {
        checkState();

        Integer policyType = new Integer(type);

        if (!policyFactories.containsKey(policyType)) {
            String msg = "A PolicyFactory does not exist for PolicyType "
                    + type;
            throw new org.omg.CORBA.PolicyError(msg,
                    org.omg.CORBA.BAD_POLICY.value);
        }

        return ((PolicyFactory) policyFactories.get(policyType))
                .create_policy(type, val);
    }

    /**
     * Created on first use and passed to the subcontract registry at that time, so the subcontract
     * registry learns of it once.
     */
    INSRegistry getINSRegistry() {
        if (insRegistry == null) {
            insRegistry = new INSRegistry((com.ibm.rmi.iiop.ORB) this);
            ((com.ibm.rmi.SubcontractRegistry) getSubcontractRegistry())
                    .setINSRegistry(insRegistry);
        }
        return insRegistry;
    }

    public PMIPlugin getPMIServer() {
        if (pmiServer == null && pluginRegistry != null) {
            pmiServer = (PMIPlugin) pluginRegistry
                    .getPlugin("com.ibm.CORBA.iiop.PMIPlugin");
        }
        return pmiServer;
    }

    public LSDPlugin getLSDPlugin() {
        if (lsdPlugin == null && pluginRegistry != null) {
            lsdPlugin = (LSDPlugin) pluginRegistry
                    .getPlugin("com.ibm.CORBA.iiop.LSDPlugin");
        }
        return lsdPlugin;
    }

    /**
     * Returns null instead of throwing while the registry does not exist yet. The two getPlugins
     * forms below do the same.
     */
    public com.ibm.CORBA.iiop.Plugin getPlugin(String id) {
        checkState();
        if (pluginRegistry == null) {
            return null;
        }
        return pluginRegistry.getPlugin(id);
    }

    public com.ibm.CORBA.iiop.Plugin[] getPlugins(String id) {
        checkState();
        if (pluginRegistry == null) {
            return null;
        }
        return pluginRegistry.getPlugins(id);
    }

    public com.ibm.CORBA.iiop.Plugin[] getPlugins() {
        checkState();
        if (pluginRegistry == null) {
            return null;
        }
        return pluginRegistry.getPlugins();
    }

    /*----------------------------------------------------
     * Threadlocal functions to support Local CopyObjects
     *----------------------------------------------------
     */

    public void setProxyInvoke(ServantObject servantObj) {
        // Binds the ServantObject to the current thread only. It stays bound until
        // clearProxyInvoke or another set on the same thread.
        proxyInvoke.set(servantObj);
    }

    public com.ibm.CORBA.iiop.ServantObject getProxyInvoke() {
        return (com.ibm.CORBA.iiop.ServantObject) proxyInvoke.get();
    }

    public void clearProxyInvoke() {
        proxyInvoke.set(null);
    }

    /**
     * false when no ServantObject is bound to this thread; otherwise its typeMismatch flag.
     */
    public boolean getCopyObjectProxyFlag() {
        boolean getFlag = false;
        com.ibm.CORBA.iiop.ServantObject servantObj = (com.ibm.CORBA.iiop.ServantObject) proxyInvoke
                .get();
        if (servantObj != null) {
            getFlag = servantObj.typeMismatch;
        }
        return getFlag;
    }

    // ORB state related info
    public int getState() {
        return orbState;
    }

    /**
     * No transition checks are made, so any state can follow any other.
     */
    protected void setState(int orbState) {
        this.orbState = orbState;
    }

    /**
     * NOTREADY and INACTIVE give BAD_INV_ORDER, and DESTROYED gives OBJECT_NOT_EXIST. ACTIVE,
     * SHUTDOWN and any other value return normally.
     */
    protected void checkState() {
        switch (getState()) {
            case ORB.NOTREADY:
                throw new org.omg.CORBA.BAD_INV_ORDER(
                        "ORB has not been initialized", MinorCodes.ORB_NOTREADY,
                        org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            case ORB.INACTIVE:
                throw new org.omg.CORBA.BAD_INV_ORDER(
                        "ORB has been shut down", MinorCodes.ORB_SHUTDOWN,
                        org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            case ORB.DESTROYED:
                throw new org.omg.CORBA.OBJECT_NOT_EXIST(
                        "ORB has been destroyed", MinorCodes.ORB_DESTROYED,
                        org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    public SubcontractRegistry getSubcontractRegistry() {
        return subcontractRegistry;
    }

    /**
     * Subclasses supply these factories. getPartnerServiceCtx and getStreamFormatVersionCtx call
     * newOutputStream, and create_output_stream returns its result after the state check.
     */
    protected abstract ClientGIOP getClientGIOP();

    protected abstract com.ibm.CORBA.iiop.CDRInputStream newInputStream(
            byte[] buf, int size);

    protected abstract com.ibm.CORBA.iiop.CDRInputStream newInputStream(
            byte[] buf, int size, int numBufs, int cbCtx);

    protected abstract com.ibm.CORBA.iiop.CDRInputStream newInputStream(
            byte[] buf, int size, boolean storesValue);

    protected abstract CDRInputStream newInputStream(byte[] buf, int start,
            boolean storesValue, int stringsLimit, int stringsJVMIncompatible);

    protected abstract com.ibm.CORBA.iiop.CDROutputStream newOutputStream();

    protected abstract com.ibm.CORBA.iiop.CDROutputStream newOutputStream(
            int size, int version);

    /**
     * Throws t unchanged, checked or not, by casting it to the type parameter T, which the
     * compiler erases. The declared RuntimeException result lets callers write throw rethrow(t) so
     * the compiler sees that the path ends. The method never returns.
     */
    private static <T extends Throwable>  RuntimeException rethrow(
            Throwable t) throws T {
        throw (T) t;
    }
}
