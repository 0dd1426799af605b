/*
 * Forms the base for operating-system specific network providers. Subclasses implement the
 * abstract getters and setters for DNS, host name, MAC, IP, mask, gateway and adapter state, and
 * can use the shared helpers here to run shell commands and to read or write text files. The way a
 * command is launched is picked once per instance from the framework property
 * mbs.network.basicprovider.commands (default 1), and runOSCommand switches on it. Command output
 * is trimmed line by line and filtered by an optional substring. It is returned either joined with
 * newlines or as a Vector of lines.
 */
package com.zalnoren.mbs.services.network.utils;

import com.zalnoren.mbs.services.network.NetworkAdapter;
import com.zalnoren.mbs.services.network.spi.NetworkAdapterProvider;
import com.zalnoren.mbs.services.network.spi.NetworkManagerSPI;
import com.zalnoren.util.common.PropertyUtils;
import com.zalnoren.util.process.MonitoredProcess;
import com.zalnoren.util.process.MonitoredRuntimeService;
import com.zalnoren.util.process.TerminalMonitoredProcess;
import com.zalnoren.util.process.TerminalMonitoredProcessCallback;
import com.zalnoren.util.ref.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Provider low-level operations - for manipulation over the network-related settings.
 * The implementation should be OS specific.
 *
 */
public abstract class BaseNetworkProvider implements NetworkAdapterProvider {

    /** logger */
	private final Log log;
    /** is the debugging is On */
    private final boolean isDebug;
    /** which OSCommand vaariant to use */
    private int commandsVariant;

	/**
	 * Bundle context
	 */
    private BundleContext bc;	

	/**
	 * Constructor
	 * @param bc bundle context
	 */
	public BaseNetworkProvider(final BundleContext bc) {
		this(null, bc);
	}
	
	/**
	 * Constructor
	 * @param log log
	 * @param bc bundle context
	 */
	public BaseNetworkProvider(final Log log, final BundleContext bc) {
		this.log = log;
		this.bc = bc;
		// Integer.parseInt throws NumberFormatException for a non-numeric value, which fails
		// construction. A number outside 1 to 4 is accepted here but makes every runOSCommand call
		// throw.
		this.commandsVariant = Integer.parseInt(PropertyUtils.getProperty(bc, "mbs.network.basicprovider.commands", "1"));

		// Fixed at construction. isDebug being true also guarantees that log is non-null, which
		// the unguarded debug calls below rely on.
		this.isDebug = null != log ? log.getDebug() : false;
		if (isDebug ) {
			this.log.debug("Execute commands in variant " + commandsVariant, null);
		}
	}

	/**
	 * Return the array as String delimited by empty space
	 * 
	 * @param args
	 * 
	 * @return String
	 */
	public static String arrayToString(final String[] args) {
		String str = "";
		// Example: {"ifconfig", "eth0", "up"} gives "ifconfig eth0 up"; an empty array gives an
		// empty string.
		for (int i=0;i<args.length; i++) {
			if (i==0)
				str = args[0];
			else
				str += " " + args[i];
		}		
		return str;
	}

    /**
     * Run the command (just like a "terminal") and returns the result String
     *
     * @param command command
     * @param grepString grep string
     * @return String
     */
    public String runOSCommand(final String command, final String grepString) throws Exception {
		// With returnVector false the result is always the joined String, so the cast holds.
		return (String)runOSCommand(command, grepString, false); 
    }

    /**
     * Run the command (just like a "terminal") and returns the result String
     *
     * @param command command
     * @param grepString grep string
     * @param returnVector whether to return vector
     * @return Object
     */
    public Object runOSCommand(final String command, final String grepString, final boolean returnVector) throws Exception {

    	if (isDebug)
    		log.debug("Run command: " + command, null);

    	// Splits on spaces and collapses runs of them, so "ifconfig  eth0 up" gives three tokens.
    	// An argument that itself contains a space cannot be passed through this overload.
    	StringTokenizer cmdTokenizer = new StringTokenizer(command, " ");
    	final int len = cmdTokenizer.countTokens();
    	String[] cmdTokens = new String[len]; 
        for (int i = 0; i < len; i++) {
    		cmdTokens[i] = cmdTokenizer.nextToken();
    	}
        
    	return runOSCommand(cmdTokens, grepString, returnVector);
    }
    
