/*
 * Lets a CORBA stub call a servant exported in the same ORB directly instead of over the wire, and
 * falls back to the inherited remote path whenever no live local servant is found.
 * servant_preinvoke and servant_postinvoke bracket each local call. The first raises a request
 * count on the current servant, runs portable interceptors and the server delegate's preinvoke
 * hook, and may substitute a dynamic proxy; the second undoes these steps. The
 * localServant/disconnected pair is guarded by this object's monitor, and unexport detaches the
 * tie only once the request count drops to zero. When a proxy is used, invoke reflects each call
 * onto the real servant, copying arguments, results and exceptions between class loaders if the
 * types differ.
 */
package com.ibm.CORBA.iiop;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.corba.GetInterface;
import com.ibm.rmi.corba.IsA;
import com.ibm.rmi.corba.NonExistent;
import com.ibm.rmi.corba.ServantObjectImpl;
import com.ibm.rmi.corba.SpecialMethod;
import com.ibm.rmi.pi.InterceptorManager;
import com.ibm.rmi.pi.LocalRequest;
import com.ibm.rmi.util.IdentityHashtable;
import com.ibm.rmi.util.MinorCodes;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.rmi.CORBA.Tie;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.Streamable;
import org.omg.PortableInterceptor.ForwardRequest;

/**
 * Client delegate that can dispatch requests to a servant living in
 * the same process, wrapping the servant in a dynamic proxy when its
 * type or code source requires it.
 */
