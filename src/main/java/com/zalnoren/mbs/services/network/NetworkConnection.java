/*
 * One connection of a network adapter: its status, the settings that setProperties writes
 * (IP, SubnetMask, Gateway, DNSServers, Hostname, MACaddress), and enabling or disabling it.
 */
package com.zalnoren.mbs.services.network;

import java.util.Dictionary;

/**
 * Network connection
 */
public interface NetworkConnection {

    /**
     * Returns the type of the connection
     * @return int
     */
    public int getConnectionType();

    /**
     * Returns the current status under the keys that setProperties accepts
     * @return Dictionary
     */
    public Dictionary getCurrentStatus();

    /**
     * Determines if the connection is connected
     * @return boolean
     */
    public boolean isConnected();

    /**
     * Determines if the connection is enabled
     * @return boolean
     */
    public boolean isEnabled();

    /** Disables the connection */
    public void disable();

    /** Enables the connection */
    public void enable();

    /**
     * Sets the connection properties
     * @param connProps names and values
     * @throws Exception if a value is refused
     */
    public void setProperties(Dictionary connProps) throws Exception;

    /**
     * Returns the names of the properties the connection supports
     * @return String[]
     */
    public String[] getAllSupportedProperties();

    /**
     * Returns the names of the properties that can be written
     * @return String[]
     */
    public String[] getAllWritableProperties();
}
