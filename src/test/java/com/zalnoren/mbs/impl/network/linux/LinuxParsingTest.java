/*
 * The Linux provider's reading of "ip" and "iw" output and its resolv.conf rewrite.
 */
package com.zalnoren.mbs.impl.network.linux;

import static org.junit.jupiter.api.Assertions.*;

import com.zalnoren.mbs.services.network.WLANAccessPoint;
import com.zalnoren.mbs.services.network.utils.Netmask;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class LinuxParsingTest {

	/**
	 * The parsers under test take a Vector of lines.
	 */
	private static Vector lines(String... lines) {
		return new Vector(Arrays.asList(lines));
	}

	@Test
	void ipOutputGivesNameFlagsAndValues() throws Exception {
		// ip -o puts each record on one line, joining continuation lines with a backslash, written
		// "\\" in Java.
		String link = "2: eth1@eth2: <BROADCAST,MULTICAST,UP,LOWER_UP> mtu 1500 qdisc noqueue state UP"
				+ " mode DEFAULT group default qlen 1000\\    link/ether 4e:8c:e5:09:b6:7e brd ff:ff:ff:ff:ff:ff";
		// The peer after "@" and the colon are dropped, so "eth1@eth2:" gives eth1.
		assertEquals("eth1", LinuxNetworkProvider.interfaceName(link));
		assertEquals("lo", LinuxNetworkProvider.interfaceName("1: lo: <LOOPBACK> mtu 65536"));
		assertTrue(LinuxNetworkProvider.hasFlag(link, "UP"));
		assertTrue(LinuxNetworkProvider.hasFlag(link, "LOWER_UP"));
		// The flag list contains LOWER_UP_X but no UP, so UP is reported absent; a plain substring
		// search would find "UP" inside LOWER_UP_X and report it present.
		assertFalse(LinuxNetworkProvider.hasFlag("3: eth2: <BROADCAST,LOWER_UP_X> mtu", "UP"));
		// Empty input gives false rather than an exception.
		assertFalse(LinuxNetworkProvider.hasFlag("", "UP"));
		// The key may begin a word: "link/ether" matches "link/", and the word after it, the MAC,
		// is returned.
		assertEquals("4e:8c:e5:09:b6:7e", LinuxNetworkProvider.valueAfter(link, "link/"));
		assertEquals("10.9.0.5/24", LinuxNetworkProvider.valueAfter(
				"3: eth1    inet 10.9.0.5/24 brd 10.9.0.255 scope global eth1\\       valid_lft forever", "inet"));
		assertEquals("10.9.0.1", LinuxNetworkProvider.valueAfter("default via 10.9.0.1 onlink", "via"));
		// With no match on empty input, the result is an empty string, not null.
		assertEquals("", LinuxNetworkProvider.valueAfter("", "via"));
		assertEquals("255.255.255.0", LinuxNetworkProvider.prefixToMask(24));
		// An int shifted by 32 in Java acts as a shift by 0, which is why both ends, prefix 0 and
		// 32, are checked.
		assertEquals("0.0.0.0", LinuxNetworkProvider.prefixToMask(0));
		assertEquals("255.255.255.255", LinuxNetworkProvider.prefixToMask(32));
		assertEquals(20, LinuxNetworkProvider.maskToPrefix(new Netmask("255.255.240.0")));
	}

	@Test
	void resolvConfRewriteKeepsOtherLines() {
		Vector result = LinuxNetworkProvider.replaceNameservers(lines("# written by hand", "nameserver 10.0.0.1",
				"search example.test", "nameserver 10.0.0.2", "options ndots:2"), "10.9.0.53,10.9.0.54");
		// The old nameserver lines are dropped, the other lines keep their order, and one
		// nameserver line per comma-separated address is appended in the given order.
		assertEquals(lines("# written by hand", "search example.test", "options ndots:2",
				"nameserver 10.9.0.53", "nameserver 10.9.0.54"), result);
	}

	@Test
	void scanOutputGivesOneAccessPointPerBssBlock() {
		// Each line starting with "BSS" begins a new access point, and the lines up to the next
		// one fill in its properties.
		WLANAccessPoint[] aps = LinuxWLANAccessPoint.parse(lines(
				"BSS 02:11:22:33:44:01(on wlan0) -- associated", "freq: 2412",
				"capability: ESS Privacy ShortSlotTime (0x0411)", "signal: -41.00 dBm", "SSID: office net",
				"DS Parameter set: channel 1", "RSN:\t * Version: 1", "* Pairwise ciphers: CCMP TKIP",
				"* Authentication suites: PSK",
				"BSS 02:11:22:33:44:02(on wlan0)", "capability: ESS Privacy (0x0011)", "SSID: old",
				"BSS 02:11:22:33:44:03(on wlan0)", "capability: ESS (0x0001)", "HT operation:",
				"* primary channel: 36", "signal: -80.00 dBm"));
		assertEquals(3, aps.length);
		Dictionary first = aps[0].getProperties();
		// The SSID is the whole rest of the line, so its inner space is kept.
		assertEquals("office net", first.get(WLANAccessPoint.SSID));
		assertEquals("1", first.get(WLANAccessPoint.CHANNEL));
		assertEquals("-41.00 dBm", first.get(WLANAccessPoint.SIGNAL_STRENGHTH));
		// The RSN block sets the beacon type, takes the pairwise ciphers as WPA encryption and
		// takes the authentication suites as the mode.
		assertEquals("RSN", first.get(WLANAccessPoint.BeaconType));
		assertEquals("CCMP TKIP", first.get(WLANAccessPoint.WPA_ENCRYPTION));
		assertEquals("PSK", first.get(WLANAccessPoint.WPAAuthenticationMode));
		// With RSN present, no basic encryption mode is set.
		assertNull(first.get(WLANAccessPoint.BasicEncryptionModes));
		Dictionary second = aps[1].getProperties();
		// Privacy without an RSN block is reported as WEP.
		assertEquals("WEP", second.get(WLANAccessPoint.BasicEncryptionModes));
		// A block without channel or signal lines leaves those properties unset rather than
		// defaulted.
		assertNull(second.get(WLANAccessPoint.CHANNEL));
		assertNull(second.get(WLANAccessPoint.SIGNAL_STRENGHTH));
		Dictionary third = aps[2].getProperties();
		// Without Privacy the mode is None, and the channel comes from the HT "primary channel"
		// line when no DS line is present.
		assertEquals("None", third.get(WLANAccessPoint.BasicEncryptionModes));
		assertEquals("36", third.get(WLANAccessPoint.CHANNEL));
		assertNull(third.get(WLANAccessPoint.SSID));
		// Error output with no BSS line gives an empty array, not null.
		assertEquals(0, LinuxWLANAccessPoint.parse(lines("command failed: No such device (-19)")).length);
	}
}
