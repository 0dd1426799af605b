/*
 * An interface of the Linux provider with its one default connection. Enabling or disabling that
 * connection enables or disables the interface itself, and the provider reports the connection's
 * change to the manager's SPI.
 */
package com.zalnoren.mbs.impl.network.linux;

import com.zalnoren.mbs.services.network.utils.BaseNetworkAdapter;
import com.zalnoren.mbs.services.network.utils.BaseNetworkConnection;
import com.zalnoren.util.ref.Log;

/**
 * Network adapter of the Linux provider
 */
public class LinuxNetworkAdapter extends BaseNetworkAdapter {

	/**
	 * Constructor
	 * @param log log
	 * @param provider provider
	 * @param name interface name
	 * @param accessType adapter access type
	 * @param isLoopback whether loopback adapter
	 * @param isVirtual whether virtual adapter
	 */
	public LinuxNetworkAdapter(final Log log, final LinuxNetworkProvider provider, final String name,
			final int accessType, final boolean isLoopback, final boolean isVirtual) {
		super(log, provider, name, accessType, isLoopback, isVirtual);
		setDefaultConnection(new BaseNetworkConnection(this, provider));
	}

	/**
	 * Enables or disables the interface for its connection
	 * @param connection network connection
	 * @param isEnabled enabled or disabled
	 */
	protected void connectionEnabled(final BaseNetworkConnection connection, final boolean isEnabled) {
		if (isEnabled) {
			enable();
		} else {
			disable();
		}
		((LinuxNetworkProvider) getProvider()).connectionEnabled(this, connection, isEnabled);
	}
}
