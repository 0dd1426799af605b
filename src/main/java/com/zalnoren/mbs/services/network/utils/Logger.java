/*
 * Routes network manager log messages through one static ManagedLog shared by every instance, with
 * an optional console echo controlled by DEBUG_ON. Constructing a Logger sets both statics from
 * the bundle context. When no log exists, before construction or after close, info and the log
 * side of debug drop the message, while error prints it to the console. close clears the log so
 * that later calls take these fallbacks.
 */
package com.zalnoren.mbs.services.network.utils;

import com.zalnoren.util.common.PropertyUtils;
import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.ref.ManagedLog;

import org.osgi.framework.BundleContext;
import org.osgi.service.cm.ManagedService;

/**
 * This logger provides the means of logging errors and information related
 * to the network-related network manager. The logging is done over the <code>com.zalnoren.util.ref.ManagedLog</code>
 * 
 *
 */
public class Logger {
	/** whether messages are also printed on the console */
	private static boolean DEBUG_ON = false;
	
	/** header used for all log messages */
	public static final String HEADER = "NetworkManager";

	/** PID of the log */
	public static final String LOG_PID = "mbs.network.debug";
	/** default log level */
	public static final int DEFAULT_LEVEL = 1;
	/** Level related to the network events */
	public static final int EVENT_LEVEL = 2;
	/** level related to commands executed over the OS */
	public static final int OS_LEVEL = 3;
	/** level related to the properties changes */
	public static final int MODIFY_LEVEL = 4;	
	/** level related to the WLAN information **/
	public static final int WLAN_LEVEL = 5;

	/** utilities **/
	private HashIntObjNS mapping;

	/** this class logs */
	private static ManagedLog log = null;

	/**
	 * Constructor
	 * 
	 * @param bc represents the bundle context necessary for obtaining the necessary service(s)
	 */
	public Logger(BundleContext bc) {
		
		// DEBUG_ON is static, so the most recently constructed Logger decides console echo for all
		// callers. It reads the boolean property named by LOG_PID.
		DEBUG_ON = PropertyUtils.getBoolean(bc, LOG_PID);
		
		mapping = new HashIntObjNS(7);
		mapping.put(0, "DEBUG");
		mapping.put(1, "PRINT_ON_CONSOLE");
		mapping.put(DEFAULT_LEVEL, "DEFAULT_LEVEL");
		mapping.put(EVENT_LEVEL, 		"EVENT_LEVEL");
		mapping.put(OS_LEVEL, 		"OS_LEVEL");
		mapping.put(MODIFY_LEVEL, 	  		"MODIFY_LEVEL");
		mapping.put(WLAN_LEVEL, "WLAN_LEVEL");
		// log is static, so a new Logger replaces the log used by every static method.
		log = new ManagedLog(bc, mapping, LOG_PID, (ManagedService)null);
	}

	/**
	 * Checks whether debugging is on for the given level
	 * 
	 * @param level which level is being logged
	 * @return boolean
	 */
	public static boolean isDebugOn(int level) {
		if(log != null) {
			// Returns false whenever no log exists, even if DEBUG_ON is set.
			return DEBUG_ON || log.getLevel(level);
		} else {
			return false;
		}
	}
	
	/**
	 * Defalt logging of a message in a debug mode
	 * 
	 * @param level which level is being logged
	 * @param msg message
	 */
	public static void debug(int level, String msg) {
		debug(level, msg, null);
	}

	/**
	 * Logs an info level message
	 * 
	 * @param level which level is being logged
	 * @param msg message
	 */
	public static void info(int level, String msg) {
        if(log != null) {
		    log.logInfo(HEADER, level, msg);
        }
	}

	/**
	 * Logs a debug level message
	 * 
	 * @param level which level is being logged
	 * @param msg message
	 * @param t throwable
	 */
	public static void debug(int level, String msg, final Throwable t) {
		// Console output depends only on DEBUG_ON, whether or not a log exists.
		if (DEBUG_ON) {
			System.out.println("[Debug] " + HEADER + ": " + msg);
			if (null != t) {
				t.printStackTrace();
			}
		}
		
		if (log != null) {
            log.logDebug(HEADER, level, msg, t);
        }
	}

	/**
	 * Logs an error message
	 * 
	 * @param level which level is being logged
	 * @param msg message
	 */
	public static void error(int level, String msg) {
		error(level, msg, null);
	}

	/**
	 * Logs an error level message
	 * 
	 * @param level which level is being logged
	 * @param msg message
	 * @param t throwable
	 */
	public static void error(int level, String msg, final Throwable t) {
		if (log != null)
			log.logError(HEADER, level, msg, t);

		// Errors are printed to the console when no log exists, so they are not lost before
		// construction or after close.
		if (DEBUG_ON || log == null) {
			System.out.println("[Error] " + HEADER + ": " + msg);
			if (null != t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Closes the underlying log
	 */
	public void close(){
		if(log!=null)
		{
			log.close();
			// Clearing the static field switches all static methods to their no-log behaviour.
			log = null;
		}
		mapping = null;
	}
}
