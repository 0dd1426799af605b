/*
 * Starts and stops the bundle's network services. On start it opens a Log and reads the debug flag
 * from it, opens the network Logger, then starts a NetworkManagerImpl and registers it under the
 * NetworkManager interface name. It then creates the Linux network provider and registers it as
 * NetworkAdapterProvider. After that it registers a Commands object as PluggableCommands, with its
 * group name and help text as properties. Stop undoes this in reverse order and closes the Logger
 * and the Log. The static debug and error helpers serve the whole package and print to standard
 * output while no Log is open.
 */
package com.zalnoren.mbs.impl.network.manager;

import com.zalnoren.mbs.impl.network.commands.Commands;
import com.zalnoren.mbs.impl.network.linux.LinuxNetworkProvider;
import com.zalnoren.mbs.services.network.NetworkManager;
import com.zalnoren.mbs.services.network.spi.NetworkAdapterProvider;
import com.zalnoren.mbs.services.network.utils.Logger;
import com.zalnoren.util.pcommands.PluggableCommands;
import com.zalnoren.util.ref.Log;

import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class ManagerActivator implements BundleActivator {
    
    /**
     * Static so that the package's static debug and error helpers can reach it. It is null before
     * start and after stop.
     */
    private static Log log;
    
    /** if the debug flag is set to <code>true</code> the bundle writes debug messages */
    public static boolean debug;
    
    /**
     * Network Manager
     */
    private NetworkManagerImpl networkManager;
    private ServiceRegistration networkManagerService;
    
    /**
     * Network manager logger
     */
    private Logger logger;
    
    /**
     * Linux network provider
     */
    private ServiceRegistration providerService;
    
    /**
     * Pluggable commands
     */
    private Commands commands;
    private ServiceRegistration commandsService;
    
    public void start(BundleContext bc) throws Exception {
        log = new Log(bc);
        // The flag is copied once per start, so a later change in the Log's setting is not seen
        // until the bundle starts again.
        debug = log.getDebug();
        logger = new Logger(bc);
        
        // Creating and registering new Network Manager
        networkManager = new NetworkManagerImpl();
        // Started before registration, so a client that obtains the service finds provider
        // tracking already open.
        networkManager.start(bc);
        networkManagerService = bc.registerService(NetworkManager.class.getName(),
                networkManager, null);
        
        // Registered after the manager is started, so its tracker gives the provider the SPI
        providerService = bc.registerService(NetworkAdapterProvider.class.getName(),
                new LinuxNetworkProvider(log, bc), null);
        
        // Creating and registering new pluggable commands
        commands = new Commands(bc);
        Properties props = new Properties();
        props.put("description", commands.getGroupHelpMessage());
        props.put("group", commands.getGroupName());
        commandsService = bc.registerService(PluggableCommands.class.getName(),
                commands, props);
        if (ManagerActivator.debug)
            ManagerActivator.debug("Registered new group of console " +
                    "commands: '" + commands.getGroupName() + '\'');
    }
    
    public void stop(BundleContext bc) throws Exception {
        // Unregistering and destroying pluggable commands
        if (commandsService != null) {
            // Unregistered before dispose, so the registry stops handing out the commands object
            // before it is torn down.
            commandsService.unregister();
            commandsService = null;
            commands.dispose();
            commands = null;
        }
        
        // Unregistering the provider, which the manager then deinitializes
        if (providerService != null) {
            providerService.unregister();
            providerService = null;
        }
        
        // Unregistering and destroying Network Manager
        if (networkManagerService != null) {
            networkManagerService.unregister();
            networkManagerService = null;
            networkManager.stop();
            networkManager = null;
        }
        // The field is cleared before close, so the static helpers fall back to standard output
        // instead of using a closing Log.
        logger.close();
        logger = null;
        Log closing = log;
        log=null;
        closing.close();
    }

    public static void debug(String msg) {
        debug(msg, null);
    }
    
    public static void debug(String msg, Throwable t) {
        // Reads the field once into a local, so a concurrent stop that nulls it cannot slip in
        // between the null check and the call.
        Log logger = log;
        if (logger != null) logger.debug(msg, t);
        else {
            System.out.println(msg);
            if (t != null) t.printStackTrace();
        }
    }
    
    public static void error(String msg) {
        error(msg, null);
    }
    
    public static void error(String msg, Throwable t) {
        Log logger = log;
        if (logger != null) logger.error(msg, t);
        else {
            System.out.println(msg);
            if (t != null) t.printStackTrace();
        }
    }
}