	/**
	 * Runs the command (just like a "terminal") and returns the result String
	 * 
	 * @param cmdTokens command tokens
	 * @param grepString grep string
	 * 
	 * @return String
	 */
	public String runOSCommand(final String[] cmdTokens, final String grepString) throws Exception {
		// With returnVector false the result is always the joined String, so the cast holds.
		return (String)runOSCommand(cmdTokens, grepString, false); 
	}

	/**
    * Run the command (just like a "terminal") and returns the result String
    *
    * @param cmdTokens command tokens
    * @param grepString grep string
    * @param returnVector whether to return vector
    * @return Object
    */
	public Object runOSCommand(final String[] cmdTokens, final String grepString, final boolean returnVector) throws Exception {
		
		// The joined form is used for log messages and, in variant 3, as the actual command line.
		final String fullCommand = arrayToString(cmdTokens);
		StringBuffer resultString = new StringBuffer(16);
		Vector resultVector = new Vector();
		
        try {
            Process mp = null;
            BufferedReader in = null;
            String line = null;
            int totLines = 0;

            // The callback only logs. Error-stream lines are logged whenever a log exists; output
            // lines and exit values are logged only in debug mode.
            TerminalMonitoredProcessCallback callback = new TerminalMonitoredProcessCallback() {
                public void onErrLine(final String line, TerminalMonitoredProcess p) {
    				if (null != log) {
    					log.error("NativeProcess error: " + fullCommand + " -> " + line, null);
    				}
                }

                public void onOutLine(final String line, TerminalMonitoredProcess p) {
    				if (isDebug) {
    					log.debug("NativeProcess output: " + fullCommand + " -> " + line, null);
    				}
                }

                public void onClose(MonitoredProcess p) {
                    int res = p.exitValue();
    				if (isDebug) {
    					log.debug("NativeProcess: close with exitValue=" + res + ", " + fullCommand, null);
    				}
                }

                public void onCloseHang(MonitoredProcess p) {
                    int res = p.exitValue();
    				if (isDebug) {
    					log.debug("NativeProcess: closeHang with exitValue=" + res + ", " + fullCommand, null);
    				}
                }
            };
            
            if (commandsVariant == 1) {
	            // Variant 1 runs through MonitoredProcess and reads the first output line here, so
	            // the empty-output case can be detected below.
	            mp = new MonitoredProcess(cmdTokens, 1000L, true, callback);
	            in =
	                new BufferedReader(
	                    new InputStreamReader(mp.getInputStream()));
	            line = in.readLine();
            } else if (commandsVariant == 2) {
            	mp = new TerminalMonitoredProcess(cmdTokens, 1000L, true, callback);
            	// Variant 2 waits for the process to end and reads nothing into line. The method
            	// therefore takes the empty-output path below and returns an empty result.
            	mp.waitFor();
    		} else if (commandsVariant == 3) {
    			// Runtime.exec(String) splits the joined command on whitespace again.
    			mp = Runtime.getRuntime().exec(fullCommand);
	            in =
	                new BufferedReader(
	                    new InputStreamReader(mp.getInputStream()));
	            line = in.readLine();
	            // Once output has begun, the error stream is drained on its own thread, so that a
	            // child filling it cannot block the read loop below.
	            if (line != null) {
	                final BufferedReader errIn = new BufferedReader(new InputStreamReader(mp.getErrorStream()));
	                Thread errDrain = new Thread("NativeProcess errors " + cmdTokens[0]) {
	                    public void run() {
	                        try {
	                            for (String errLine = errIn.readLine(); errLine != null; errLine = errIn.readLine())
	                                callback.onErrLine(errLine, null);
	                        } catch (IOException e) {
	                            // the stream closed when the process was destroyed
	                        }
	                    }
	                };
	                errDrain.setDaemon(true);
	                errDrain.start();
	            }
            } else if (commandsVariant == 4) {
    			ServiceReference ref =  bc.getServiceReference(MonitoredRuntimeService.class.getName());
    			MonitoredRuntimeService runtime = (MonitoredRuntimeService) bc.getService(ref);
    			// A missing service object is reported as a RuntimeException, which the catch
    			// below logs and rethrows.
    			if (runtime == null) {    				
        			throw new RuntimeException("No service: " + MonitoredRuntimeService.class.getName());
    			}
    			mp = runtime.exec(cmdTokens, null, null);
    			bc.ungetService(ref);
	            in =
	                new BufferedReader(
	                    new InputStreamReader(mp.getInputStream()));
	            line = in.readLine();
    		}
				
			// Without a first output line, the error stream is drained and logged instead. A null
			// process here means no branch matched, that is, a variant outside 1 to 4.
			if (line == null) {
				if (mp == null) {
					throw new RuntimeException("Not created process for command " + fullCommand);
				}
 				BufferedReader err = new BufferedReader(new InputStreamReader(mp.getErrorStream()));				
				String errText = "", errline = err.readLine();
				while (errline != null) {
					errText += errline + "\n";
    				errline = err.readLine();					
				}
				if (errText.length() > 0 && null != log) {
					// The new RuntimeException is passed only to give the log entry a stack trace;
					// it is not thrown.
					log.error("Error in command '" + fullCommand + "': \n" + errText, new RuntimeException());
				}
			}

            while (line != null) {
            	line = line.trim();
            	if (grepString == null || line.indexOf(grepString) != -1) {
	            	// A newline goes only between kept lines, so the String has no trailing
	            	// newline, and an empty result means no line matched.
	            	if (totLines >= 1)
	            		resultString.append("\n");
	                resultString.append(line);
	            	if (returnVector) {
	                	resultVector.addElement(line);
	            	}
	                ++totLines;
            	}
                line = in.readLine();
            }

            if (resultString.length() > 0 && isDebug)
            	log.debug("Command output [" + totLines + "] lines: " + resultString, null);

			// Cleanup
            if (mp != null) {
            	// The process is destroyed only after all of its output has been read.
            	mp.destroy();
            }
		} catch (Exception e) {
			if (null != log) {
				log.error("Exception while executing OS command: '" + arrayToString(cmdTokens) + "', reason: " + e, e);
			}
			// The original exception is rethrown after logging, so callers still see the failure.
			throw e;
		}
		
		// The caller's flag decides the runtime type: a Vector of lines or a String.
		return returnVector ? resultVector : resultString.toString();
	}
    
