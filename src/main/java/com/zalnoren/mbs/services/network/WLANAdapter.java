/*
 * A network adapter with a Wi-Fi radio, which can scan for the access points in range.
 */
package com.zalnoren.mbs.services.network;

/**
 * WLAN network adapter
 */
public interface WLANAdapter extends NetworkAdapter {

    /**
     * Scans for the access points in range
     * @return WLANAccessPoint[], never null
     */
    public WLANAccessPoint[] scan();
}
