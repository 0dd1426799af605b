/*
 * Picks one network adapter provider for each adapter access type and merges their adapters into a
 * single list. A ServiceTracker reports each NetworkAdapterProvider service to addingService and
 * removedService. Every tracked provider is kept in allProviders, while providersTable maps each
 * access type to the provider with the highest ranking. A provider gets the shared
 * NetworkManagerSPIImpl through init when it first wins a type, and deinit once it holds none.
 * getNetworkAdapters walks providersTable and asks each assigned provider for its adapters. start
 * must run before any other call, because it builds the fields the tracker callbacks use.
 */
package com.zalnoren.mbs.impl.network.manager;

import com.zalnoren.mbs.services.network.NetworkAdapter;
import com.zalnoren.mbs.services.network.NetworkManager;
import com.zalnoren.mbs.services.network.spi.NetworkAdapterProvider;
import com.zalnoren.util.hash.HashIntObjNS;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Main Network Manager implementation
 */
public class NetworkManagerImpl implements NetworkManager, ServiceTrackerCustomizer {

    /** The context of the bundle */
    private BundleContext bc;
    
    /** Service tracker for adapter providers */
    private ServiceTracker providersTracker;
    
    /** Vector with all network adapter providers that are currently registered */
    private Vector allProviders;

    /** This hashtable contains a key - the access type and an assigned adapter
     *  provider. The providers are switched dynamically when providers are registered/
     *  unregistered
     */
    private HashIntObjNS providersTable;
    
    /** Service Provider Interface - Network Manager */
    private NetworkManagerSPIImpl managerSpi;
    
    /**
     * Start in Network Manager
     * @throws InvalidSyntaxException
     */
    public void start(BundleContext bc) throws InvalidSyntaxException { 
        this.bc = bc;
        
        // Initialization
        allProviders = new Vector();
        // Keys are the access type plus one, because a zero key marks an empty slot. So type 0 is
        // stored under key 1 and type 3 under key 4.
        providersTable = new HashIntObjNS(10);
        managerSpi=new NetworkManagerSPIImpl();
        // Started before the tracker opens. Opening can call addingService at once for providers
        // already registered, and a winning provider receives managerSpi through init.
        managerSpi.start(bc);
        
        // Open service tracking for adapter providers
        providersTracker = new ServiceTracker(bc, NetworkAdapterProvider.class.getName(), this);
        providersTracker.open();
    }

    /**
     * Stop the Network Manager
     */
    public void stop() {
        // closing service tracking for adapter providers
        if (providersTracker != null) {
            // Closing the tracker calls removedService for each tracked provider. That
            // deinitializes the providers in use while managerSpi is still running; a promoted
            // successor may be initialized and then removed in turn. The tables are cleared only
            // afterwards.
            providersTracker.close();
            providersTracker = null;
        }

        // Destroying of fields
        allProviders.removeAllElements();
        providersTable.removeAll();
        managerSpi.stop();
        bc = null;
    }
    
    /**
     * Returns all installed adapters (all access types).
     */
    public NetworkAdapter[] getNetworkAdapters() {
        Vector currentAdapters = new Vector();
        
        // Iterating all access types for supported network adapters
        try {
            // The table's raw key array, walked directly. Its length counts slots, not only stored
            // types, so the logged total can include empty slots.
            int[] allAdapterTypes = providersTable.keys;

            if (allAdapterTypes.length == 0)
                if (ManagerActivator.debug)
                    ManagerActivator.debug("No supported adapters");

            if (ManagerActivator.debug)
                ManagerActivator.debug("Total adapter types: " + allAdapterTypes.length);
            
            for (int i=0; i<allAdapterTypes.length; i++) {
                // A zero key marks an empty slot of the table
                if (allAdapterTypes[i] == 0)
                    continue;
                // Undoes the plus-one shift, e.g. key 4 gives type 3.
                int type = allAdapterTypes[i] - 1;
                NetworkAdapterProvider provider =  (NetworkAdapterProvider) providersTable.get(allAdapterTypes[i]);
                if (provider != null) {
                    if (ManagerActivator.debug)
                        ManagerActivator.debug("Found supported adapter type " + type  + ", provider " + provider.getProviderName());
                    NetworkAdapter[] providerAdapters = provider.getNetworkAdapters();
                    // A null array from the provider counts as no adapters.
                    int count = (providerAdapters == null) ? 0 : providerAdapters.length;
                    if (ManagerActivator.debug)
                        ManagerActivator.debug("Found " + count + " installed adapters of type " + type  + ", from " + provider.getProviderName());
                    // Discarding adapters supporting other types
                    // The provider might return adapters for other
                    // types, because it provides a general facility
                    for(int a=0; a<count; a++) {
                        NetworkAdapter adapter = providerAdapters[a];
                        if (ManagerActivator.debug)
                            ManagerActivator.debug("Adapter [" + a + "], type: " + adapter.getAccessType() + " -> " + adapter.toString());
                        // Only adapters whose access type equals the type this provider holds are
                        // kept. E.g. a provider holding type 2 that returns adapters of types 2
                        // and 5 adds only the type-2 adapter here. Its type-5 adapter is collected
                        // only when the walk reaches key 6 and the provider held there returns it.
                        if (adapter.getAccessType() == type)
                            currentAdapters.add(adapter);
                    }
                }
            }
        }
        catch (Throwable t) {
            // Any failure, including one thrown by a provider, is logged and ends the walk; the
            // adapters gathered so far are still returned.
            ManagerActivator.error("Error while getting network adapters", t);
        }
        if (ManagerActivator.debug)
            ManagerActivator.debug("Total number of adapters:" + currentAdapters.size());
        // Never null: with no providers or no matching adapters the result is an empty array.
        NetworkAdapter[] array = new NetworkAdapter[currentAdapters.size()];
        currentAdapters.copyInto(array);
        return array;
    }

