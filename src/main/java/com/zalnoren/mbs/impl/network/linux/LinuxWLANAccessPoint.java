/*
 * A Wi-Fi access point read from the output of "iw dev <name> scan". Each block starting with a
 * "BSS" line becomes one access point whose properties hold, under WLANAccessPoint's keys, the
 * values the block shows: the SSID, the channel, the signal and, where given, the RSN/WPA
 * element's ciphers and authentication suites or the WEP privacy bit.
 */
package com.zalnoren.mbs.impl.network.linux;

import com.zalnoren.mbs.services.network.WLANAccessPoint;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Access point found by a Linux WLAN adapter
 */
public class LinuxWLANAccessPoint extends WLANAccessPoint {

	/** the values read, under the keys of WLANAccessPoint */
	private final Hashtable properties = new Hashtable(10);

	/**
	 * Parses the scan output into access points
	 * @param lines trimmed output lines
	 * @return WLANAccessPoint[]
	 */
	static WLANAccessPoint[] parse(final Vector lines) {
		Vector aps = new Vector();
		LinuxWLANAccessPoint ap = null;
		boolean privacy = false;
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			if (line.startsWith("BSS ")) {
				if (ap != null) {
					ap.encryption(privacy);
				}
				ap = new LinuxWLANAccessPoint();
				privacy = false;
				aps.addElement(ap);
			} else if (ap != null) {
				privacy |= line.startsWith("capability:") && line.indexOf(" Privacy") > 0;
				ap.read(line, "SSID:", SSID);
				ap.read(line, "signal:", SIGNAL_STRENGHTH);
				ap.read(line, "DS Parameter set: channel", CHANNEL);
				ap.read(line, "* primary channel:", CHANNEL);
				ap.read(line, "* Pairwise ciphers:", WPA_ENCRYPTION);
				ap.read(line, "* Authentication suites:", WPAAuthenticationMode);
				if (line.startsWith("RSN:") || line.startsWith("WPA:")) {
					ap.properties.put(BeaconType, line.substring(0, 3));
				}
			}
		}
		if (ap != null) {
			ap.encryption(privacy);
		}
		WLANAccessPoint[] array = new WLANAccessPoint[aps.size()];
		aps.copyInto(array);
		return array;
	}

	/**
	 * Stores the rest of the line under the key when the line starts with the prefix
	 * @param line the line
	 * @param prefix e.g. "SSID:"
	 * @param key the property key
	 */
	private void read(final String line, final String prefix, final String key) {
		if (line.startsWith(prefix)) {
			properties.put(key, line.substring(prefix.length()).trim());
		}
	}

	/**
	 * Sets the basic encryption mode of a block without an RSN or WPA element
	 * @param privacy whether the capability shows Privacy
	 */
	private void encryption(final boolean privacy) {
		if (properties.get(BeaconType) == null) {
			properties.put(BasicEncryptionModes, privacy ? "WEP" : "None");
		}
	}

	/** {@inheritDoc} */
	public Dictionary getProperties() {
		return properties;
	}

	/**
	 * The string representation of this access point
	 * @return String
	 */
	public String toString() {
		return properties.toString();
	}
}
