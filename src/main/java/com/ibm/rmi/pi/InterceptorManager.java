package com.ibm.rmi.pi;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.iiop.RequestMessage;
import com.ibm.rmi.iiop.ServerRequestImpl;

import java.util.List;
import java.util.Vector;

import javax.rmi.CORBA.Util;

import org.omg.PortableInterceptor.ORBInitializer;

/**
 * The ORB's portable interceptors: initializers, and the interceptors they register.
 */
public class InterceptorManager {

    private final com.ibm.rmi.corba.ORB orb;

    final Vector clientInterceptors = new Vector();

    final Vector serverInterceptors = new Vector();

    final Vector iorInterceptors = new Vector();

    /** Slots allocated by the initializers; PICurrent holds this many per thread. */
    int slotCount;

    CurrentImpl current;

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
    }

    public ServerRequestInfoImpl createServerInfo(ServerRequestImpl request, RequestMessage message,
            Object connectionData, boolean local) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void iterateReceiveContext(ServerRequestInfoImpl info) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
