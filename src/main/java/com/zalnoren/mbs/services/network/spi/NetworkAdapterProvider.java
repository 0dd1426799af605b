/*
 * A provider of network adapters for some access types, registered as a service. The
 * NetworkManager picks the best-ranked provider per access type, calls init when a provider first
 * wins a type, and deinit once it holds none.
 */
package com.zalnoren.mbs.services.network.spi;

import com.zalnoren.mbs.services.network.NetworkAdapter;

/**
 * Network adapter provider
 */
public interface NetworkAdapterProvider {

    /**
     * Returns the adapters of this provider
     * @return NetworkAdapter[]
     */
    public NetworkAdapter[] getNetworkAdapters();

    /**
     * Returns the access types this provider supports
     * @return int[]
     */
    public int[] getSupportedNetworkAdapters();

    /**
     * Returns the ranking; the highest wins an access type
     * @return int
     */
    public int getRankingLevel();

    /**
     * Returns the name of the provider
     * @return String
     */
    public String getProviderName();

    /**
     * Called when the provider is put in use
     * @param networkManagerSPI the callbacks to report changes to
     */
    public void init(NetworkManagerSPI networkManagerSPI);

    /** Called when the provider is no longer in use */
    public void deinit();
}
