/*
 * Stand-in for the maker's util library: a bundle's log, printing to standard output. Debug
 * messages are printed only when the framework property mbs.debug is true; errors always, with
 * the stack trace of the Throwable given.
 */
package com.zalnoren.util.ref;

import com.zalnoren.util.common.PropertyUtils;

import org.osgi.framework.BundleContext;

/**
 * Log
 */
public class Log {

    /** framework property holding the debug flag */
    public static final String DEBUG_PROPERTY = "mbs.debug";

    /** whether debug messages are printed */
    private final boolean debug;

    /**
     * Constructor
     * @param bc bundle context
     */
    public Log(BundleContext bc) {
        debug = PropertyUtils.getBoolean(bc, DEBUG_PROPERTY);
    }

    /**
     * Returns the debug flag
     * @return boolean
     */
    public boolean getDebug() {
        return debug;
    }

    /**
     * Prints a debug message when debugging is on
     * @param msg message
     * @param t throwable, may be null
     */
    public void debug(String msg, Throwable t) {
        if (debug)
            print("[DEBUG] ", msg, t);
    }

    /**
     * Prints an error message
     * @param msg message
     * @param t throwable, may be null
     */
    public void error(String msg, Throwable t) {
        print("[ERROR] ", msg, t);
    }

    /** Closes the log; it holds nothing to release */
    public void close() {
    }

    /** Prints the message and the stack trace */
    static void print(String prefix, String msg, Throwable t) {
        System.out.println(prefix + msg);
        if (t != null)
            t.printStackTrace(System.out);
    }
}
