/*
 * Stand-in for the maker's launcher and console. It starts an Apache Felix framework with a fresh
 * cache under target/, exporting the util stand-ins (and org.osgi.service.cm, which ManagedLog
 * shares with Config Admin) from the class path, and registers a MonitoredRuntimeService. It
 * installs and starts the bundles in target/bundles (Event Admin, Config Admin), gives Config Admin
 * every <pid>.cfg file of the folder named by launcher.config (default conf), then installs and
 * starts target/network-manager.jar. The console reads lines from standard input: "help" lists
 * each PluggableCommands group with its commands, "<group> <command> [args]" runs one, and "exit"
 * or the end of input stops the framework. Arguments -Dname=value become framework properties.
 */
package com.zalnoren.util.console;

import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;
import com.zalnoren.util.process.MonitoredRuntimeService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.StringTokenizer;
import java.util.Vector;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.cm.ConfigurationAdmin;

/**
 * Launcher and console
 */
public class Launcher {

    /** packages the system bundle exports from the class path */
    public static final String EXPORTS = "com.zalnoren.util.common,com.zalnoren.util.hash,"
            + "com.zalnoren.util.pcommands,com.zalnoren.util.process,com.zalnoren.util.ref,"
            + "org.osgi.service.cm;version=1.6.0";

    /** framework property naming the folder of <pid>.cfg files */
    public static final String CONFIG_PROPERTY = "launcher.config";

    /**
     * Starts the framework, its bundles and the network manager bundle
     * @param properties framework properties
     * @return the started framework
     */
    public static Framework start(Map properties) throws Exception {
        Map config = new HashMap(properties);
        config.put("org.osgi.framework.storage", "target/felix-cache");
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        config.put("org.osgi.framework.system.packages.extra", EXPORTS);
        FrameworkFactory factory = (FrameworkFactory) ServiceLoader.load(FrameworkFactory.class).iterator().next();
        Framework framework = factory.newFramework(config);
        framework.start();
        BundleContext bc = framework.getBundleContext();
        bc.registerService(MonitoredRuntimeService.class.getName(), new MonitoredRuntimeService() {
            public Process exec(String[] cmd, String[] env, File dir) throws IOException {
                return Runtime.getRuntime().exec(cmd, env, dir);
            }
        }, null);

        File[] jars = new File("target/bundles").listFiles();
        if (jars == null)
            throw new IOException("No target/bundles: build with 'mvn package' first");
        Arrays.sort(jars);
        for (int i = 0; i < jars.length; i++)
            bc.installBundle(jars[i].toURI().toString()).start();
        String configDir = (String) config.get(CONFIG_PROPERTY);
        configure(bc, new File(configDir == null ? "conf" : configDir));
        Bundle network = bc.installBundle(new File("target/network-manager.jar").toURI().toString());
        network.start();
        return framework;
    }

    /** Gives Config Admin each <pid>.cfg file of the folder */
    private static void configure(BundleContext bc, File dir) throws IOException {
        File[] files = dir.listFiles();
        ServiceReference ref = bc.getServiceReference(ConfigurationAdmin.class.getName());
        if (files == null || ref == null)
            return;
        ConfigurationAdmin configAdmin = (ConfigurationAdmin) bc.getService(ref);
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            if (!name.endsWith(".cfg"))
                continue;
            Properties props = new Properties();
            FileInputStream in = new FileInputStream(files[i]);
            try {
                props.load(in);
            } finally {
                in.close();
            }
            configAdmin.getConfiguration(name.substring(0, name.length() - 4), null).update(new Hashtable(props));
        }
    }

    /**
     * Executes one console line
     * @param bc bundle context
     * @param line the line
     * @param out stream to print to
     * @return false when the line asks to exit
     */
    public static boolean execute(BundleContext bc, String line, PrintStream out) throws Exception {
        StringTokenizer tokens = new StringTokenizer(line);
        if (!tokens.hasMoreTokens())
            return true;
        String group = tokens.nextToken();
        if (group.equals("exit"))
            return false;
        ServiceReference[] refs = bc.getServiceReferences(PluggableCommands.class.getName(), null);
        boolean found = false;
        for (int i = 0; refs != null && i < refs.length; i++) {
            PluggableCommands commands = (PluggableCommands) bc.getService(refs[i]);
            if (group.equals("help") || group.equals(commands.getGroupName()) && !tokens.hasMoreTokens()) {
                printHelp(commands, out);
            } else if (group.equals(commands.getGroupName())) {
                String name = tokens.nextToken();
                Vector params = new Vector();
                while (tokens.hasMoreTokens())
                    params.addElement(tokens.nextToken());
                String[] args = new String[params.size()];
                params.copyInto(args);
                commands.executeCommand(name, args, out);
            } else {
                continue;
            }
            found = true;
        }
        if (!found)
            out.println(group.equals("help") ? "No command groups" : "No such group: " + group);
        return true;
    }

    /** Prints a group with its commands and their parameters */
    private static void printHelp(PluggableCommands commands, PrintStream out) {
        out.println(commands.getGroupName() + " - " + commands.getGroupHelpMessage());
        CommandInfo[] infos = commands.getCommandsInfo();
        for (int i = 0; i < infos.length; i++) {
            String[] names = infos[i].getNames();
            String usage = names[0];
            for (int n = 1; n < names.length; n++)
                if (!names[n].equals(names[n - 1]))
                    usage += "|" + names[n];
            String[] params = infos[i].getParams();
            for (int p = 0; p < params.length; p += 2)
                usage += " " + params[p];
            out.println("  " + usage + " - " + infos[i].getDescription());
            for (int p = 0; p + 1 < params.length; p += 2)
                out.println("      " + params[p] + ": " + params[p + 1]);
        }
    }

    /**
     * Starts the framework and runs the console on standard input
     * @param args -Dname=value framework properties
     */
    public static void main(String[] args) throws Exception {
        Map config = new HashMap();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (args[i].startsWith("-D") && eq > 2)
                config.put(args[i].substring(2, eq), args[i].substring(eq + 1));
        }
        Framework framework = start(config);
        BundleContext bc = framework.getBundleContext();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!execute(bc, line, System.out))
                    break;
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
        framework.stop();
        framework.waitForStop(0);
        System.exit(0);
    }
}
