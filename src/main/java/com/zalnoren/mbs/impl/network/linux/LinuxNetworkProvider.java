/*
 * The network provider for Linux. It lists the interfaces with "ip -o link" and keeps one adapter
 * object per interface name, of the WLAN access type when "iw dev" lists it. Addresses, masks, the
 * default gateway, the MAC and the link state are read and changed with "ip", the host name with
 * "hostname", and the DNS servers are the nameserver lines of /etc/resolv.conf. Every command goes
 * through runOSCommand, so the command variant of BaseNetworkProvider applies. While the manager
 * has given it the SPI through init, it reports what it changes or finds there.
 */
package com.zalnoren.mbs.impl.network.linux;

import com.zalnoren.mbs.services.network.NetworkAdapter;
import com.zalnoren.mbs.services.network.NetworkConnection;
import com.zalnoren.mbs.services.network.WLANAccessPoint;
import com.zalnoren.mbs.services.network.spi.NetworkManagerSPI;
import com.zalnoren.mbs.services.network.utils.BaseNetworkAdapter;
import com.zalnoren.mbs.services.network.utils.BaseNetworkConnection;
import com.zalnoren.mbs.services.network.utils.BaseNetworkProvider;
import com.zalnoren.mbs.services.network.utils.IPAddress;
import com.zalnoren.mbs.services.network.utils.Logger;
import com.zalnoren.mbs.services.network.utils.Netmask;
import com.zalnoren.util.ref.Log;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.osgi.framework.BundleContext;

/**
 * Linux implementation of the network adapter provider
 */
public class LinuxNetworkProvider extends BaseNetworkProvider {

	/** provider name */
	public static final String NAME = "Linux Network Provider";
	/** provider ranking */
	public static final int RANKING = 10;
	/** file holding the DNS servers */
	public static final String RESOLV_CONF = "/etc/resolv.conf";

	/** the connection properties this provider reads and writes */
	private static final String[] PROPERTIES = new String[] {
		"DNSServers", "Hostname", "IP", "SubnetMask", "Gateway", "MACaddress" };

	/** log */
	private final Log log;
	/** adapters by interface name */
	private final Hashtable adapters = new Hashtable();
	/** masks set while the interface had no address, by interface name */
	private final Hashtable pendingMasks = new Hashtable();
	/** whether the interfaces were listed once, so later changes are reported */
	private boolean listed;
	/** the manager's SPI, null when not initialized */
	private NetworkManagerSPI spi;

	/**
	 * Constructor
	 * @param log log
	 * @param bc bundle context
	 */
	public LinuxNetworkProvider(final Log log, final BundleContext bc) {
		super(log, bc);
		this.log = log;
	}

	/**
	 * Runs a command and logs it at OS_LEVEL
	 * @param cmd command tokens
	 * @return the output lines
	 */
	Vector run(final String[] cmd) throws Exception {
		Logger.debug(Logger.OS_LEVEL, "Running: " + arrayToString(cmd));
		return (Vector) runOSCommand(cmd, null, true);
	}

	/**
	 * Runs a command and returns the first output line, or an empty string
	 * @param cmd command tokens
	 * @return String
	 */
	private String runFirstLine(final String[] cmd) {
		try {
			Vector lines = run(cmd);
			return lines.isEmpty() ? "" : (String) lines.elementAt(0);
		} catch (Exception e) {
			Logger.error(Logger.OS_LEVEL, "Command failed: " + arrayToString(cmd), e);
			return "";
		}
	}

	/**
	 * Returns the token after the first token that starts with the key, or an empty string
	 * @param line a line of "ip" output
	 * @param key e.g. "inet", "via" or "link/"
	 * @return String
	 */
	static String valueAfter(final String line, final String key) {
		StringTokenizer tokens = new StringTokenizer(line, " \t\\");
		while (tokens.hasMoreTokens()) {
			if (tokens.nextToken().startsWith(key) && tokens.hasMoreTokens()) {
				return tokens.nextToken();
			}
		}
		return "";
	}

	/**
	 * Returns the interface name of an "ip -o link" line, without the "@peer" part
	 * @param line the line
	 * @return String
	 */
	static String interfaceName(final String line) {
		StringTokenizer tokens = new StringTokenizer(line, ":");
		tokens.nextToken();
		String name = tokens.nextToken().trim();
		int at = name.indexOf('@');
		return at < 0 ? name : name.substring(0, at);
	}

	/**
	 * Checks a flag between the angle brackets of an "ip -o link" line
	 * @param line the line
	 * @param flag e.g. "UP"
	 * @return boolean
	 */
	static boolean hasFlag(final String line, final String flag) {
		int start = line.indexOf('<');
		int end = line.indexOf('>');
		if (start < 0 || end < start) {
			return false;
		}
		return ("," + line.substring(start + 1, end) + ",").indexOf("," + flag + ",") >= 0;
	}