    /**
     * Tracks a newly registered adapter provider and assigns it to the
     * adapter types for which it has the highest ranking.
     */
    public Object addingService(ServiceReference reference) {
        Object service = bc.getService(reference);
        // Any other object falls through to return null, so the tracker does not track it.
        if (service instanceof NetworkAdapterProvider) {
            NetworkAdapterProvider provider = (NetworkAdapterProvider) service;
            // Every provider is remembered even if it wins no type, so removedService can later
            // promote it through searchAllProviders.
            allProviders.addElement(service);
            
            if (ManagerActivator.debug)
                ManagerActivator.debug("Registered new adapter provider: " + provider.getProviderName() + ", ranking: " + provider.getRankingLevel());
            
            // Handling newly installed provider
            // Looking if the currently installed adapter properties are better than the saved ones
            // If yes changing the saved properties (for the concrete adapter)
            // and updating the properties in the properties table
            int[] supportedAdapters = provider.getSupportedNetworkAdapters();
            // A provider with no types is still tracked, but it is never initialized because no
            // type is assigned to it.
            if (supportedAdapters == null || supportedAdapters.length == 0)
                ManagerActivator.error("No supported adapters by provider: " + provider.getProviderName() + ", ranking: " + provider.getRankingLevel());
            
            // Search for the best provider of each adapter
            if (supportedAdapters != null) {
                boolean providerAccepted = false;
                // A set, so a provider replaced on several types is handled once.
                Set replacedProviders = new HashSet();
                for (int i=0; i<supportedAdapters.length; i++) {
                    int adapterType = supportedAdapters[i];
                    if (ManagerActivator.debug)
                        ManagerActivator.debug("Supported adapter type " + adapterType);
                    // Looks up the current holder of this type under the shifted key.
                    NetworkAdapterProvider currentProvider = 
                        (NetworkAdapterProvider) providersTable.get(adapterType + 1);
                    // There is already such an adapter provider with better ranking
                    // or equal ranking (the first wins)
                    if (currentProvider != null && 
                            provider.getRankingLevel() <= currentProvider.getRankingLevel()) {
                        if (ManagerActivator.debug)
                            ManagerActivator.debug("Provider has lower ranking for adapter type " + adapterType + " than provider " + currentProvider.getProviderName());
                    } else {
                        // This provider is better
                        if (ManagerActivator.debug)
                            ManagerActivator.debug("Provider has highest ranking for adapter type " + adapterType);
                        // E.g. the holder has ranking 5: a new provider with ranking 5 loses,
                        // while one with ranking 6 takes the type and the old holder goes into
                        // replacedProviders.
                        providersTable.put(adapterType + 1, provider);
                        providerAccepted = true;
                        if (currentProvider != null)
                            replacedProviders.add(currentProvider);
                    }
                }
                // This provider has at least one property higher than the currently
                // installed adapter providers
                if (providerAccepted) {
                    // Deinitializing replaced providers that are not used anymore
                    Iterator it = replacedProviders.iterator();
                    while (it.hasNext()) {
                        NetworkAdapterProvider replacedProvider = (NetworkAdapterProvider) it.next();
                        // Checked only after the whole loop, so a replaced provider that still
                        // holds another type stays initialized. Old providers are deinitialized
                        // before the new one's init.
                        if ( !isProviderUsed(replacedProvider) )
                            replacedProvider.deinit();
                    }
                    // Initializing a new adapter provider
                    provider.init(managerSpi);
                }
            }
            // Returned whether or not the provider won a type, so the tracker keeps tracking it
            // and later reports its removal.
            return service;
        }
        bc.ungetService(reference);
        return null;
    }

    /** Modified service - not used */
    public void modifiedService(ServiceReference reference, Object service) {}

