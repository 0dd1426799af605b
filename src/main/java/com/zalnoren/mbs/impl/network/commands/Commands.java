/*
 * Provides the "network" group of console commands for inspecting and driving the network adapters
 * and connections that the NetworkManager service reports. The constructor builds a CommandInfo
 * table, executeCommand maps a command name to its index in that table through checkCommand, and a
 * switch sends it to a handler that prints to the caller's stream. The adapter and connection
 * commands use reflection: they either list the target's public methods or pick one by a substring
 * of the action and invoke it with string arguments. The events command registers this object as
 * an EventHandler for one topic and keeps the caller's stream in a field, so handleEvent can print
 * events later; dispose removes that registration.
 */
package com.zalnoren.mbs.impl.network.commands;

import com.zalnoren.mbs.services.network.NetworkAdapter;
import com.zalnoren.mbs.services.network.NetworkConnection;
import com.zalnoren.mbs.services.network.NetworkEvent;
import com.zalnoren.mbs.services.network.NetworkManager;
import com.zalnoren.mbs.services.network.WLANAccessPoint;
import com.zalnoren.mbs.services.network.WLANAdapter;
import com.zalnoren.mbs.services.network.spi.NetworkAdapterProvider;
import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 *
 * Network commands class 
 */
public class Commands implements PluggableCommands, EventHandler {
	/**
	 * Command table built by initCommands; the position of each entry is the case value that
	 * executeCommand's switch dispatches on, so the two must stay in the same order.
	 */
	private CommandInfo[] commands;
	                                                    
	/**
	 * Scratch values used only while initCommands builds each CommandInfo; afterwards they just
	 * hold the last command's data.
	 */
	private String[] names;
	private String description;
	private String[] cmdParams;

	/**
	 * Used for every NetworkManager and provider lookup and for registering the event listener.
	 */
	private BundleContext bc;
	
	/**
	 * Non-null only while an event listener is registered; networkEvents and dispose unregister it
	 * and reset it to null.
	 */
	private ServiceRegistration eventService;
	private String eventTopic;
	/**
	 * Stream that handleEvent prints to; while it is null, incoming events are ignored.
	 */
	private PrintStream eventsPS;
	
	/**
	 * Standard constructor
	 */
	public Commands(BundleContext bc) {
		this.bc = bc;
		// Must run in the constructor, because checkCommand and getCommandsInfo read the commands
		// array and would fail on null.
		initCommands();
	}

	/**
	 * Checks if there's such a command
	 * 
	 * @param command
	 * @return index of command in array or -1 if there's no such command
	 */
	protected int checkCommand(String command) {
		// The name is lowercased, so matching ignores case. The first entry with any equal alias
		// wins, for example "ADS" becomes "ads" and returns 1; a null name throws
		// NullPointerException, which executeCommand reports.
		command = command.toLowerCase();
		for(int i = 0, size = commands.length; i < size; i++)
			for(int j = 0, len = commands[i].getNames().length; j < len; j++)
				if(command.equals(commands[i].getNames()[j]))
					return i;
		// -1 sends executeCommand to its default branch.
		return -1;
	}

	
	
	private void initCommands() {
		// Seven entries, indexes 0 to 6, matching cases 0 to 6 of the switch in executeCommand.
		commands = new CommandInfo[7];

		names = new String[] { "providers", "pr" };
		description = "Dumps all Network Adapter Providers.";
		cmdParams = new String[0];
		commands[0] = new CommandInfo(names, description, cmdParams);

		names = new String[] { "adapters", "ads" };
		description = "Dumps all present Network Adapters.";
		cmdParams = new String[0];
		commands[1] = new CommandInfo(names, description, cmdParams);

		names = new String[] { "connections", "cons" };
		description = "Dumps network connections for a given adapter.";
		cmdParams = new String[] { 
				"<id>", 
				"the id of the adapter" };
		commands[2] = new CommandInfo(names, description, cmdParams);

	    names = new String[] { "adapter", "ad" };
	    description = "Manipulates a given Network Adapter.";
	    cmdParams = new String[] { 
	      "<id>", "the id of the adapter",
	      "<method>", "the method name to invoke on the adapter (enable,disable,scan...)"
	    };
	    commands[3] = new CommandInfo(names, description, cmdParams);

	    names = new String[] { "connection", "con" };
	    description = "Manipulates a given network connections for a given adapter.";
	    cmdParams = new String[] { 
	      "<a>", "the id of the adapter",
	      "<c>", "the id of the network connection",
	      "<method>", "the method name to invoke on the network connection (enable,disable,status,set)",
	      "[<param_name>[ <param_value>]]", "method 'set' must be called with two arguments: parameter name (ip, mask, gateway, host, dns) and parameter value"
	    };
	    commands[4] = new CommandInfo(names, description, cmdParams);

	    names = new String[] { "events", "ev" };
	    description = "Dumps generated network events filtered by specific topic";
	    cmdParams = new String[] { 
	      "start/stop", "starts or stops listening for network events",
	      "<event-topic>", "the name of the event, (e.g. NetworkConnection/*) "
	    };
	    commands[5] = new CommandInfo(names, description, cmdParams);
	    
	    // Both aliases are "scan", so this command answers only to that one word.
	    names = new String[] { "scan", "scan" };
	    description = "Searches for Wi-Fi Access Points in range";
	    cmdParams = new String[] { 
	      "<a>", "the id of the adapter",
	      "auto", "starts/stops automatic scanning"
	    };
	    commands[6] = new CommandInfo(names, description, cmdParams);
	    
	}