    /**
     * Read content of the file by lines and execute grep after it
     * 
     * @param fileLocation location where the file is
     * @param grepString grep string
     * 
     * @return String
     */
    public static String readFileAsString(final String fileLocation, final String grepString) throws IOException {
    	BufferedReader in = null;
    	try {
            File file = new File(fileLocation);
	        in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
	        String line = in.readLine();
	        int totLines = 0;
            StringBuffer result = new StringBuffer(16);

	        // Uses the same trim, filter and join rules as runOSCommand. A missing file raises an
	        // IOException from the FileInputStream.
	        while (line != null) {
            	line = line.trim();
	            if (grepString == null || line.indexOf(grepString) != -1) {
	            	if (totLines >= 1)
	            		result.append("\n");
	                result.append(line);
	                ++totLines;
	            }
	            line = in.readLine();
	        }
	        return result.toString();
    	} catch (IOException e) {
    		throw e;
    	} finally {
    		if (in != null) {
    			// Closing in finally releases the file whether reading succeeded or failed.
    			in.close();
    		}
    	}
	}

    /**
     * Reads the file by lines and returns the result as a Vector
     * 
     * @param fileLocation which file to read from
     * 
     * @return Vector
     */
    public static Vector readFileByLines(String fileLocation) throws IOException {
    	BufferedReader in = null;
    	try {
            File file = new File(fileLocation);
	        in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
	        String line = in.readLine();
	        Vector lines = new Vector();

            // Lines are kept as read, untrimmed and unfiltered, without line terminators.
            while (line != null) {
                lines.addElement(line);
	            line = in.readLine();
	        }
	        return lines;
    	} catch (IOException e) {
    		throw e;
    	} finally {
    		if (in != null) {
    			in.close();
    		}
    	}
	}

