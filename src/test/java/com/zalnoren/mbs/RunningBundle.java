/*
 * Test helper for the integration tests: starts Felix, Event Admin, Config Admin and the network
 * manager bundle through the launcher, runs console lines through the launcher's console and keeps
 * what they print. The tests run in a JVM inside private namespaces (src/test/ns/bin/java).
 */
package com.zalnoren.mbs;

import com.zalnoren.util.console.Launcher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 * Starts the program as the launcher does and drives its console
 */
public abstract class RunningBundle {

    /** the running framework */
    protected Framework framework;

    /** the system bundle's context */
    protected BundleContext bc;

    /** what the console lines (and the event listener) printed */
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * Starts the framework with the given name=value framework properties
     */
    protected void start(String... properties) throws Exception {
        Map config = new HashMap();
        for (String property : properties) {
            int eq = property.indexOf('=');
            config.put(property.substring(0, eq), property.substring(eq + 1));
        }
        framework = Launcher.start(config);
        bc = framework.getBundleContext();
    }

    /**
     * Finds the network manager bundle that the launcher installed
     */
    protected Bundle networkBundle() {
        for (Bundle bundle : bc.getBundles())
            if ("com.zalnoren.mbs.network".equals(bundle.getSymbolicName()))
                return bundle;
        throw new AssertionError("No network manager bundle");
    }

    /**
     * Runs one console line
     * @return what it printed
     */
    protected String run(String line) throws Exception {
        printed.reset();
        Launcher.execute(bc, line, new PrintStream(printed, true));
        return printed.toString();
    }

    /**
     * Waits up to five seconds for text to be printed by a console line or an event
     * @return what was printed
     */
    protected static String await(ByteArrayOutputStream out, String text) throws InterruptedException {
        for (int i = 0; i < 50 && !out.toString().contains(text); i++)
            Thread.sleep(100);
        return out.toString();
    }

    /**
     * Finds the index that "network ads" gives the adapter with that id
     */
    protected int index(String id) throws Exception {
        for (String line : run("network ads").split("\n"))
            if (line.contains(" id=" + id + ","))
                return Integer.parseInt(line.substring(1, line.indexOf(']')));
        throw new AssertionError("No adapter " + id);
    }

    /**
     * Runs a shell command inside the test's namespaces
     * @return its output
     */
    protected static String shell(String command) throws Exception {
        Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = in.readLine(); line != null; line = in.readLine())
            out.append(line).append('\n');
        process.waitFor();
        return out.toString();
    }

    /** Stops the framework */
    @AfterEach
    public void stopFramework() throws Exception {
        if (framework != null) {
            framework.stop();
            framework.waitForStop(10000);
        }
    }
}
