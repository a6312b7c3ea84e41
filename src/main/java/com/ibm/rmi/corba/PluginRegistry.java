package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.Plugin;
import com.ibm.CORBA.iiop.ThreadPool;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.CORBA.transport.ReaderPool;
import com.ibm.CORBA.transport.ReaderPoolImpl;
import com.ibm.CORBA.transport.TCPTransport;
import com.ibm.CORBA.transport.Transport;
import com.ibm.rmi.iiop.ThreadPoolImpl;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.rmi.CORBA.Util;

/**
 * The ORB's plugins (the classes named by com.ibm.CORBA.ORBPluginClass.<class>) and the elements
 * the ORB takes from them: the thread pool (group one), the reader pool (group two) and the
 * transport (group three). The first named plugin that implements an element's interface
 * replaces its default. Each plugin's init(orb) runs once, prerequisites first.
 */
public class PluginRegistry {

    private final ORB orb;

    /** Named plugins created but not yet initialised, in the order they were named. */
    private Vector waiting;

    private final Vector plugins = new Vector();

    private final Hashtable elements = new Hashtable();

    public PluginRegistry(ORB orb) {
        this.orb = orb;
    }

    public void loadPrereqPluginsGroupOne(List names) {
        // The default is made even when a named plugin replaces it. add casts to Plugin, so every
        // default must be a Plugin too.
        Object pool = take(names, ThreadPool.class, new ThreadPoolImpl());
        // Only a ThreadPoolImpl gets the ORB's pool settings, and it gets them before its init
        // runs in add.
        if (pool instanceof ThreadPoolImpl) {
            ThreadPoolImpl tp = (ThreadPoolImpl) pool;
            tp.setMinPoolSize(orb.getThreadPoolMinSize());
            tp.setMaxPoolSize(orb.getThreadPoolMaxSize());
            tp.setInactivityTimeout(orb.getThreadPoolTimeOut());
            tp.setGrowable(orb.getThreadPoolIsGrowable());
        }
        add("com.ibm.CORBA.iiop.ThreadPool", pool);
    }

    public void loadPrereqPluginsGroupTwo(List names) {
        add("com.ibm.CORBA.transport.ReaderPool",
                take(names, ReaderPool.class, new ReaderPoolImpl()));
    }

    public void loadPrereqPluginsGroupThree(List names) {
        add("com.ibm.CORBA.transport.Transport",
                take(names, Transport.class, new TCPTransport()));
    }

    public void loadPlugins(List names) {
        Vector named = waiting(names);
        // Taking from the head initialises plugins in the order they were named. Plugins taken by
        // a group are no longer waiting, so none is initialised twice.
        while (!named.isEmpty()) {
            add(null, named.remove(0));
        }
    }

    public Object getElement(String name) {
        return elements.get(name);
    }

    public Plugin getPlugin(String id) {
        Plugin[] found = getPlugins(id);
        return found.length == 0 ? null : found[0];
    }

    /**
     * The plugins whose class is or implements the class named id, in the order they were
     * initialised.
     */
    public Plugin[] getPlugins(String id) {
        Vector found = new Vector();
        try {
            // An id whose class cannot be loaded gives an empty array, after a trace.
            Class type = Util.loadClass(id, null, null);
            for (int i = 0; i < plugins.size(); i++) {
                if (type.isInstance(plugins.get(i))) {
                    found.add(plugins.get(i));
                }
            }
        } catch (ClassNotFoundException e) {
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(8208L, this, "getPlugins", "No class " + id);
            }
        }
        return (Plugin[]) found.toArray(new Plugin[found.size()]);
    }

    public Plugin[] getPlugins() {
        return (Plugin[]) plugins.toArray(new Plugin[plugins.size()]);
    }

    /** Removes and returns the first waiting plugin of the type, else returns dflt. */
    private Object take(List names, Class type, Object dflt) {
        Vector named = waiting(names);
        for (int i = 0; i < named.size(); i++) {
            if (type.isInstance(named.get(i))) {
                // Removed so that loadPlugins does not initialise it a second time.
                return named.remove(i);
            }
        }
        return dflt;
    }

    /**
     * The first call creates the named plugins; a class that cannot be loaded or created, or is no
     * Plugin, is traced and left out.
     */
    private Vector waiting(List names) {
        // Plugins are created on the first call only; names given to later calls are ignored.
        if (waiting == null) {
            waiting = new Vector();
            for (int i = 0; i < names.size(); i++) {
                try {
                    waiting.add((Plugin) Util.loadClass((String) names.get(i), null, null)
                            .newInstance());
                } catch (Exception e) {
                    ORBRas.orbTrcLogger.exception(4104L, this, "waiting:" + names.get(i), e);
                }
            }
        }
        return waiting;
    }

    private void add(String element, Object plugin) {
        ((Plugin) plugin).init((com.ibm.CORBA.iiop.ORB) orb);
        plugins.add(plugin);
        if (element != null) {
            elements.put(element, plugin);
        }
    }
}
