/*
 * The service that other bundles use to reach the network adapters. The implementation picks the
 * best-ranked NetworkAdapterProvider for each access type and merges their adapters.
 */
package com.zalnoren.mbs.services.network;

/**
 * Network Manager service
 */
public interface NetworkManager {

    /**
     * Returns all installed adapters (all access types), never null.
     * @return NetworkAdapter[]
     */
    public NetworkAdapter[] getNetworkAdapters();
}
