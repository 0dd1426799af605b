/*
 * The bundle as the launcher starts it: start, help and stop, the providers command, the events
 * listener's actions, and the Log, Logger and ManagedLog output.
 */
package com.zalnoren.mbs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoren.util.console.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Console jobs of the network manager
 */
public class ConsoleIT extends RunningBundle {

    /**
     * The help text lists the network group with its commands. After stopping only the network
     * bundle, help finds no PluggableCommands service at all, and the manager and provider
     * services are gone.
     */
    @Test
    public void startHelpAndStop() throws Exception {
        start();
        String help = run("help");
        assertTrue(help.contains("network - "), help);
        // printHelp joins a command's names with "|", skipping any name equal to the one before
        // it, so this line shows the command is known as both "adapters" and "ads".
        assertTrue(help.contains("adapters|ads - Dumps all present Network Adapters."), help);
        // A token follows the group name, so Launcher hands "bogus" to the group's executeCommand,
        // and the group itself answers rather than Launcher's "No such group".
        assertTrue(run("network bogus").contains("No such command!"));
        networkBundle().stop();
        // Launcher prints "No command groups" only when a help line matched no PluggableCommands
        // service.
        assertTrue(run("help").contains("No command groups"));
        assertNull(bc.getServiceReference("com.zalnoren.mbs.services.network.NetworkManager"));
        assertNull(bc.getServiceReference("com.zalnoren.mbs.services.network.spi.NetworkAdapterProvider"));
        // "exit" makes execute return false before any service is looked up, so it works with no
        // groups present.
        assertFalse(Launcher.execute(bc, "exit", new PrintStream(printed)));
    }

    @Test
    public void providers() throws Exception {
        start();
        // The built-in Linux provider is at index 0 with ranking 10, which NetworkManagerIT's test
        // providers outrank.
        assertTrue(run("network pr").contains("[0] ranking: 10, name: Linux Network Provider"));
    }

    @Test
    public void eventsListenerActions() throws Exception {
        start();
        // With no action given, "ev" reports the listener's state.
        assertTrue(run("network ev").contains("Events listener not started."));
        assertTrue(run("network ev start").contains("Please specify event topic!"));
        assertTrue(run("network ev start NetworkAdapter/*").contains("Started listener for events: NetworkAdapter/*"));
        assertTrue(run("network ev").contains("Listener started for events: NetworkAdapter/*"));
        assertTrue(run("network ev stop").contains("Listener stopped."));
        assertTrue(run("network ev").contains("Events listener not started."));
        // Only start and stop are accepted as actions; any other word gets this refusal.
        assertTrue(run("network ev pause").contains("Unknown action for events listener!"));
    }

    @Test
    public void logLevels() throws Exception {
        // Launcher.configure turns this file into a Config Admin configuration whose pid is the
        // file name without ".cfg", holding OS_LEVEL=true.
        Path conf = Files.createTempDirectory("conf");
        Files.writeString(conf.resolve("mbs.network.debug.cfg"), "OS_LEVEL=true\n");
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Debug lines go to standard output, not to the console stream, so System.out is captured;
        // the finally block restores it for later tests.
        System.setOut(new PrintStream(out, true));
        try {
            // Both debug properties are framework properties read at start, and launcher.config
            // points configure at the temporary folder.
            start("mbs.debug=true", "mbs.network.debug=true", "launcher.config=" + conf);
            assertTrue(out.toString().contains("[DEBUG] Registered new group of console commands: 'network'"), out.toString());
            run("network ads");
            // Before the configuration reaches the bundle, the plain "[Debug]" tag is printed.
            assertTrue(out.toString().contains("[Debug] NetworkManager: Running: ip -o link"), out.toString());
            // Config Admin hands the levels over asynchronously
            for (int i = 0; i < 50 && !out.toString().contains("[Debug/OS_LEVEL]"); i++) {
                Thread.sleep(100);
                // Each retry runs the command again, because a new debug line appears only when a
                // command runs; 50 tries of 100 ms give up after 5 seconds.
                run("network ads");
            }
            assertTrue(out.toString().contains("[Debug/OS_LEVEL] NetworkManager: Running: ip -o link"), out.toString());
            // The file sets only OS_LEVEL, so the MODIFY_LEVEL tag must stay absent.
            assertFalse(out.toString().contains("[Debug/MODIFY_LEVEL]"));
        } finally {
            System.setOut(stdout);
        }
    }
}
