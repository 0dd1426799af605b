/*
 * Stand-in for the maker's util library: a log whose levels are set through Config Admin. It
 * registers itself as a ManagedService under its pid; each update turns on the levels whose names
 * (from the mapping of level numbers to names) hold true. Info and debug messages are printed when
 * their level is on, errors always. A ManagedService given to the constructor gets the updates too.
 */
package com.zalnoren.util.ref;

import com.zalnoren.util.hash.HashIntObjNS;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedService;

/**
 * Managed log
 */
public class ManagedLog implements ManagedService {

    /** level numbers to names */
    private final HashIntObjNS mapping;
    /** level numbers to Boolean.TRUE when on */
    private final HashIntObjNS levels = new HashIntObjNS(8);
    /** also updated, may be null */
    private final ManagedService delegate;
    /** registration as ManagedService */
    private ServiceRegistration registration;

    /**
     * Constructor
     * @param bc bundle context
     * @param mapping level numbers to the names used in the configuration
     * @param pid configuration pid
     * @param delegate also updated, may be null
     */
    public ManagedLog(BundleContext bc, HashIntObjNS mapping, String pid, ManagedService delegate) {
        this.mapping = mapping;
        this.delegate = delegate;
        Hashtable props = new Hashtable();
        props.put("service.pid", pid);
        registration = bc.registerService(ManagedService.class.getName(), this, props);
    }

    /**
     * Sets the levels from the configuration; null turns all off
     * @param props configuration
     */
    public synchronized void updated(Dictionary props) throws ConfigurationException {
        levels.removeAll();
        setLevel(0, props);
        for (int i = 0; i < mapping.keys.length; i++) {
            if (mapping.keys[i] != 0)
                setLevel(mapping.keys[i], props);
        }
        if (delegate != null)
            delegate.updated(props);
    }

    /** Turns the level on when its name holds true */
    private void setLevel(int level, Dictionary props) {
        Object name = mapping.get(level);
        if (props != null && name != null && Boolean.valueOf(String.valueOf(props.get(name))).booleanValue())
            levels.put(level, Boolean.TRUE);
    }

    /**
     * Returns whether the level is on
     * @param level level number
     * @return boolean
     */
    public synchronized boolean getLevel(int level) {
        return levels.get(level) != null;
    }

    /** Prints an info message when its level is on */
    public void logInfo(String header, int level, String msg) {
        if (getLevel(level))
            Log.print("[Info/" + mapping.get(level) + "] ", header + ": " + msg, null);
    }

    /** Prints a debug message when its level is on */
    public void logDebug(String header, int level, String msg, Throwable t) {
        if (getLevel(level))
            Log.print("[Debug/" + mapping.get(level) + "] ", header + ": " + msg, t);
    }

    /** Prints an error message */
    public void logError(String header, int level, String msg, Throwable t) {
        Log.print("[Error/" + mapping.get(level) + "] ", header + ": " + msg, t);
    }

    /** Unregisters the ManagedService */
    public void close() {
        if (registration != null) {
            registration.unregister();
            registration = null;
        }
    }
}
