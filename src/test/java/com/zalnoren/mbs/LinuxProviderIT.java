/*
 * The Linux provider inside the namespaces of src/test/ns/bin/java (veth pair eth1/eth2, scratch
 * /etc/resolv.conf): adapters, connections, adapter and connection methods, settings checked
 * against ip, hostname and resolv.conf, refusals, events and the OS command variants.
 */
package com.zalnoren.mbs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Console jobs that go through the Linux provider
 */
public class LinuxProviderIT extends RunningBundle {

    @Test
    public void adapters() throws Exception {
        start();
        String ads = run("network ads");
        // Both wired adapters report access type 0, and eth1 is also marked virtual.
        assertTrue(ads.contains(": id=lo, accessType=0, loopback=true,"), ads);
        assertTrue(ads.contains(": id=eth1, accessType=0, loopback=false, virtual=true,"), ads);
    }

    @Test
    public void connections() throws Exception {
        start();
        // The MAC is read from sysfs and the hostname from the hostname command, so the
        // connection's reported values are checked against the system. index() finds eth1's
        // position in "network ads" rather than assuming one.
        String mac = Files.readString(Path.of("/sys/class/net/eth1/address")).trim();
        String cons = run("network cons " + index("eth1"));
        assertTrue(cons.contains("[0] type: "), cons);
        assertTrue(cons.contains("MACaddress=" + mac) && cons.contains("Hostname=" + shell("hostname").trim()), cons);
    }

    @Test
    public void adapterMethods() throws Exception {
        start();
        int eth2 = index("eth2");
        // "ad" with an index and no method lists the adapter's supported methods.
        String methods = run("network ad " + eth2);
        assertTrue(methods.contains("supported methods:") && methods.contains("'disable'"), methods);
        assertTrue(run("network ad " + eth2 + " getName").contains("eth2"));
        // run() resets printed on every call, so the disable event must be awaited before the next
        // console line clears it; await polls for up to five seconds.
        run("network ev start NetworkAdapter/*");
        run("network ad " + eth2 + " disable");
        assertTrue(await(printed, "NetworkEvent: adapter: id=eth2,").contains("Received event NetworkAdapter/Disabled"));
        assertTrue(run("network ads").contains("[" + eth2 + "]: id=eth2, accessType=0, loopback=false, virtual=true, enabled=false"));
        // The adapter's enabled=false is confirmed against the link state that ip reports.
        assertTrue(shell("ip -o link show eth2").contains("state DOWN"));
        run("network ad " + eth2 + " enable");
        assertTrue(run("network ads").contains("[" + eth2 + "]: id=eth2, accessType=0, loopback=false, virtual=true, enabled=true"));
    }

    @Test
    public void connectionSettingsAndRefusals() throws Exception {
        start();
        // "con" takes the adapter index, then the connection index 0, then a method name and its
        // arguments.
        String con = "network con " + index("eth1") + " 0 ";
        // setProperties takes name and value pairs, five pairs here.
        run(con + "setProperties IP 10.9.0.5 SubnetMask 255.255.255.0 Gateway 10.9.0.1 DNSServers 10.9.0.53 Hostname box1");
        String status = run(con + "status");
        for (String value : new String[] { "IP=10.9.0.5", "SubnetMask=255.255.255.0", "Gateway=10.9.0.1",
                "DNSServers=10.9.0.53", "Hostname=box1" })
            assertTrue(status.contains(value), status);
        assertTrue(shell("ip -o -4 addr show eth1").contains("inet 10.9.0.5/24"));
        assertTrue(shell("ip route show dev eth1").contains("default via 10.9.0.1"));
        assertEquals("box1\n", shell("hostname"));
        // The search line is kept and the new nameserver is written after it, as
        // replaceNameservers does in LinuxParsingTest.
        assertEquals("search example.test\nnameserver 10.9.0.53\n", Files.readString(Path.of("/etc/resolv.conf")));

        assertTrue(run(con + "setProperties SubnetMask 255.0.255.0").contains("Netmask 255.0.255.0 is not continuous"));
        // Under the /24 mask, the host byte 255 is all ones.
        assertTrue(run(con + "setProperties IP 10.9.0.255").contains("All host bits of the IP address are set to one."));
        // 300 exceeds 255, so Int4Bit refuses the address, and the message echoes the value.
        assertTrue(run(con + "setProperties IP 10.9.0.300").contains("10.9.0.300"));
        // An unchanged status shows that none of the three refused calls changed any setting.
        assertEquals(status, run(con + "status"));

        run(con + "disable");
        assertTrue(shell("ip -o link show eth1").contains("state DOWN"));
        run(con + "enable");
        assertTrue(run(con + "status").contains("Enabled=true"));
    }

    @Test
    public void commandVariants() throws Exception {
        // Variant 1's adapter list is the reference that variants 3 and 4 must match exactly. Each
        // variant needs a new framework, so the running one is stopped first; the @AfterEach
        // method stops the last one.
        start("mbs.network.basicprovider.commands=1");
        String ads = run("network ads");
        stopFramework();
        for (String variant : new String[] { "3", "4" }) {
            start("mbs.network.basicprovider.commands=" + variant);
            assertEquals(ads, run("network ads"), "variant " + variant);
            stopFramework();
        }
        start("mbs.network.basicprovider.commands=2");
        // With variant 2 the provider reports no adapters in this environment.
        assertTrue(run("network ads").contains("No adapters found"));
    }
}
