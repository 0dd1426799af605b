/*
 * A wireless interface of the Linux provider: an adapter of the WLAN access type whose scan asks
 * the provider to run "iw dev <name> scan".
 */
package com.zalnoren.mbs.impl.network.linux;

import com.zalnoren.mbs.services.network.NetworkAdapter;
import com.zalnoren.mbs.services.network.WLANAccessPoint;
import com.zalnoren.mbs.services.network.WLANAdapter;
import com.zalnoren.mbs.services.network.utils.Logger;
import com.zalnoren.util.ref.Log;

/**
 * WLAN adapter of the Linux provider
 */
public class LinuxWLANAdapter extends LinuxNetworkAdapter implements WLANAdapter {

	/**
	 * Constructor
	 * @param log log
	 * @param provider provider
	 * @param name interface name
	 * @param isVirtual whether virtual adapter
	 */
	public LinuxWLANAdapter(final Log log, final LinuxNetworkProvider provider, final String name,
			final boolean isVirtual) {
		super(log, provider, name, NetworkAdapter.ACCESS_TYPE_WLAN, false, isVirtual);
	}

	/**
	 * Scans for Wi-Fi access points in range
	 * @return the access points, none when the scan fails
	 */
	public WLANAccessPoint[] scan() {
		try {
			return ((LinuxNetworkProvider) getProvider()).scan(this);
		} catch (Exception e) {
			Logger.error(Logger.WLAN_LEVEL, "Cannot scan on " + getName(), e);
			return new WLANAccessPoint[0];
		}
	}
}
