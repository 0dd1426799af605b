/*
 * Presents a connection on a BaseNetworkAdapter. Its status is read afresh from the adapter and
 * the provider on each call, and setProperties writes values back through the provider. Enable and
 * disable go to the adapter's connectionEnabled hook rather than straight to the provider.
 */
package com.zalnoren.mbs.services.network.utils;

import com.zalnoren.mbs.services.network.NetworkConnection;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implementation of NetworkConnection initialized by another service
 * Provides connection management functionalities.
 *
 */
public class BaseNetworkConnection implements NetworkConnection {
	/** {@inheritDoc} */
	public int getConnectionType() {
		return 0;
	}

	/** {@inheritDoc} */
	public Dictionary getCurrentStatus() {
		// Uses the same keys that setProperties accepts. Hashtable refuses null values, so any
		// provider getter that returns null makes this throw NullPointerException.
		Hashtable props = new Hashtable(10);
		props.put("Enabled",          new Boolean(isEnabled()));
		props.put("Connected",        new Boolean(isConnected()));
		props.put("DNSServers",       provider.getDNS(adapter));
		props.put("Hostname",         provider.getHostName());
		props.put("IP",               provider.getIP(adapter));
		props.put("SubnetMask",       provider.getNetMask(adapter));
		props.put("Gateway",          provider.getGateway(adapter));
		props.put("MACaddress",       provider.getMAC(adapter));
		
		return props;
	}
	
	/**
	 * Determines if the host adapter is currently connected
     * @return boolean
	 */
	public boolean isConnected() {
		return adapter.isLinked();
	}

	/**
	 * Determines if the adapter is enabled
     * @return boolean
	 */
	public boolean isEnabled() {
		return adapter.isEnabled();
	}

	/**
	 * Disables the adapter in the connection - could lead to too aggressive behavior
	 */
	public void disable() {
		// In BaseNetworkAdapter itself connectionEnabled is empty, so this has an effect only with
		// a subclass that overrides it.
		adapter.connectionEnabled(this, false);
	}

	/**
	 * Enables the adapter in the connection
	 */
	public void enable() {
		adapter.connectionEnabled(this, true);
	}

	/**
	 * Sets the connection properties. The avaiables are:
	 * - DNS
     * - HOSTNAME
     * - IP
     * - NET_MASK
     * - GATEWAY
     * - MAC
	* @param connProps
	 */
	public void setProperties(Dictionary connProps) throws Exception {
		Object key, value;
		Enumeration keys = connProps.keys();
		// Keys are applied in the Hashtable's enumeration order. If a provider setter throws, the
		// loop stops and the settings already applied stay in place.
		while(keys.hasMoreElements()) {
			key = keys.nextElement();
			value = connProps.get(key);
			
			if (key.equals("DNSServers")) {
				// Each value is cast to String, so a non-String value raises ClassCastException.
				// Keys not matched by any branch are ignored without error.
				provider.setDNS(adapter, (String) value);
			} else if (key.equals("Hostname")) {
				provider.setHostName((String) value);
			} else if (key.equals("IP")) {
				provider.setIP(adapter, (String) value);
			} else if (key.equals("SubnetMask")) {
				provider.setNetMask(adapter, (String) value);
			} else if (key.equals("Gateway")) {
				provider.setGateway(adapter, (String) value);
			} else if (key.equals("MACaddress")) {
				provider.setMAC(adapter, (String) value);
			}
		}
	}
	
	/**
	 * String representation of this connection
	 * @return String
	 */
	public String toString() {
		// super.toString gives Object's class name and hash, which identifies the instance; the
		// rest queries the adapter and provider live.
		return super.toString() + " enabled:" + isEnabled() + ", connected:" + isConnected() + ", properties: " + getCurrentStatus(); 
	}

	/** a adapter instance */
	private final BaseNetworkAdapter adapter;
	/** a provider instance */
	private final BaseNetworkProvider provider;

    /**
     * Constructor
     * @param adapter adapter
     * @param provider provider
     */
    public BaseNetworkConnection(BaseNetworkAdapter adapter, BaseNetworkProvider provider) {
       this.adapter = adapter;
       this.provider = provider;
    }
	
    /** {@inheritDoc} */
    public String[] getAllSupportedProperties() {
    	// The list depends only on the adapter's access type.
    	return provider.getAllSupportedProperties(adapter.getAccessType());
    }

	/** {@inheritDoc} */
	public String[] getAllWritableProperties() {
		return provider.getAllWritableProperties(adapter.getAccessType());
	}
}