	/**
	 * Executes command
	 * 
	 * @param name
	 *            of command
	 * @param params
	 * @param ps
	 *            to write output to
	 */
	public void executeCommand(String name, String[] params, PrintStream ps) {
		// Starts empty, so a command that completes prints one blank line at the end.
		String error = "";
		try {
			int commandIndex = checkCommand(name);
			switch(commandIndex) {
			case 0:
				ps.println("Network Adapter Providers:");
				dumpProviders(ps);
				break;
			case 1:
				ps.println("Network Adapters:");
				dumpAdapters(ps);
				break;
			case 2:
				ps.println("Network Connections:");
				dumpConnections(ps, params);
				break;
			case 3:
				modifyAdapter(ps, params);
				break;
			case 4:
				modifyConnection(ps, params);
				break;
			case 5:
				networkEvents(ps, params);
				break;
			case 6:
				wlanScan(ps, params);
				break;
			default:
				error = "No such command!";
			}
			
			ps.println(error);
		} catch (Throwable t) {
			error = "Error occured while executing command '" + name + "' : " + t.getMessage();
			ps.println(error);
			t.printStackTrace(ps);
		}
	}

	/**
	 * Dump all Network Adapter Providers
	 * 
	 * @param ps os stream
	 * @throws InvalidSyntaxException 
	 */
	private void dumpProviders(PrintStream ps) throws InvalidSyntaxException {
	    // A null filter returns every registered provider, and null means none are registered. The
	    // bracketed numbers printed are only positions in this array.
	    ServiceReference[] refs = bc.getAllServiceReferences(
	    		NetworkAdapterProvider.class.getName(), null);
	    if (refs == null || refs.length == 0) {
	      ps.println("No providers found");
	    } else {
	      for (int i = 0; i < refs.length; i++) {
	      	NetworkAdapterProvider provider = (NetworkAdapterProvider) bc.getService(refs[i]);
	      	ps.println("[" + i + "] ranking: " + provider.getRankingLevel() + ", name: "
	          + provider.getProviderName() + " -> " + provider.toString());
	      	bc.ungetService(refs[i]);
	      }
	    }
	}
	
	/**
	 * Dump all Network Adapters
	 * @param ps os stream
	 * @throws InvalidSyntaxException 
	 */
	private void dumpAdapters(PrintStream ps) throws InvalidSyntaxException {
	    // The bracketed index printed for each adapter is the <id> that the connections, adapter,
	    // connection and scan commands take. Each of those commands fetches the array again.
	    ServiceReference ref = bc.getServiceReference(
	    		NetworkManager.class.getName());
	    NetworkManager manager = (NetworkManager) bc.getService(ref);
	    NetworkAdapter[] adapters = manager.getNetworkAdapters();
	    bc.ungetService(ref);
	    if (adapters == null || adapters.length == 0) {
	      ps.println("No adapters found");
	    } else {
	      for (int i = 0; i < adapters.length; i++) {
	      	NetworkAdapter adapter = adapters[i];
	      	ps.println("[" + i + "]: " + adapter.toString());
	      }
	    }
	}
	  
