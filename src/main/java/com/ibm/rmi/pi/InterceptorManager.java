package com.ibm.rmi.pi;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.iiop.IIOPOutputStream;
import com.ibm.rmi.iiop.RequestMessage;
import com.ibm.rmi.iiop.ServerRequestImpl;

import java.util.List;
import java.util.Vector;

import javax.rmi.CORBA.Util;

import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.Interceptor;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * The ORB's portable interceptors: initializers, and the interceptors they register.
 */
public class InterceptorManager {

    final com.ibm.rmi.corba.ORB orb;

    final Vector clientInterceptors = new Vector();

    final Vector serverInterceptors = new Vector();

    final Vector iorInterceptors = new Vector();

    /** Slots allocated by the initializers; PICurrent holds this many per thread. */
    int slotCount;

    CurrentImpl current;

    /** The interceptors, once the initializers ran; none run while the ORB starts. */
    ClientRequestInterceptor[] client = new ClientRequestInterceptor[0];

    ServerRequestInterceptor[] server = new ServerRequestInterceptor[0];

    private int localRequestId;

    public InterceptorManager(com.ibm.rmi.corba.ORB orb) {
        this.orb = orb;
    }

    public boolean haveLocalClientInterceptors() {
        return !orb.noLocalInterceptors() && !clientInterceptors.isEmpty();
    }

    public boolean haveLocalServerInterceptors() {
        return !orb.noLocalInterceptors() && haveServerInterceptors();
    }

    public boolean haveServerInterceptors() {
        return !serverInterceptors.isEmpty();
    }

    /**
     * Creates each named ORBInitializer and runs its pre_init. As the Java mapping says, an
     * initializer that cannot be created is ignored; one whose pre_init throws is traced and
     * left out of post_init. Returns the ORBInitInfo that runPostInit takes.
     */
    public Object runPreInit(List initializers) {
        ORBInitInfoImpl info = new ORBInitInfoImpl(this, (com.ibm.CORBA.iiop.ORB) orb);
        for (int i = 0; i < initializers.size(); i++) {
            try {
                ORBInitializer init = (ORBInitializer) Util.loadClass(
                        (String) initializers.get(i), null, null).newInstance();
                init.pre_init(info);
                info.initializers.add(init);
            } catch (Exception e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "runPreInit:" + initializers.get(i), e);
            }
        }
        return info;
    }

    public void runPostInit(Object preInitResult) {
        ORBInitInfoImpl info = (ORBInitInfoImpl) preInitResult;
        info.postInit = true;
        for (int i = 0; i < info.initializers.size(); i++) {
            try {
                ((ORBInitializer) info.initializers.get(i)).post_init(info);
            } catch (Exception e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "runPostInit", e);
            }
        }
    }

    public void initComplete(CurrentImpl current) {
        this.current = current;
        client = (ClientRequestInterceptor[]) clientInterceptors.toArray(new ClientRequestInterceptor[0]);
        server = (ServerRequestInterceptor[]) serverInterceptors.toArray(new ServerRequestInterceptor[0]);
    }

    /** Interceptor.destroy on every interceptor, when the ORB is destroyed. */
    public void destroy() {
        Vector[] all = { clientInterceptors, serverInterceptors, iorInterceptors };
        for (int i = 0; i < all.length; i++)
            for (int j = 0; j < all[i].size(); j++)
                ((Interceptor) all[i].get(j)).destroy();
    }

    void checkSlot(int id) throws InvalidSlot {
        if (id < 0 || id >= slotCount)
            throw new InvalidSlot("Slot " + id + " of " + slotCount);
    }

    /**
     * Runs send_request for a remote request when there are client interceptors, which may add
     * service contexts to its header: the header is then written again. What send_request
     * raises is kept; the request ends with it unsent (ClientRequestInfoImpl.raised).
     */
    public IIOPOutputStream sendRequest(IIOPOutputStream out, com.ibm.rmi.corba.ClientDelegate delegate,
            org.omg.CORBA.Object target) {
        if (client.length == 0)
            return out;
        ClientRequestInfoImpl info = new ClientRequestInfoImpl(this, (RequestMessage) out.getMessage(), null,
                delegate, target);
        try {
            info.run(RequestInfoImpl.START);
        } catch (ForwardRequest e) {
            info.exception = e;
        } catch (org.omg.CORBA.SystemException e) {
            info.exception = e;
        }
        if (info.added) {
            out.releaseBuffer();
            out = new IIOPOutputStream(out.getConnection(), out.getMessage(), 0);
        }
        out.interceptorInfo = info;
        return out;
    }

    /** The request of a same-ORB call, under an id of this ORB's local requests. */
    synchronized RequestMessage localRequest(com.ibm.CORBA.iiop.IOR ior, String operation) {
        return new RequestMessage(null, ++localRequestId, true, (com.ibm.rmi.IOR) ior, operation, (byte) 2, (short) 0);
    }

    /** The server interceptors' view of the request; local is true for a same-ORB call. */
    public ServerRequestInfoImpl createServerInfo(ServerRequestImpl request, RequestMessage message,
            Object connectionData, boolean local) {
        return new ServerRequestInfoImpl(this, message);
    }

    /** receive_request_service_contexts; what an interceptor raises is thrown. */
    public void iterateReceiveContext(ServerRequestInfoImpl info) throws ForwardRequest {
        info.run(RequestInfoImpl.START);
    }

    /**
     * Lets the IOR interceptors add components to the profile of a reference a POA makes; what
     * one raises is traced and ignored, as the specification says.
     */
    public void establishComponents(com.ibm.rmi.Profile profile) {
        if (iorInterceptors.isEmpty())
            return;
        IORInfoImpl info = new IORInfoImpl(profile);
        for (int i = 0; i < iorInterceptors.size(); i++) {
            try {
                ((IORInterceptor) iorInterceptors.get(i)).establish_components(info);
            } catch (RuntimeException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "establishComponents", e);
            }
        }
    }
}