public class ClientDelegate
    extends com.ibm.rmi.corba.ClientDelegate
    implements InvocationHandler
{
    /**
     * Current tie/servant pair together with its request counter; null once unexported or when the
     * registry has no servant for the key, which makes is_local answer false.
     */
    private ServantObjectImpl localServant;
    /**
     * Server delegate whose doPreinvoke and doPostinvoke hooks wrap each local call; setServant
     * records it only when the subcontract it is given is a ServerDelegate.
     */
    private ServerDelegate serverDelegate;
    /**
     * Set by unexport and cleared by setServant; while it is true, is_local asks the registry
     * again on each call and marshal returns null.
     */
    private boolean disconnected;
    
    /**
     * Registry that lookupServant consults to find the servant currently exported under this
     * object's key.
     */
    private SubcontractRegistry registry;
    /**
     * IOR of a client callback object; getCallbackIOR reuses its type id and object key.
     */
    private IOR headlessIOR = null;
    private boolean clientCallback = false;
    // This cache maps stubs (using an identity hashtable, because its stubs that we're using as
    // references) to proxies; this is so that mappings from stubs to proxies can be
    // returned keyed off of references to stubs
    private IdentityHashtable proxyCache = new IdentityHashtable(5);

    /**
     * The registry must be set before is_local runs on a disconnected delegate, because
     * lookupServant reads it; for a headless IOR, the inherited IOR state is left unmarshalled.
     */
    @SuppressWarnings("unchecked")
    public void setOrb(com.ibm.rmi.corba.ORB orb, com.ibm.rmi.IOR ior)
    {
        // A headless IOR marks a client callback object.
        clientCallback = ior.isHeadless();
        if (clientCallback)
            setHeadlessIOR(ior);
        else
            unmarshal(ior);
        setOrb(orb);

        registry = orb.getSubcontractRegistry();
    }

    /**
     * setOrb has to run first because setServant builds its ServantObjectImpl from the orb field;
     * the delegate then starts out local without a registry lookup.
     */
    @SuppressWarnings("unchecked")
    public void setOrb(com.ibm.rmi.corba.ORB orb, com.ibm.rmi.IOR ior, Object tie, ServerSubcontract sub)
    {
        setOrb(orb, ior);
        setServant(tie, sub);
    }

    /**
     * Marks the delegate disconnected and drops its servant. If calls are still in flight, the tie
     * keeps its delegate for now; decrementRequestCounter clears it when the last of those calls
     * returns, because the old servant no longer matches localServant by then.
     */
    @SuppressWarnings("unchecked")
    public final synchronized void unexport () {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L,
                                this, "unexport:192");

        // Only disconnect the tie if no requests are currently being processed.
        // Otherwise, wait until the last request completes and decrements the
        // count to zero.

        if (localServant.requestCount() == 0)
            ((ObjectImpl) localServant.tie)._set_delegate(null);

        disconnected = true;
        localServant = null;

        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L,
                               this, "unexport:207");
    }

    /**
     * Used to determine if this delegate is associated with a client's
     * callback object.
     */
    @SuppressWarnings("unchecked")
    public boolean isClientCallback()
    {
        return clientCallback;
    }

    /**
     * Returns null once unexported; setHeadlessIOR relies on this as its test for whether an IOR
     * is currently held.
     */
    public final synchronized IOR marshal () {
        if (disconnected)
            return null;
        return super.marshal();
    }

    /**
     * Builds an IOR for the object key of the headless IOR at the given
     * host and port, or returns null if no headless IOR is set.
     */
    @SuppressWarnings("unchecked")
    public IOR getCallbackIOR(String host, int port) {
        // The result names the same type and object key as the headless IOR but is addressed at
        // the given host and port, so one callback object can be advertised on any endpoint.
        if (headlessIOR == null)
            return null;
        return new com.ibm.rmi.IOR(orb, headlessIOR.getTypeId(),
                                   host, port,
                                   headlessIOR.getProfile().getObjectKeyObject());
    }


    /**
     * Stores the headless IOR, clearing any IOR previously set on this delegate.
     */
    @SuppressWarnings("unchecked")
    public void setHeadlessIOR(IOR headlessIOR)
    {
        // unmarshal(null) clears any IOR held before the headless one is stored.
        if (marshal() != null)
            unmarshal(null);
        this.headlessIOR = headlessIOR;
    }

    /**
     * Local objects are asked through the get_interface special method on the tie, bracketed by
     * servant_preinvoke and servant_postinvoke; remote objects use the inherited implementation.
     * Any throwable, checked ones included, is rethrown unchanged through rawThrow.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final org.omg.CORBA.Object get_interface_def (org.omg.CORBA.Object self) {
        try {
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.entry(4100L,
                                    this, "get_interface_def:284", self == null? null: self.getClass());
            if (is_local(self)) {
                ServantObject servantObj = (ServantObject) servant_preinvoke(self, "_interface", Object.class);
                if (servantObj == null) {
                    if (ORBRas.isTrcLogging)
                        ORBRas.orbTrcLogger.exit(4100L,
                                           this, "get_interface_def:297");
                    // Preinvoke declined the local call, for example because the counter refused a
                    // servant that is gone or an interceptor forwarded. Calling again re-runs
                    // is_local, which may now pick the remote branch.
                    return get_interface_def (self);
                }
                try {
                    // 1 selects the get_interface special method
                    SpecialMethod m = SpecialMethod.getSpecialMethod(1);
                    if (ORBRas.isTrcLogging)
                        ORBRas.orbTrcLogger.exit(4100L,
                                           this, "get_interface_def:308");
                    return ((GetInterface)m).execute(servantObj.tie);
                }
                finally {
                    // Always releases the request count and runs the response interceptors, even
                    // when execute throws.
                    servant_postinvoke (self, servantObj);
                }

            } else {
                return super.get_interface_def (self);
            }

        } catch (Throwable t) {
            // rawThrow always throws, so this return is never reached; it exists only to satisfy
            // the compiler.
            rawThrow(t);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean is_a (org.omg.CORBA.Object self, String dest) {
        try {
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.entry(4100L,
                                    this, "is_a:338", dest, self == null? null: self.getClass());
            // A positive answer from is_a_byRepid short-circuits both the local and the remote
            // check.
            if (is_a_byRepid(self, dest)) {
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.exit(4100L,
                                       this, "is_a:348", "true");
                return true;
            }
            if (is_local(self)) {
                ServantObject servantObj = (ServantObject) servant_preinvoke(self, "_is_a", Object.class);
                if (servantObj == null) {
                    // Preinvoke declined the local call, so the whole check is repeated and
                    // is_local is evaluated again.
                    boolean isa = is_a (self, dest);
                    if (ORBRas.isTrcLogging)
                        ORBRas.orbTrcLogger.exit(4100L,
                                           this, "is_a:362", String.valueOf(isa));
                    return isa;
                }
                try {
                    // 0 selects the is_a special method
                    boolean isA = ((IsA)SpecialMethod.
                                    getSpecialMethod(0)).
                        execute(servantObj.tie, dest);
                    if (ORBRas.isTrcLogging)
                        ORBRas.orbTrcLogger.exit(4100L,
                                           this, "is_a:372", String.valueOf(isA));
                    return isA;
                }
                finally {
                    servant_postinvoke (self, servantObj);
                }
            } else {
                // Remote objects are checked through is_a_byServer.
                boolean isa = is_a_byServer(self, dest);
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.exit(4100L,
                                       this, "is_a:386", String.valueOf(isa));
                return isa;
            }
        } catch (Throwable t) {
            rawThrow(t);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean non_existent (org.omg.CORBA.Object self) {
        try {
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.entry(4100L,
                                    this, "non_existent:406", self == null? null: self.getClass());
            if (is_local(self)) {
                ServantObject servantObj = null;
                try {
                    servantObj = (ServantObject) servant_preinvoke(self, "_non_existent", Object.class);
                    if (servantObj == null) {
                        boolean nonexist = non_existent (self);
                        if (ORBRas.isTrcLogging)
                            ORBRas.orbTrcLogger.exit(4100L,
                                               this, "non_existent:423", String.valueOf(nonexist));
                        return nonexist;
                    }
                    try {
                        // 2 selects the non_existent special method
                        boolean nonexist = ((NonExistent)SpecialMethod.
                                                getSpecialMethod(2)).
                            execute(servantObj.tie);
                        if (ORBRas.isTrcLogging)
                            ORBRas.orbTrcLogger.exit(4100L,
                                               this, "non_existent:436", String.valueOf(nonexist));
                        return nonexist;
                    }
                    finally {
                        servant_postinvoke (self, servantObj);
                    }
                } catch (SystemException sysex) {
                    // OBJECT_NOT_EXIST or OBJ_ADAPTER, whether raised by preinvoke or by the
                    // special method, means the object is not there, so true is returned instead
                    // of the exception.
                    if (sysex instanceof OBJECT_NOT_EXIST) {
                        if (ORBRas.isTrcLogging)
                            ORBRas.orbTrcLogger.trace(8208L,
                                                this, "non_existent:451", sysex.toString());
                        return true;
                    }
                    if (sysex instanceof OBJ_ADAPTER) {
                        if (ORBRas.isTrcLogging)
                            ORBRas.orbTrcLogger.trace(8208L,
                                                this, "non_existent:461", sysex.toString());
                        return true;
                    }
                    
                    // Other system exceptions are logged unconditionally, unlike the trace calls,
                    // and then rethrown.
                    ORBRas.orbTrcLogger.exception(4104L,
                                        this, "non_existent:471", sysex);
                    throw sysex;
                } // catch system exceptions
            } else {
                return super.non_existent (self);
            }
        } catch (Throwable t) {
            rawThrow(t);
            return false;
        }
    }

    /**
     * Synchronized with unexport and the other counter methods, so the servant pair is not read
     * halfway through a change. A disconnected delegate re-queries the registry on every call, so
     * an object re-exported under the same key becomes local again; if the registry has no
     * subcontract, disconnected stays true and the answer is false.
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized boolean is_local (org.omg.CORBA.Object self)
    {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L,
                                this, "is_local:504", self == null? null: self.getClass());
        if (disconnected)
            lookupServant(ior);  // update from server subcontract

        boolean isLocal = ((localServant != null) &&
                        !disconnected);
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L,
                               this, "is_local:514", String.valueOf(isLocal));
        return isLocal;
    }

    /**
     * Returns -1 when there is no live servant; getServantObject treats any negative value as a
     * signal to run remotely.
     */
    @SuppressWarnings("unchecked")
    public final synchronized int incrementRequestCounter ()
    {
        if (disconnected || (localServant == null)) {
            return -1;
        } else {
            return localServant.incrementRequestCounter();
        }
    }

    /**
     * Second half of unexport. When the last in-flight call on a servant finishes and that servant
     * has been replaced or the delegate disconnected, its tie is detached from this delegate. A
     * servant that is still current keeps its tie even when its count reaches zero.
     */
    @SuppressWarnings("unchecked")
    public final synchronized void decrementRequestCounter (ServantObjectImpl servant)
    {
        if (servant.decrementRequestCounter() == 0)
            if (servantDisconnected (servant))
                if (servant.tie != null)
                    ((ObjectImpl) servant.tie)._set_delegate(null);
    }

    /**
     * The comparison is by identity, and setServant builds a new ServantObjectImpl each time, so a
     * replaced servant counts as disconnected even if it wraps the same tie.
     */
    private boolean servantDisconnected (ServantObjectImpl servant)
    {
        // Returns true if the servant (tie/servant pair) is not current.

        return servant != localServant || disconnected;
    }

    /**
     * Reads the object key from the given IOR's profile. is_local passes the delegate's own IOR,
     * and servant_postinvoke passes a forwarded one.
     */
    @SuppressWarnings("unchecked")
    private void lookupServant (IOR ior)
    {
        ObjectKey key =  ((com.ibm.rmi.Profile) ior.getProfile()).getObjectKeyObject();

        // Retrieve the current subcontract and servant information from the
        // server registry.  Note that these may have changed since the time
        // of last call!

        ServerSubcontract sub = registry.getServerSubcontract(key);

        // setServant with a null servant also clears localServant and serverDelegate, so is_local
        // then answers false.
        if (sub != null) {
            setServant(sub.getServant(key), sub);
        } else { // not an object of this ORB: is_local turns false and calls go remote
            localServant = null;
        }
    }

    /**
     * Order matters here. The request count is raised before any interceptor runs, the first
     * interceptor pass runs before the server delegate's preinvoke hook, and the second pass runs
     * only after the servant or its proxy is settled. A null return tells the stub to take the
     * remote path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public org.omg.CORBA.portable.ServantObject servant_preinvoke (
                        org.omg.CORBA.Object self,
                        String operation,
                        Class expectedType)
    {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L,
                                this, "servant_preinvoke:610", operation, expectedType);

        // runLocal is a subclass hook; in this class it always allows the local path.
        if (!runLocal(self, operation))
        {
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.exit(4100L,
                                   this, "servant_preinvoke:620");
            return null;
        }

        // Null here means there is no live servant, and no count was taken.
        ServantObject servantObj = getServantObject();
        if (servantObj == null)
        {
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.exit(4100L,
                                   this, "servant_preinvoke:634");
            return null;
        }

        // if we will run interceptors, create the request.
        LocalRequest request = null;
        InterceptorManager pim = orb.getInterceptorManager();
        // A LocalRequest is built only when local client or server interceptors exist; otherwise
        // no interceptor pass runs for this call.
        if (pim.haveLocalClientInterceptors() ||
            pim.haveLocalServerInterceptors())
        {
            request =
                new LocalRequest((ORB)orb, locatedIOR, operation, this, self);
            servantObj.localRequest = request;
        }

        try
        {
            if (request != null)
                request.runRequestInterceptors1();

            // now safe to return servant
            Object servant = getLocalServant(servantObj, operation);
            // byProxy is reset here because this result object carries the flag on to
            // servant_postinvoke and invoke.
            servantObj.servant = servant;
            servantObj.byProxy = false;

            Class servantType = servant.getClass();
            // Example: with a security manager installed, a servant that already has the expected
            // type is still wrapped, but typeMismatch is false, so invoke calls it directly under
            // doPrivileged. A servant of another type gets typeMismatch true, and its calls are
            // copied across class loaders.
            if (needProxyServant(servantType, expectedType))
            {
                Object proxyServant = createProxyServant(self);

                boolean typeMismatch = !expectedType.isAssignableFrom(servantType);

                if (proxyServant != null) // we found/created a proxy
                {
                    servantObj.servant = proxyServant;
                    servantObj.typeMismatch = typeMismatch;
                    servantObj.byProxy = true;
                }
                else if (typeMismatch)
                {
                    // Without a proxy, a servant of the wrong type cannot be handed out; a servant
                    // of the matching type is returned unwrapped even when proxy creation failed.
                    throw new BAD_PARAM("Servant is not of the expected type.",
                                                  MinorCodes.BAD_SERVANT_TYPE,
                                                  CompletionStatus.COMPLETED_NO);
                }
            }

            // now we can invoke the starting interceptors
            if (request != null)
                request.runRequestInterceptors2();

            // The ORB's proxy-invoke record is how invoke finds this ServantObject;
            // servant_postinvoke clears it again.
            if (servantObj.byProxy)
                orb.setProxyInvoke(servantObj);

            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.exit(4100L,
                                   this, "servant_preinvoke:702");
            return servantObj;
        }
        // A forward request from an interceptor returns null so that the
        // caller takes the remote path; anything else is rethrown.
        catch (Throwable t)
        {
            // ThreadDeath propagates at once, without releasing the servant or running
            // interceptors.
            if (t instanceof ThreadDeath)
                throw (ThreadDeath) t;
            // On failure the exception is recorded on the request. servant_postinvoke then drops
            // the request count, runs the server delegate's postinvoke if its preinvoke ran, and
            // runs the response interceptors.
            if (request != null)
                request.setException(t);

            // release the servant obtained above
            servant_postinvoke(self, servantObj);

            if (t instanceof ForwardRequest)
            {
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.trace(8208L,
                                        this, "servant_preinvoke:726", t.toString());
                return null;
            }

            ORBRas.orbTrcLogger.trace(4104L,
                                this, "servant_preinvoke:737", t.toString(), t);

            // Checked exceptions other than ForwardRequest become UNKNOWN with COMPLETED_NO,
            // because the servant was never called.
            if (t instanceof RuntimeException)
                throw (RuntimeException) t;
            if (t instanceof Error)
                throw (Error) t;
            throw new UNKNOWN("Unexpected preinvoke exception", 
                            MinorCodes.BAD_THING_HAPPENED_1, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * The servant is released before the response interceptors run. A ForwardRequest from them
     * redirects later calls: locatedIOR takes the forward target, and lookupServant swaps in that
     * object's servant, or clears it if the target is not registered in this ORB.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void servant_postinvoke (org.omg.CORBA.Object self,
                                    org.omg.CORBA.portable.ServantObject se)
    {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L,
                                this, "servant_postinvoke:778", self == null? null: self.getClass());

        ServantObject servantObj = (ServantObject) se;

        // Undoes the setProxyInvoke done in servant_preinvoke for a proxied servant.
        if (servantObj.byProxy)
            orb.clearProxyInvoke();

        returnLocalServant(servantObj);

        if (servantObj.localRequest != null)
        {
            LocalRequest lreq = (LocalRequest) servantObj.localRequest;
            
            try
            {
                lreq.runResponseInterceptors();
            }
            catch (ForwardRequest freq)
            {
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.trace(8208L,
                                       this, "servant_postinvoke:803", freq.toString());
                locatedIOR = orb.objectToIOR(freq.forward);
                lookupServant(locatedIOR);
            }
        }
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L,
                               this, "servant_postinvoke:814");
    }

    /**
     * Builds a fresh ServantObjectImpl every time, so ServantObjectImpls with calls still running
     * no longer match localServant; decrementRequestCounter uses this to tell that they are stale.
     */
    @SuppressWarnings("unchecked")
    public final void setServant (Object tie, ServerSubcontract sub)
    {
        if (tie != null) {
            localServant = new ServantObjectImpl((ORB)orb);
            if (tie instanceof Tie) { // convert from new IDL to RMI-IIOP classes
                // For a Tie, the stub-facing object is thisObject() and calls go to getTarget(); a
                // plain servant serves as both.
                localServant.tie = ((Tie)tie).thisObject();
                localServant.servant = ((Tie)tie).getTarget();

                disconnected = false;
            } else {

                localServant.tie = tie;
                localServant.servant = tie;
                disconnected = false;
            }

            // Only a ServerDelegate supplies the preinvoke and postinvoke hooks that
            // getLocalServant and returnLocalServant call.
            if (sub instanceof ServerDelegate)
            {
                this.serverDelegate = (ServerDelegate) sub;
            }

        }
        else {
            localServant = null;
            serverDelegate = null;
        }

    }

    /**
     * Returns the tie, not the target, or null when there is no live servant.
     */
    @SuppressWarnings("unchecked")
    public synchronized Object getCorbaServant () {
        return (disconnected || (localServant == null))? null:
            localServant.tie;
    }

    /**
     * Returns the field as it is, without the disconnected check that getCorbaServant and
     * getTarget make.
     */
    public final ServantObjectImpl getServant () {
        return localServant;
    }

    /**
     * For a Tie this is the object obtained from getTarget(), not the tie itself.
     */
    public Object getTarget ()
    {
        if(disconnected || (localServant==null))
            return null;
        else
            return localServant.servant;
    }

    /**
     * Example: an expected type Foo and a servant class that is not assignable to Foo gives true;
     * a matching servant gives true only while a security manager is installed.
     */
    @SuppressWarnings("unchecked")
    private boolean needProxyServant(Class servantType, Class expectedType)
    {
        if (!expectedType.isAssignableFrom(servantType))
        {
            return true; // type mismatch, must wrap because we don't know what methods might be invoked
        }
        else
        {   // there is a chance that the servant will need to be wrapped anyway
            // because of differing permissions/code source

            // for were only going to check if there is a security manager to save looking up
            // the code source and permissions
            if (System.getSecurityManager() != null)
                return true;

            return false;
        }
    }
    
    /**
     * Proxies are cached per stub by identity, so repeated calls on one stub reuse a single proxy.
     * The proxy implements the interfaces declared directly by the stub's class, is defined in the
     * stub's class loader, and routes every call to invoke on this delegate. A failed creation is
     * logged, not cached, and reported as null, so the next call tries again.
     */
    private Object createProxyServant (org.omg.CORBA.Object self)
    {
        Object proxyServant = null;
        synchronized(proxyCache) {
            proxyServant = proxyCache.get(self);
            if (proxyServant == null) {
                Class[] ifaces = self.getClass().getInterfaces();

                try {
                    proxyServant = Proxy.newProxyInstance(self.getClass().getClassLoader(), ifaces, this);
                    proxyCache.put(self, proxyServant);
                } catch (Exception ex) {
                    // Should never happen, however if we can't create a proxy we might still be OK at run
                    // time so log an error and carry-on
                    ORBRas.orbTrcLogger.exception(4104L, this, "createProxyServant:938", ex);
                }
            }
        }

        if ((proxyServant != null) && (ORBRas.isTrcLogging))
        {
            ORBRas.orbTrcLogger.trace(4112L, this, "createProxyServant:946",
                    "Using proxy with interfaces", proxyServant.getClass().getInterfaces());
        }

        return proxyServant;
    }
    
    /**
     * Returning false sends the operation down the remote path before any request count is taken.
     */
    protected boolean runLocal(org.omg.CORBA.Object self, String operation)
    {
        return true;
    }
    /**
     * Counts the call on the current servant and returns a new ServantObjectImpl built from it.
     * That object's baseServantObject must be the servant that was counted, because
     * returnLocalServant decrements that one.
     */
    protected synchronized ServantObject getServantObject()
    {
        // See if the request should be run locally.
        if (incrementRequestCounter() < 0)         return null;

        return new ServantObjectImpl ((ORB)orb, localServant);
    }

    /**
     * When a server delegate is present, its preinvoke hook runs for the operation and its cookie
     * is saved; the preinvoked flag tells returnLocalServant to pair it with doPostinvoke.
     */
    protected Object getLocalServant(ServantObject servantObj, String operation)
    {
        if (serverDelegate != null)
        {
            ((ServantObjectImpl)servantObj).preinvoked = true;
            ((ServantObjectImpl)servantObj).cookie = serverDelegate.doPreinvoke(servantObj.tie, operation);
        }
         return servantObj.servant;
    }

    /**
     * Postinvoke uses the serverDelegate field as it is at this moment, together with the cookie
     * from the matching preinvoke.
     */
    protected void returnLocalServant(ServantObject servantObj)
    {
        decrementRequestCounter (((ServantObjectImpl) servantObj).baseServantObject);

         // Call postinvoke if preinvoke was called
        if (((ServantObjectImpl) servantObj).preinvoked)
        {
            serverDelegate.doPostinvoke(((ServantObjectImpl) servantObj).cookie);
        }

    }
    /**
     * Reached only through a proxy built by createProxyServant. The ServantObject comes from the
     * ORB's proxy-invoke record, which servant_preinvoke sets before returning a proxied servant.
     * The real servant is the one the call counted, its baseServantObject's, even if the delegate
     * has since been unexported; servantObj.servant holds the proxy itself.
     */
    public final Object invoke(final Object proxy, final Method meth, final Object[] args)
        throws Throwable
    {
        // The record is read first; target is the real servant, while servantObj.servant holds the
        // proxy itself.
        ServantObject servantObj = orb.getProxyInvoke();
        final Object target = ((ServantObjectImpl) servantObj).baseServantObject.servant;
        if (ORBRas.isTrcLogging)
             ORBRas.orbTrcLogger.trace(4112L,
                                    this, "invoke:1037", String.valueOf(meth), String.valueOf(servantObj.typeMismatch));

        if (!servantObj.typeMismatch) // then the local servant type matches so just call directly
        {
            final boolean isAccessible = meth.isAccessible();
            if (!isAccessible)
            {
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.trace(4112L,
                                    this, "invoke:1054", meth.getDeclaringClass().getName()+"."+meth.getName()+" is not accessible");
            }

            // setAccessible runs inside doPrivileged because, with a security manager installed,
            // it needs a permission that the calling code may lack.
            try
            {
                return AccessController.doPrivileged(new PrivilegedExceptionAction()
                {
                    public Object run()
                        throws Exception
                    {
                        if (!isAccessible)
                            meth.setAccessible(true); //Accessible means does not do security checks
                        return meth.invoke(target, args);
                    }
                });
            }
            catch (PrivilegedActionException pae)
            {
                // Exceptions thrown by the servant arrive wrapped twice and are unwrapped, so the
                // caller sees the servant's own exception.
                Throwable t = pae.getException();
                if (t instanceof InvocationTargetException)
                    t = ((InvocationTargetException)t).getTargetException();
                throw t;
            }
            finally
            {
                // Re-set after each call because a nested proxied local call made by the servant
                // clears the record in its servant_postinvoke; without this, later calls through
                // the same proxy would find no record.
                orb.setProxyInvoke(servantObj);
            }
        }
        else
        { // types do not match so some conversion needs to take place

            // pcl is the loader on the stub side and scl the servant's; values cross from pcl to
            // scl on the way in and back again on the way out.
            ClassLoader pcl = proxy.getClass().getClassLoader();
            ClassLoader scl = target.getClass().getClassLoader();

            try
            {
                String methodName;
                Class[] methodParams;
                Class methodReturn;
                boolean hasStreamable = false;

                { // use a block so the method def/vars are scoped down

                    // save off any info we need
                    final String name;
                    final Class[] parms;

                    methodName = meth.getName();
                    methodParams = meth.getParameterTypes();
                    methodReturn = meth.getReturnType();
                    name = methodName; 
                    parms = methodParams != null ? new Class[methodParams.length] : null; 

                    // convert the parms to the servant's class loader
                    if (methodParams != null)
                    {
                        for (int i = 0; i < methodParams.length; i++)
                        {
                            // Arrays are tested by their component type. A primitive element type,
                            // or a primitive parameter, is kept as it is; any other type, array or
                            // not, is looked up by name in the servant's loader without being
                            // initialized. For example, String[] resolves through its binary name
                            // in scl, while int and int[] are kept.
                            Class cl = methodParams[i].isArray() ? methodParams[i].getComponentType(): methodParams[i];

                            if(!cl.isPrimitive()) {
                                parms[i] = Class.forName(methodParams[i].getName(), false, scl);
                            
                            } else {
                                parms[i] = methodParams[i];                                
                            }
                            // Any Streamable parameter, or array of them, switches on copy-back,
                            // since holder arguments carry out values to the caller.
                            if (Streamable.class.
                                 isAssignableFrom(cl))
                                hasStreamable = true;
                        }
                    }

                    // The method is found on the servant's own class by name and converted
                    // parameter types; a missing match surfaces as an exception that is copied
                    // back to the caller.
                    final Method fMethod =
                        (Method)AccessController.doPrivileged(new PrivilegedExceptionAction()
                        {
                            public Object run()
                                throws Exception
                            {
                                return target.getClass().getMethod(name, parms);
                            }
                        });

                    // Copy the parameters
                    Object[] copiedState = args;
                    // The caller's array is left untouched here because its Streamable slots are
                    // rewritten after the call.
                    if (hasStreamable)
                    {
                        copiedState = new Object[args.length];
                        System.arraycopy(args, 0, copiedState, 0, args.length);
                    }

                    // Arguments are copied into the servant's loader, guided by the proxy-side
                    // parameter types.
                    final Object[] fArgs =
                        UtilDelegateImpl.copyObjectsByProxy(copiedState, orb, scl, methodParams, null);

                    Object returned = null;
                    try
                    {
                        returned = AccessController.doPrivileged(new PrivilegedExceptionAction()
                        {
                            public Object run()
                                throws Exception
                            {
                                return fMethod.invoke(target, fArgs);
                            }
                        });
                    }
                    finally
                    {
                        // Restored for the same reason as on the direct path.
                        orb.setProxyInvoke(servantObj);
                    }

                    // Example: for a method taking (IntHolder h, String s) and returning long,
                    // srcObjs is [copiedState[0], null, returned]. After the copy back, a non-null
                    // newArr[0] replaces args[0], so the caller sees the holder's out value, and
                    // newArr[2] becomes the result. Without Streamables, only the return value is
                    // copied, using the method's declared return type.
                    if (hasStreamable)
                    {
                        // find the streamables; the last slot carries the return value
                        Object srcObjs[] = new Object[args.length + 1];
                        for (int i = 0; i < args.length; i++)
                        {
                            if (args[i] instanceof Streamable)
                            {
                                srcObjs[i] = copiedState[i];
                            }
                        }
                        
                        srcObjs[args.length] = returned;
                        Object newArr[] =
                            UtilDelegateImpl.copyObjectsByProxy(srcObjs, orb, pcl, methodParams, args);
                        // hand the copied streamables back to the caller
                        for (int i = 0; i < args.length; i++)
                        {
                            if (newArr[i] != null)
                            {
                                args[i] = newArr[i];
                            }
                        }
                        return newArr[args.length];
                    }
                    // copy the return object back using the original method return type
                    return UtilDelegateImpl.copyObjectByProxy(returned, orb, pcl, methodReturn, null);
                } // easy on the garbage

            }
            catch (PrivilegedActionException pae)
            {
                // Exceptions from the servant are unwrapped and, like any other failure here (such
                // as a class not found in the servant's loader), copied into the proxy's loader
                // before being thrown.
                Throwable t = pae.getException();
                if (t instanceof InvocationTargetException)
                    t = ((InvocationTargetException)t).getTargetException();
                throw (Throwable)UtilDelegateImpl.copyObjectByProxy(t, orb, pcl, null, null);
            }
            catch (Throwable t) // copy throwables back as well
            {
                throw (Throwable)UtilDelegateImpl.copyObjectByProxy(t, orb, pcl, null, null);
            }
        }
    }

    /**
     * Throws any Throwable without declaring it. The cast to T is unchecked and erased, and T is
     * inferred as an unchecked type at the call sites, so checked exceptions pass through methods
     * that do not declare them. The RuntimeException return type would allow throw rawThrow(t),
     * though here the result is never used.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rawThrow(Throwable t) throws T {
        throw (T) t;
    }
}