    /**
     * Saves a file which includes text by lines
     * 
     * @param fileLocation which file to save to
     * @param lines vector with lines
     */
    public static void saveFileByLines(String fileLocation, Vector lines) throws IOException {
    	PrintWriter out = null;
    	try {
            File file = new File(fileLocation);
	        // FileOutputStream without append truncates an existing file, so the Vector replaces
	        // the whole content.
	        out =
                new PrintWriter(
	                    new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file))));
            for (int i = 0; i < lines.size(); i++) {
            	Object line = lines.elementAt(i);
	        	// Each element is written with its toString and the platform line separator.
	        	// PrintWriter does not throw on write errors, so only a failure to open the file
	        	// reaches the IOException path.
	        	out.println(line);
            }
    	} catch (IOException e) {
    		throw e;
    	} finally {
    		if (out != null) {
    			out.close();
    		}
    	}
	}

	/**
	 * Obtain actual DNS server for the adapter
	 * 
	 * @param adapter which adapter
	 * 
	 * @return String
	 */
	public abstract String getDNS(NetworkAdapter adapter);
	
	/**
	 * Set actual DNS server for this adapter
	 * 
	 * @param adapter which adapter
	 * @param DNS new DNS value
	 */
	public abstract void setDNS(NetworkAdapter adapter, String DNS) throws Exception;
	
	/**
	 * Obtain actual host name of the device
	 * 
	 * @return String
	 */
	public abstract String getHostName();
	
	/**
	 * Set actual host name of the device
	 * 
	 * @param hostName host name
	 */
	public abstract void setHostName(String hostName) throws Exception;
	
	/**
	 * Obtain actual MAC for this adapter
	 * 
	 * @param adapter network adapter
	 * 
	 * @return String
	 */
	public abstract String getMAC(NetworkAdapter adapter);
	
	/**
	 * Set MAC for this adapter
	 * 
	 * @param adapter network adapter
	 * @param mac MAC
	 */
	public abstract void setMAC(NetworkAdapter adapter, String mac) throws Exception;
	
	/**
	 * Obtain actual IP for this adapter     
	 * 
	 * @param adapter
	 * 
	 * @return String
	 */
	public abstract String getIP(NetworkAdapter adapter);
	
	/**
	 * Set actual IP for this adapter
	 * 
	 * @param adapter
	 * @param ip - the new IP
	 */
	public abstract void setIP(NetworkAdapter adapter, String ip) throws Exception;
	
	/**
	 * Obtain actual Net mask for this adapter
	 * 
	 * @param adapter
	 * 
	 * @return String
	 */
	public abstract String getNetMask(NetworkAdapter adapter);
	
	/**
	 * Set actual Net mask for this adapter
	 * 
	 * @param adapter
	 * @param netMask - the subnet mask
	 */
	public abstract void setNetMask(NetworkAdapter adapter, String netMask) throws Exception;
	
	/**
	 * Obtain actual Gateway for this adapter
	 * 
	 * @param adapter
	 * 
	 * @return String
	 */
	public abstract String getGateway(NetworkAdapter adapter);
	
	/**
	 * Sets the Gateway for specific adapter
	 * 
	 * @param adapter
	 * @param gateway - the new gateway
	 */
	public abstract void setGateway(NetworkAdapter adapter, String gateway) throws Exception;
	
	/**
	 * Disables/Enables the adapter
	 * 
	 * @param adapter
	 * @param enable - <code>true/false</code> to enable/disable the adapter
	 */
	public abstract void enableAdapter(NetworkAdapter adapter, boolean enable) throws Exception;

	/**
	 * Determines if the adapter is enabled
	 * 
	 * @param adapter which adapter is checked
	 * 
	 * @return boolean
	 */
	public abstract boolean isEnabledAdapter(BaseNetworkAdapter adapter) throws Exception;
	
	/**
	 * Determines if the adapter is connected
	 * 
	 * @param adapter
	 * 
	 * @return boolean
	 */
	public abstract boolean isLinked(BaseNetworkAdapter adapter);
	
    /**
     * Returns all writable properties for a certain connection which is identified by
     * it's adapter type
     * 
	 * @param accessType
	 */
    public abstract String[] getAllWritableProperties(final int accessType);
    
    /**
     * Returns all supported properties for a certain connection which is identified by
     * it's adapter type
     * 
	 * @param accessType
	 */
    public abstract String[] getAllSupportedProperties(final int accessType);
    
	/** {@inheritDoc} */
	public abstract NetworkAdapter[] getNetworkAdapters();

	/** {@inheritDoc} */
	public abstract int[] getSupportedNetworkAdapters();

	/** {@inheritDoc} */
	public abstract int getRankingLevel();

	/** {@inheritDoc} */
	public abstract String getProviderName();

	/** {@inheritDoc} */
	public abstract void deinit();

	/** {@inheritDoc} */
	public abstract void init(NetworkManagerSPI networkManagerSPI);
}