	/**
	 * Dump all Network Connections
	 * @param ps os stream
	 * @param args command line arguments
	 * @throws InvalidSyntaxException 
	 */
	private void dumpConnections(PrintStream ps, String[] args) throws InvalidSyntaxException {
	    if (args.length == 0) {
	      ps.println("Please specify adapter index!");
	      return;
	    }
	    
	    // args[0] is the adapter index; only the upper bound is checked below.
	    int index = Integer.parseInt(args[0]);
	    ServiceReference ref = bc.getServiceReference(
	    		NetworkManager.class.getName());
	    NetworkManager manager = (NetworkManager) bc.getService(ref);
	    NetworkAdapter[] adapters = manager.getNetworkAdapters();
	    bc.ungetService(ref);
	    if (adapters == null || adapters.length == 0) {
	      ps.println("No adapters found");
	    } else {
	      if (index >= adapters.length) {
	        ps.println("No adapter with index " + index);
	        return;
	      }
	      NetworkAdapter adapter = adapters[index];
	      Vector connections = adapter.getConnections();
	      for (int i = 0; i < connections.size(); i++) {
	        NetworkConnection connection = (NetworkConnection) connections.elementAt(i);
	        ps.println("[" + i + "] type: " 
	          + " ->: " + connection);
	      }
	    }
	}
	  
