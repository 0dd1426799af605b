/*
 * One network adapter as the NetworkManager reports it: its identity, access type, flags, adapter
 * properties and connections, and enabling or disabling it. The access-type constants are numbered
 * from 0; a provider names the ones it supports.
 */
package com.zalnoren.mbs.services.network;

import java.util.Dictionary;
import java.util.Vector;

/**
 * Network adapter
 */
public interface NetworkAdapter {

    /** Access type of a wired Ethernet adapter */
    public static final int ACCESS_TYPE_ETHERNET = 0;

    /** Access type of a WLAN 802.11x adapter */
    public static final int ACCESS_TYPE_WLAN = 1;

    /**
     * Returns the adapter name
     * @return String
     */
    public String getName();

    /**
     * Returns the id of this adapter
     * @return String
     */
    public String getId();

    /** Disables the adapter */
    public void disable();

    /** Enables the adapter */
    public void enable();

    /**
     * Returns the access type, one of the ACCESS_TYPE constants
     * @return int
     */
    public int getAccessType();

    /**
     * Returns the general type of the adapter
     * @return int
     */
    public int getNetworkType();

    /**
     * Returns the adapter properties, such as the MAC
     * @return Dictionary
     */
    public Dictionary getAdapterProperties();

    /**
     * Returns the NetworkConnection objects of this adapter
     * @return Vector
     */
    public Vector getConnections();

    /**
     * Returns if the adapter is enabled
     * @return boolean
     */
    public boolean isEnabled();

    /**
     * Returns if the adapter is connected
     * @return boolean
     */
    public boolean isLinked();

    /**
     * Returns if the adapter is a loopback one
     * @return boolean
     */
    public boolean isLoopback();

    /**
     * Returns if the adapter is a virtual one
     * @return boolean
     */
    public boolean isVirtual();

    /**
     * Returns the names of the properties the adapter supports
     * @return String[]
     */
    public String[] getAllSupportedProperties();

    /**
     * Returns the names of the properties that can be written
     * @return String[]
     */
    public String[] getAllWritableProperties();
}