    /** 
     * When using a concrete adapter provider, this
     * method is called after unregistering. In this method
     * all registered providers are gone through and the properties
     * are replaced by the currently installed ones.
     */
    public void removedService(ServiceReference reference, Object service) {
        // The provider leaves allProviders first, so searchAllProviders below cannot pick the
        // departing provider again.
        if (service instanceof NetworkAdapterProvider) {
            // Unregistering the provider
            allProviders.removeElement(service);
            
            NetworkAdapterProvider provider = (NetworkAdapterProvider) service;
            
            if (ManagerActivator.debug)
                ManagerActivator.debug("Removed adapter provider: " + provider.getProviderName() + ", ranking: " + provider.getRankingLevel());

            int[] supportedAdapters = provider.getSupportedNetworkAdapters();
            if (supportedAdapters != null) {
                boolean providerWasUsed = false;
                Set newlyAddedProviders = new HashSet();
                for (int i=0; i<supportedAdapters.length; i++) {
                    int adapterType = supportedAdapters[i];
                    
                    NetworkAdapterProvider currentProvider = (NetworkAdapterProvider) providersTable.get(adapterType + 1);
                    // Identity check: only types this provider actually holds are reassigned, and
                    // types where it lost stay as they are.
                    if (currentProvider == provider) { 
                        // The unregistered provider is currently used
                        providerWasUsed = true;
                        providersTable.remove(adapterType + 1);
                        
                        if (ManagerActivator.debug)
                            ManagerActivator.debug("Removed provider " + provider.getProviderName() + " for adapter type " + adapterType);
                        
                        // Searching of new provider(if any)
                        NetworkAdapterProvider nextProvider = searchAllProviders(adapterType);
                        // isProviderUsed runs before the put, so a successor that already holds
                        // another type, and so has already been through init, is not initialized a
                        // second time.
                        if (nextProvider != null) {
                            // Saving the newly added provider if it is not used
                            // for any other properties
                            if (!isProviderUsed(nextProvider))
                                newlyAddedProviders.add(nextProvider);
                            providersTable.put(adapterType + 1, nextProvider);
                            if (ManagerActivator.debug)
                                ManagerActivator.debug("Changed provider " + nextProvider.getProviderName() + " for adapter type " + adapterType);
                        }
                        else {
                            if (ManagerActivator.debug)
                                ManagerActivator.debug("No more providers for adapter type " + adapterType);
                        }
                    }
                }
                
                // The provider is used for at least one property
                if (providerWasUsed) {
                    // Runs only if the provider held at least one type, which matches the init it
                    // got when assigned. The departing provider is deinitialized before its
                    // successors are initialized.
                    provider.deinit();
                    Iterator it = newlyAddedProviders.iterator();
                    while (it.hasNext()) { 
                        // Initialization of all new providers that 
                        // will be used for some properties
                        NetworkAdapterProvider newProvider = (NetworkAdapterProvider) it.next();
                        newProvider.init(managerSpi);
                    }
                }
            }
        }
        // Releases the service object that addingService got.
        bc.ungetService(reference);
    }
    
    /** 
     * Just going though all other adapter providers that are
     * currently registered and returns the best one supporting
     * a particular adapter type. If no other adapter providers 
     * support this adapter type, NULL is returned.
     */
    private NetworkAdapterProvider searchAllProviders(int adapterType) {
        NetworkAdapterProvider foundProvider = null;
        // The first supporting provider is taken whatever its ranking, as addingService takes a
        // free type; after it the test is strict greater-than, so on equal rankings the one
        // earliest in allProviders, i.e. tracked first, wins.
        int foundRanking = -1;
        
        int n = allProviders.size();
        for (int p = 0; p < n; p++) {
            NetworkAdapterProvider provider = (NetworkAdapterProvider) allProviders.elementAt(p);
            int[] supportedAdapters = provider.getSupportedNetworkAdapters();
            // A provider that reports no type list is tracked too, and is skipped here.
            for(int a=0; supportedAdapters != null && a < supportedAdapters.length; a++) {
                if (adapterType == supportedAdapters[a]) {
                    if (foundProvider == null || provider.getRankingLevel() > foundRanking) {
                        foundProvider = provider;
                        foundRanking = provider.getRankingLevel();
                    }
                }
            }
        }
        return foundProvider;
    }
    
    /** 
     * Checks if some provider is used currently for some adapter
     */
    private boolean isProviderUsed(NetworkAdapterProvider provider) {
        // Compares by identity against every slot of the table's raw value array, so the cost
        // grows with the table's capacity.
        Object providerValues[] = providersTable.values;
        for (int i=0; i<providerValues.length; i++)
            if (providerValues[i] != null && providerValues[i] == provider)
                return true;
        return false;
    }
}