	/**
	 * Adapter manipulation 
	 * @param ps os stream
	 * @param args command line arguments
	 * @throws InvalidSyntaxException 
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	private void modifyAdapter(PrintStream ps, String[] args) throws InvalidSyntaxException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
	    // Takes args[0] as the adapter index and args[1] as the action, and method arguments start
	    // at args[2], which is why invokeNetworkMethod receives offset 2. With only an index, it
	    // lists the method names instead of invoking anything.
	    if (args.length == 0) {
	      ps.println("Please specify adapter index!");
	      return;
	    }
	    
	    int index = Integer.parseInt(args[0]);
	    ServiceReference ref = bc.getServiceReference(
	    		NetworkManager.class.getName());
	    NetworkManager manager = (NetworkManager) bc.getService(ref);
	    NetworkAdapter[] adapters = manager.getNetworkAdapters();
	    bc.ungetService(ref);
	    if (adapters == null || adapters.length == 0) {
	      ps.println("No adapters found");
	    } else {
	      if (index >= adapters.length) {
	        ps.println("No adapter with index " + index);
	        return;
	      }

	      NetworkAdapter adapter = adapters[index];
	      // getMethods includes public methods inherited from Object, so the listing and the
	      // invocation both filter names through isForbiddenMethod.
	      Method[] methods = adapter.getClass().getMethods();
	      if (args.length == 1) {
	        ps.println("adapter[" + index + "]: " + adapter.toString());
	        ps.println("supported methods:");
	        for (int i = 0; i < methods.length; i++) {
	          Method method = methods[i];
	          String methodName = method.getName();
	          if (isForbiddenMethod(methodName)) {
	            continue;
	          }
	          ps.println("  '" + methodName + "'");
	        }
	      } else {
	        // Lowercased here, and invokeNetworkMethod lowercases each method name, so matching
	        // ignores case.
	        String action = args[1].toLowerCase();
	        invokeNetworkMethod(ps, args, adapter, methods, action, 2);
	      }
	    }
	}

	/**
	 * Connection manipulation
	 * 
	 * @param ps os stream
	 * @param args command line arguments
	 * @throws InvalidSyntaxException 
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	private void modifyConnection(PrintStream ps, String[] args) throws InvalidSyntaxException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
	    // Takes args[0] as the adapter index, args[1] as the connection index and args[2] as the
	    // action, and method arguments start at args[3]. For example "con 0 1 setproperties ip A
	    // mask B" selects setProperties on connection 1 of adapter 0.
	    if (args.length == 0) {
	      ps.println("Please specify adapter index!");
	      return;
	    }
	    if (args.length == 1) {
	      ps.println("Please specify connection index for this adapter!");
	      return;
	    }
	    
	    int index = Integer.parseInt(args[0]);
	    ServiceReference ref = bc.getServiceReference(
	    		NetworkManager.class.getName());
	    NetworkManager manager = (NetworkManager) bc.getService(ref);
	    NetworkAdapter[] adapters = manager.getNetworkAdapters();
	    bc.ungetService(ref);
	    if (adapters == null || adapters.length == 0) {
	      ps.println("No adapters found");
	    } else {
	      if (index >= adapters.length) {
	        ps.println("No adapter with index " + index);
	        return;
	      }
	      NetworkAdapter adapter = adapters[index];

	      Vector connections = adapter.getConnections();
	      // The connection index is parsed only after the adapter is found, so an unknown adapter
	      // is reported before a bad connection index.
	      int conIndex = Integer.parseInt(args[1]);
	      if (conIndex >= connections.size()) {
	        ps.println("No connection with index " + conIndex + " for adapter " + index);
	        return;
	      }
		  NetworkConnection connection = (NetworkConnection) connections.elementAt(conIndex);
		  Method[] methods = connection.getClass().getMethods();
		  if (args.length == 2) {
		    ps.println("connection[" + conIndex + "]: " + connection.toString());
		    ps.println("supported methods:");
		    for (int i = 0; i < methods.length; i++) {
		      Method method = methods[i];
		      String methodName = method.getName();
		      if (isForbiddenMethod(methodName)) {
		        continue;
		      }
		      ps.println("  '" + methodName + "'");
		    }
		  } else {
		    String action = args[2].toLowerCase();
		    invokeNetworkMethod(ps, args, connection, methods, action, 3);
		  }
	    }
	}

	/**
	 * Data manipulation: method selection
	 * 
     * @param ps os stream
     * @param args command line arguments
     * @param classObject object which method to be invoked
     * @param methods available methods
     * @param action which method to be invoked
     * @param paramsIndex offset in arguments to start parameters
     * 
     * @throws InvocationTargetException 
     * @throws IllegalAccessException 
     * @throws IllegalArgumentException 
	 */
	private void invokeNetworkMethod(PrintStream ps, String[] args, Object classObject, 
			Method[] methods, String action, int paramsIndex) throws IllegalAccessException, InvocationTargetException {
	    // Goes through the methods in the order getMethods returns, which Java does not specify.
	    // The first non-forbidden method whose lowercased name contains the action is invoked, and
	    // the method then returns, so at most one call happens. The match is a substring test:
	    // "enable" also matches a name such as "isEnabled", so an action that occurs in several
	    // names may select any of them, and a longer action narrows the choice.
	    for (int i = 0; i < methods.length; i++) {
	      Method method = methods[i];
	      String methodName = method.getName();
	      if (isForbiddenMethod(methodName)) {
	        continue;
	      }
	
	      if (methodName.toLowerCase().indexOf(action) == -1) {
	        continue;
	      }
	      
	      // All arguments are passed as Strings, so a method with parameters of another type fails
	      // in invoke with IllegalArgumentException, which executeCommand reports.
	      Object[] actionParams = getMethodParams(method, methodName, args, paramsIndex);
	      
	      ps.println("execute method '" + methodName + "'");
	      ps.println("method params: " + arrayToString(actionParams));
	      // actionParams is null for a method without parameters, which Method.invoke accepts as
	      // an empty argument list.
	      Object result = method.invoke(classObject, actionParams);
	      
	      ps.println("method result: ");
	      // Arrays are printed space-separated through arrayToString. A null result prints
	      // "<void>", which covers both void methods and methods that return null.
	      if (result != null && result.getClass().isArray()) {
	        // Copied element by element, so that a primitive array prints as well.
	        Object[] items = new Object[Array.getLength(result)];
	        for (int j = 0; j < items.length; j++)
	          items[j] = Array.get(result, j);
	        ps.println(arrayToString(items));
	      } else if (result != null) {
	        ps.println(result);
	      } else {
	        ps.println("<void>");
	      }
	      return;
	    }
	    // Reached only if no method name contains the action.
	    ps.println("not supported method '" + action);
	}

