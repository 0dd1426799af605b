/*
 * Models one network adapter whose live state comes from a BaseNetworkProvider. Enabling,
 * disabling, link checks, the MAC and the property lists are delegated to the provider, which is
 * passed this adapter as the argument. A cached enabled flag is set by the constructor, enable,
 * disable and updateEnabled, and isEnabled returns it only when the provider query throws. The
 * adapter also keeps the list of its BaseNetworkConnection objects. Those connections route their
 * enable and disable calls back through connectionEnabled, which does nothing in this class.
 * Failures are logged only when a Log was given.
 */
package com.zalnoren.mbs.services.network.utils;

import com.zalnoren.mbs.services.network.NetworkAdapter;
import com.zalnoren.util.ref.Log;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation of NetworkAdapter initialized by another service
 *
 */
public class BaseNetworkAdapter implements NetworkAdapter {

	/** log, may be null */
	private final Log log;	
	/** low-level provider */
	private final BaseNetworkProvider provider;
	/** adapter's name */
	private final String id;
	/** adapter access type */
	private final int accessType;
    /** adapter loopback */
    private final boolean isLoopback;
    /** adapter virtual */
    private final boolean isVirtual;
    /** adapter enabled or disabled*/
    private boolean isEnabled;

    /** all adapter connections */
    protected Vector connections;
    /** adapter's default connection */
    protected BaseNetworkConnection defaultConnection;

    /**
     * Constructor
     * @param log log
     * @param provider provider
     * @param id adapter's name
     * @param accessType adapter access type
     * @param isLoopback wether loopback adapter
     * @param isVirtual wether virtual adapter
     */
    public BaseNetworkAdapter(Log log, final BaseNetworkProvider provider, final String id, final int accessType,
            boolean isLoopback, boolean isVirtual) {
    	this.log = log;
        this.provider = provider;
        this.id = id;
        this.accessType = accessType;
        this.isLoopback = isLoopback;
        this.isVirtual = isVirtual;
        // Starts as enabled without asking the provider. This value matters only as the fallback
        // for isEnabled, until enable, disable or updateEnabled change it.
        this.isEnabled = true;

        connections = new Vector();
    }

    /**
     * Constructor
     * @param provider provider
     * @param id adapter's name
     * @param accessType adapter access type
     * @param isLoopback wether loopback adapter
     * @param isVirtual wether virtual adapter
     */
    public BaseNetworkAdapter(final BaseNetworkProvider provider, final String id, final int accessType,
								boolean isLoopback, boolean isVirtual) {
    	// Delegates with a null log, so every failure in enable, disable and isEnabled is then
    	// swallowed without any record.
    	this(null, provider, id, accessType, isLoopback, isVirtual);
    }

    /** Sets the default connection and adds it to the connections if not present */
    public void setDefaultConnection(final BaseNetworkConnection defaultConnection) {
        this.defaultConnection = defaultConnection;
        // Vector.contains uses equals, which BaseNetworkConnection does not override. The same
        // instance is never added twice, but a different instance with the same adapter and
        // provider is added.
        if (!connections.contains(defaultConnection)) {
            connections.addElement(defaultConnection);
        }
    }

    /** Updates the cached enabled state */
    public void updateEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Returns the adapter name
     * @return adapter name
     */
    public String getName() {
        return id;
    }

    /**
     * Disables the adapter/connection
     */
    public void disable() {
        try {
            // The cached flag changes only after the provider call returns normally; on an
            // exception it keeps its old value.
            provider.enableAdapter(this, false);
            isEnabled = false;
        } catch (Exception e) {
			if (null != log) {
				log.error("Cannot disable network adapter: '" + id + '\'', e);
			}
        }
    }

    /**
     * Enables the adapter/connection
     */
    public void enable() {
        try {
            provider.enableAdapter(this, true);
            isEnabled = true;
        } catch (Exception e) {			
			if (null != log) {
				log.error("Cannot enable network adapter: '" + id + '\'', e);
			}
        }
    }

    /**
     * Returns the access type of the connection
     * @see <code>NetworkAdapter</code>
     * @return int
     */
    public int getAccessType() {
        return accessType;
    }

    /**
     * Returns only the adapter propelties
     * - MAC
     * @return Dictionary
     */
    public Dictionary getAdapterProperties() {
        String mac = provider.getMAC(this);

        // A new Hashtable is built on each call. Hashtable rejects null values, so a null MAC from
        // the provider makes this method throw NullPointerException.
        Hashtable props = new Hashtable(10);
        props.put("id", id);
        props.put("MACaddress", mac);

        return props;
    }

    /**
     * Returns all the connections for this adapter
     * @return Vector
     */
    public Vector getConnections() {
        // Returns a copy of the list, so callers can add or remove entries without touching this
        // adapter's connections. The connection objects themselves are shared.
        Vector clonedConnections = new Vector(connections.size());
        clonedConnections.addAll(connections);
        return clonedConnections;
    }

    /**
     * Returns the general type of the adapter
     * @see <code>NetworkAdapter</code>
     * @return int
     */
    public int getNetworkType() {
        return 0;
    }

    /**
     * Returns if the adapter is enabled
     * @return boolean
     */
    public boolean isEnabled() {
        try {
            // The provider is the source of truth here; the cached flag is used only when this
            // call throws.
            return provider.isEnabledAdapter(this);
        } catch (Exception e) {
			if (null != log) {
				log.error("Cannot check if network adapter is enabled, adapter is '" + id + '\'', e);
			}
            return isEnabled;
        }
    }

    /**
     * Returns if the adapter is connected
     * @return boolean
     */
    public boolean isLinked() {
        // Unlike isEnabled there is no fallback here, since the provider's isLinked declares no
        // exception.
        return provider.isLinked(this);
    }

    /**
     * Returns if the adapter is a loopback one
     * @return boolean
     */
    public boolean isLoopback() {
        return isLoopback;
    }

    /**
     * Returns if the adapter is a virtual one
     * @return boolean
     */
    public boolean isVirtual() {
        return isVirtual;
    }

    /**
     * Returns the id of this adapter
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * Method that should be overriden by sub-implemntations that present from types: IrDA, Ethernet, WLAN 802.11x etc.
     * @param connection network connection
     * @param isEnabled enabled or disabled
     */
    protected void connectionEnabled(final BaseNetworkConnection connection, boolean isEnabled) {
    }

    /**
     * The string representation of this object
     * @return String
     */
    public String toString() {
        // Calls the provider three times (enabled, linked, MAC), so the string shows live state.
        // Through getAdapterProperties it throws if getMAC returns null.
        return "id=" + id + ", accessType=" + accessType + ", loopback=" + isLoopback + ", virtual=" + isVirtual +
                ", enabled=" + isEnabled() + ", linked=" + isLinked() + ", props=" + getAdapterProperties();
    }

    /**
     * Returns the low-level provider
     * @return BaseNetworkProvider
     */
    protected BaseNetworkProvider getProvider() {
        return provider;
    }

	/** {@inheritDoc} */
	public String[] getAllSupportedProperties() {
		// The list is chosen by access type only, so all adapters of the same type on one provider
		// report the same properties.
		return provider.getAllSupportedProperties(accessType);
	}

	/** {@inheritDoc} */
	public String[] getAllWritableProperties() {
		return provider.getAllWritableProperties(accessType);
	}
}