	/**
	 * Converts a prefix length to a dotted mask
	 * @param prefix 0 to 32
	 * @return String
	 */
	static String prefixToMask(final int prefix) {
		return new IPAddress(prefix == 0 ? 0 : -1 << (32 - prefix)).toString();
	}

	/**
	 * Converts a mask to its prefix length
	 * @param mask a contiguous mask
	 * @return int
	 */
	static int maskToPrefix(final Netmask mask) {
		return Integer.bitCount(mask.intValue());
	}

	/**
	 * Returns the names of the wireless interfaces that "iw dev" lists, none when iw is missing
	 * @return Vector
	 */
	private Vector wirelessInterfaces() throws Exception {
		Vector names = new Vector();
		String path = System.getenv("PATH");
		StringTokenizer dirs = new StringTokenizer(path == null ? "" : path, File.pathSeparator);
		boolean found = false;
		while (dirs.hasMoreTokens() && !found) {
			found = new File(dirs.nextToken(), "iw").canExecute();
		}
		if (found) {
			Vector lines = run(new String[] { "iw", "dev" });
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.elementAt(i);
				if (line.startsWith("Interface ")) {
					names.addElement(line.substring(10).trim());
				}
			}
		}
		return names;
	}

	/** {@inheritDoc} */
	public synchronized NetworkAdapter[] getNetworkAdapters() {
		Vector current = new Vector();
		try {
			Vector lines = run(new String[] { "ip", "-o", "link" });
			Vector wireless = wirelessInterfaces();
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.elementAt(i);
				String name = interfaceName(line);
				LinuxNetworkAdapter adapter = (LinuxNetworkAdapter) adapters.get(name);
				if (adapter == null) {
					boolean virtual = new File("/sys/class/net/" + name).getCanonicalPath()
							.startsWith("/sys/devices/virtual/");
					adapter = wireless.contains(name)
							? new LinuxWLANAdapter(log, this, name, virtual)
							: new LinuxNetworkAdapter(log, this, name, NetworkAdapter.ACCESS_TYPE_ETHERNET,
									hasFlag(line, "LOOPBACK"), virtual);
					adapters.put(name, adapter);
					if (listed && spi != null) {
						spi.networkAdapterAdded(adapter);
						spi.networkConnectionCreated(adapter, defaultConnection(adapter));
					}
				}
				current.addElement(adapter);
			}
		} catch (Exception e) {
			Logger.error(Logger.OS_LEVEL, "Cannot list the network interfaces", e);
			return new NetworkAdapter[0];
		}
		Enumeration known = ((Hashtable) adapters.clone()).elements();
		while (known.hasMoreElements()) {
			NetworkAdapter adapter = (NetworkAdapter) known.nextElement();
			if (!current.contains(adapter)) {
				adapters.remove(adapter.getName());
				if (spi != null) {
					spi.networkConnectionDestroyed(adapter, defaultConnection(adapter));
					spi.networkAdapterRemoved(adapter);
				}
			}
		}
		listed = true;
		NetworkAdapter[] array = new NetworkAdapter[current.size()];
		current.copyInto(array);
		return array;
	}

	/**
	 * Returns the default connection of an adapter
	 * @param adapter the adapter
	 * @return NetworkConnection
	 */
	private static NetworkConnection defaultConnection(final NetworkAdapter adapter) {
		return (NetworkConnection) adapter.getConnections().elementAt(0);
	}

	/**
	 * Reports a changed connection status to the SPI
	 * @param adapter the adapter whose setting changed
	 */
	private void statusChanged(final NetworkAdapter adapter) {
		NetworkManagerSPI managerSpi = spi;
		if (managerSpi != null) {
			managerSpi.networkConnectionStatusChanged(adapter, defaultConnection(adapter));
		}
	}

	/**
	 * Reports an enabled or disabled connection to the SPI
	 * @param adapter the adapter
	 * @param connection the connection
	 * @param enabled whether it was enabled
	 */
	void connectionEnabled(final NetworkAdapter adapter, final BaseNetworkConnection connection,
			final boolean enabled) {
		NetworkManagerSPI managerSpi = spi;
		if (managerSpi != null) {
			if (enabled) {
				managerSpi.networkConnectionEnabled(adapter, connection);
			} else {
				managerSpi.networkConnectionDisabled(adapter, connection);
			}
		}
	}

	/**
	 * Scans for access points with "iw" and reports them to the SPI
	 * @param adapter the WLAN adapter
	 * @return the access points found
	 */
	WLANAccessPoint[] scan(final LinuxWLANAdapter adapter) throws Exception {
		Logger.debug(Logger.WLAN_LEVEL, "Scanning on " + adapter.getName());
		WLANAccessPoint[] aps = LinuxWLANAccessPoint.parse(
				run(new String[] { "iw", "dev", adapter.getName(), "scan" }));
		NetworkManagerSPI managerSpi = spi;
		if (managerSpi != null) {
			managerSpi.accessPointsFound(adapter, aps);
		}
		return aps;
	}

	/**
	 * Returns "address/prefix" of the interface's first IPv4 address, or an empty string
	 * @param adapter the adapter
	 * @return String
	 */
	private String getAddress(final NetworkAdapter adapter) {
		return valueAfter(runFirstLine(new String[] { "ip", "-o", "-4", "addr", "show", "dev", adapter.getName() }), "inet");
	}

	/**
	 * Replaces the interface's addresses with one, keeping its default gateway
	 * @param adapter the adapter
	 * @param ip the address
	 * @param mask the mask, or an empty string for a host address
	 */
	private void readdress(final NetworkAdapter adapter, final String ip, final String mask) throws Exception {
		String gateway = getGateway(adapter);
		String address = mask.length() == 0 ? ip : ip + "/" + maskToPrefix(new Netmask(mask));
		Logger.debug(Logger.MODIFY_LEVEL, "Setting address " + address + " on " + adapter.getName());
		run(new String[] { "ip", "addr", "flush", "dev", adapter.getName() });
		run(new String[] { "ip", "addr", "add", address, "dev", adapter.getName() });
		if (gateway.length() > 0) {
			setGateway(adapter, gateway);
		}
	}

	/** {@inheritDoc} */
	public String getDNS(final NetworkAdapter adapter) {
		String dns = "";
		try {
			Vector lines = readFileByLines(RESOLV_CONF);
			for (int i = 0; i < lines.size(); i++) {
				String server = nameserver((String) lines.elementAt(i));
				if (server != null) {
					dns = dns.length() == 0 ? server : dns + "," + server;
				}
			}
		} catch (Exception e) {
			Logger.error(Logger.OS_LEVEL, "Cannot read " + RESOLV_CONF, e);
		}
		return dns;
	}

	/**
	 * Returns the server of a nameserver line, or null for any other line
	 * @param line a line of resolv.conf
	 * @return String
	 */
	private static String nameserver(final String line) {
		StringTokenizer tokens = new StringTokenizer(line);
		if (tokens.countTokens() >= 2 && tokens.nextToken().equals("nameserver")) {
			return tokens.nextToken();
		}
		return null;
	}

	/**
	 * Replaces the nameserver lines of resolv.conf lines and keeps the others
	 * @param lines the file's lines
	 * @param dns the servers, separated by commas or spaces
	 * @return Vector
	 */
	static Vector replaceNameservers(final Vector lines, final String dns) {
		Vector result = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			if (nameserver((String) lines.elementAt(i)) == null) {
				result.addElement(lines.elementAt(i));
			}
		}
		StringTokenizer servers = new StringTokenizer(dns, ", ");
		while (servers.hasMoreTokens()) {
			result.addElement("nameserver " + servers.nextToken());
		}
		return result;
	}

	/** {@inheritDoc} */
	public void setDNS(final NetworkAdapter adapter, final String DNS) throws Exception {
		Logger.debug(Logger.MODIFY_LEVEL, "Setting DNS servers " + DNS);
		saveFileByLines(RESOLV_CONF, replaceNameservers(readFileByLines(RESOLV_CONF), DNS));
		statusChanged(adapter);
	}

	/** {@inheritDoc} */
	public String getHostName() {
		return runFirstLine(new String[] { "hostname" });
	}

	/** {@inheritDoc} */
	public void setHostName(final String hostName) throws Exception {
		Logger.debug(Logger.MODIFY_LEVEL, "Setting host name " + hostName);
		run(new String[] { "hostname", hostName });
		Enumeration all = adapters.elements();
		while (all.hasMoreElements()) {
			statusChanged((NetworkAdapter) all.nextElement());
		}
	}

	/** {@inheritDoc} */
	public String getMAC(final NetworkAdapter adapter) {
		return valueAfter(runFirstLine(new String[] { "ip", "-o", "link", "show", "dev", adapter.getName() }), "link/");
	}

	/** {@inheritDoc} */
	public void setMAC(final NetworkAdapter adapter, final String mac) throws Exception {
		Logger.debug(Logger.MODIFY_LEVEL, "Setting MAC " + mac + " on " + adapter.getName());
		run(new String[] { "ip", "link", "set", "dev", adapter.getName(), "address", mac });
		statusChanged(adapter);
	}

	/** {@inheritDoc} */
	public String getIP(final NetworkAdapter adapter) {
		String address = getAddress(adapter);
		int slash = address.indexOf('/');
		return slash < 0 ? address : address.substring(0, slash);
	}

	/** {@inheritDoc} */
	public void setIP(final NetworkAdapter adapter, final String ip) throws Exception {
		IPAddress address = new IPAddress(ip);
		String mask = getNetMask(adapter);
		if (mask.length() == 0 && pendingMasks.get(adapter.getName()) != null) {
			mask = (String) pendingMasks.remove(adapter.getName());
		}
		if (mask.length() > 0) {
			address.matchesNetmask(new Netmask(mask));
		}
		readdress(adapter, address.toString(), mask);
		statusChanged(adapter);
	}

	/** {@inheritDoc} */
	public String getNetMask(final NetworkAdapter adapter) {
		String address = getAddress(adapter);
		int slash = address.indexOf('/');
		return slash < 0 ? "" : prefixToMask(Integer.parseInt(address.substring(slash + 1)));
	}

	/** {@inheritDoc} */
	public void setNetMask(final NetworkAdapter adapter, final String netMask) throws Exception {
		Netmask mask = new Netmask(netMask);
		mask.validate();
		String ip = getIP(adapter);
		if (ip.length() == 0) {
			Logger.debug(Logger.MODIFY_LEVEL, "Keeping mask " + mask + " for the next address of " + adapter.getName());
			pendingMasks.put(adapter.getName(), mask.toString());
			return;
		}
		new IPAddress(ip).matchesNetmask(mask);
		readdress(adapter, ip, mask.toString());
		statusChanged(adapter);
	}

	/** {@inheritDoc} */
	public String getGateway(final NetworkAdapter adapter) {
		return valueAfter(runFirstLine(new String[] { "ip", "route", "show", "default", "dev", adapter.getName() }), "via");
	}

	/** {@inheritDoc} */
	public void setGateway(final NetworkAdapter adapter, final String gateway) throws Exception {
		Logger.debug(Logger.MODIFY_LEVEL, "Setting gateway " + gateway + " on " + adapter.getName());
		run(new String[] { "ip", "route", "replace", "default", "via", gateway, "dev", adapter.getName(), "onlink" });
		statusChanged(adapter);
	}

	/** {@inheritDoc} */
	public void enableAdapter(final NetworkAdapter adapter, final boolean enable) throws Exception {
		Logger.debug(Logger.MODIFY_LEVEL, (enable ? "Enabling " : "Disabling ") + adapter.getName());
		run(new String[] { "ip", "link", "set", "dev", adapter.getName(), enable ? "up" : "down" });
		NetworkManagerSPI managerSpi = spi;
		if (managerSpi != null) {
			if (enable) {
				managerSpi.networkAdapterEnabled(adapter);
			} else {
				managerSpi.networkAdapterDisabled(adapter);
			}
		}
	}

	/** {@inheritDoc} */
	public boolean isEnabledAdapter(final BaseNetworkAdapter adapter) throws Exception {
		return hasFlag(runFirstLine(new String[] { "ip", "-o", "link", "show", "dev", adapter.getName() }), "UP");
	}

	/** {@inheritDoc} */
	public boolean isLinked(final BaseNetworkAdapter adapter) {
		return hasFlag(runFirstLine(new String[] { "ip", "-o", "link", "show", "dev", adapter.getName() }), "LOWER_UP");
	}

	/** {@inheritDoc} */
	public String[] getAllWritableProperties(final int accessType) {
		return PROPERTIES;
	}

	/** {@inheritDoc} */
	public String[] getAllSupportedProperties(final int accessType) {
		return PROPERTIES;
	}

	/** {@inheritDoc} */
	public int[] getSupportedNetworkAdapters() {
		return new int[] { NetworkAdapter.ACCESS_TYPE_ETHERNET, NetworkAdapter.ACCESS_TYPE_WLAN };
	}

	/** {@inheritDoc} */
	public int getRankingLevel() {
		return RANKING;
	}

	/** {@inheritDoc} */
	public String getProviderName() {
		return NAME;
	}

	/** {@inheritDoc} */
	public void init(final NetworkManagerSPI networkManagerSPI) {
		Logger.debug(Logger.DEFAULT_LEVEL, NAME + " initialized");
		spi = networkManagerSPI;
	}

	/** {@inheritDoc} */
	public void deinit() {
		Logger.debug(Logger.DEFAULT_LEVEL, NAME + " deinitialized");
		spi = null;
	}
}