	/**
	 * Get needed params for invoked method.
	 * It is hard-coded to call <code>setProperties(Dictionary)</code> method 
	 * of <code>NetworkConnection</code> with name-value pairs
	 * 
     * @param method to be invoked
     * @param methodName name
     * @param args command line arguments
     * @param paramsIndex offset in arguments to start parameters
     *         
     * @return actual parameters for the method
	 */
	private Object[] getMethodParams(Method method, String methodName, String[] args,
	    int paramsIndex) {
	    Object[] actionParams = null;
	    // Only the exact name setProperties is handled this way. The remaining arguments are read
	    // as name/value pairs and put into one Hashtable, which becomes the single argument. For
	    // example, with offset 3 and arguments "ip A mask B", setArgs is 4, giving 2 pairs: {ip=A,
	    // mask=B}. No arguments, or an odd count such as 3, throws before anything is invoked.
	    if (methodName.equals("setProperties")) {
	      // special case with Dictionary parameter
	      int setArgs = args.length - paramsIndex;
	      if (setArgs <= 0) {
	        throw new RuntimeException("method 'setProperties' requires at least two parameters");
	      }
	      if (setArgs % 2 == 1) {
	        throw new RuntimeException("method 'setProperties' requires even count of parameters:" +
	        		" name and value, given params are " + setArgs + " starting with '" + args[paramsIndex] + "'");
	      }
	      setArgs = setArgs / 2;
	      Hashtable table = new Hashtable(5);
	      for (int p = 0; p < setArgs; p++) {
	        Object propName = args[paramsIndex + p * 2];
	        Object propValue = args[paramsIndex + p * 2 + 1];
	        table.put(propName, propValue);
	      }
	      actionParams = new Object[] { table }; 
	    } else {
	      // Any other method takes exactly as many consecutive arguments as it has parameters, and
	      // extra arguments are ignored. For example, a two-parameter method called with offset 3
	      // on six arguments gets args[3] and args[4], and args[5] is dropped. With too few
	      // arguments it throws, and with zero parameters actionParams stays null.
	      Class[] parameterTypes = method.getParameterTypes();
	      if (parameterTypes != null && parameterTypes.length > 0) {
	        int neededParams = parameterTypes.length;
	        if (neededParams > args.length - paramsIndex) {
	          throw new RuntimeException("method '" + methodName + "' requires " 
	            + neededParams + " parameters");
	        }
	        
	        actionParams = new Object[neededParams];
	        for (int p = 0; p < actionParams.length; p++) {
	          actionParams[p] = args[paramsIndex + p];
	        }
	      }
	    }
	    return actionParams;
	}
	
	/**
	 * With no arguments it only reports the current state. With any argument the existing listener
	 * is removed first, so "start" replaces the old topic, "stop" leaves nothing registered, and
	 * even an unknown action or a "start" without a topic ends with no listener.
	 */
	private void networkEvents(PrintStream ps, String[] args) throws InvalidSyntaxException {
	    int neededParams = 1;
	    if (args.length < neededParams) {
	      if (eventService != null) {
	        ps.println("Listener started for events: " + eventTopic);
	      } else {
	        ps.println("Events listener not started.");
	      }
	      return;
	    }
	    
	    // remove old listener
	    if (eventService != null) {
		  eventService.unregister();
		  eventService = null;
		  eventsPS = null;
		  eventTopic = null;
	    }
	    
	    String command = args[0];
	    if (command.equals("start")) {
	      neededParams = 2;
	      if (args.length < neededParams) {
	        ps.println("Please specify event topic!");
	        return;
	      }
		  // remember for which streams are used
		  this.eventsPS = ps;

	      // the topic for which we will listen
	      eventTopic = args[1];
	      Hashtable serviceProps = new Hashtable();
	      serviceProps.put("event.topics", new String[] { eventTopic });
	      
		  // Registers this same instance, so Event Admin calls its handleEvent for the chosen
		  // topic until unregister is called.
		  eventService = bc.registerService(EventHandler.class.getName(),
	    		  this, serviceProps);
		  ps.println("Started listener for events: " + eventTopic);
	    } else if (command.equals("stop")) {
	        ps.println("Listener stopped.");
	    } else {
	        ps.println("Unknown action for events listener!");
	        ps.println("Please specify action: start/stop !");
	    }
	}
  
	private void wlanScan(PrintStream ps, String[] args) throws InvalidSyntaxException {
	    if (args.length == 0) {
	      ps.println("Please specify adapter index!");
	      return;
	    }
	    
	    int index = Integer.parseInt(args[0]);
	    ServiceReference ref = bc.getServiceReference(NetworkManager.class.getName());
	    NetworkManager manager = (NetworkManager) bc.getService(ref);
	    NetworkAdapter[] adapters = manager.getNetworkAdapters();
	    bc.ungetService(ref);
	    if (adapters == null || adapters.length == 0) {
	      ps.println("No adapters found");
	    } else {
	      if (index >= adapters.length) {
	        ps.println("No adapter with index " + index);
	        return;
	      }
	      NetworkAdapter adapter = adapters[index];
	      // Only adapters that implement WLANAdapter can be scanned; any other adapter is reported
	      // and skipped.
	      if (!(adapter instanceof WLANAdapter)) {
	          ps.println("Not a WLAN adapter " + adapter);
	          return;
	      }
	      WLANAdapter wlanAdapter = (WLANAdapter) adapter;
   	      WLANAccessPoint[] wlans = wlanAdapter.scan();
	      ps.println("found " + wlans.length + " Wi-Fi Access points");
	      for (int i = 0; i < wlans.length; i++) {
	        WLANAccessPoint wlan = wlans[i];
	        ps.println("[" + i + "] wlan: " + wlan);
	      }
	    }
	}
  	  
	/**
	 * Helper method
	 * 
	 * @param array the data to return as String
	 * @return array as String
	 */
	public static String arrayToString(Object[] array) {
	    // Joins the elements with single spaces and no trailing space, for example [a, b, c] gives
	    // "a b c". A null element appears as "null", and a null or empty array gives "".
	    String result = "";
	    if (array != null) {
	      for (int i = 0; i < array.length; i++) {
	        if (i == 0) {
	          result = "" + array[0];
	        } else {
	          result = result + " " + array[i];
	        }
	      }
	    }
	    return result;
	}

	/**
	 * Helper method
	 * 
	 * @param methodName the name to check if it is forbidden to be invoked
	 * @return boolean indicator if it is forbidden
	 */
	private boolean isForbiddenMethod(String methodName) {
	    // These names belong to methods inherited from Object. Because only the name is compared,
	    // every overload of these names, and any adapter or connection method that shares one of
	    // them, is hidden from both listing and invocation.
	    if (methodName.equals("wait")) {
	      return true;
	    }
	    if(methodName.equals("notify")) {
	      return true;
	    }
	    if(methodName.equals("notifyAll")) {
	      return true;
	    }
	    if(methodName.equals("equals")) {
	      return true;
	    }
	    if(methodName.equals("getClass")) {
	      return true;
	    }
	    if(methodName.equals("hashCode")) {
	      return true;
	    }
	    if(methodName.equals("toString")) {
	      return true;
	    }
	    
	    return false;
	}
	
	// interface methods 
	/**
	 * @return info for supported commands 
	 */
	public CommandInfo[] getCommandsInfo() {
		// Returns the same array that initCommands built, in switch-index order.
		return commands;
	}

	/**
	 * @return description
	 */
	public String getGroupHelpMessage() {
		return "Holds the pluggable commands of the Network Manager";
	}

	/**
	 * @return group name
	 */
	public String getGroupName() {
		return "network";
	}
	
	/**
	 * Returns a string of num spaces, or "" when num is zero or negative.
	 */
	private static String getSpaces(int num) {
		String res = "";
		for (int i = 0; i < num; i++){
			res += " ";
		}
		return res;
	}

	/**
     * This method is called when an event is available.
     *
     * @param event The event that occurred.
     */
	public void handleEvent(Event event) {
		// The field is read once into a local, so the null check and the later printlns use the
		// same stream even if networkEvents or dispose clear the field on another thread in the
		// meantime.
		PrintStream ps = eventsPS;
		if (null == ps) {
			return;
		}
		
		
        ps.println("NetworkCommands: Received event " + event.getTopic());
        // A NetworkEvent is described by its connection when it has one, and otherwise by its
        // adapter. Events of other types print only their topic.
        if (event instanceof NetworkEvent) {
      	  NetworkEvent ne = (NetworkEvent) event;
      	  NetworkConnection con = ne.getNetworkConnection();
      	  if (con != null) {
      		  ps.println("NetworkEvent: connection: " + con);
      	  }
      	  else {
			  NetworkAdapter adapter = ne.getNetworkAdapter();
			  ps.println("NetworkEvent: adapter: " + adapter);
          }
        }
	}

	/**
     * Called to dispose command
     */
	public void dispose() {
		  // Unregisters the event listener if one exists. eventTopic is left as it is, but with
		  // eventService null, networkEvents still reports that no listener is started.
		  if (eventService != null) {
			  eventService.unregister();
			  eventService = null;
			  eventsPS = null;
	      }
	}

	
}
