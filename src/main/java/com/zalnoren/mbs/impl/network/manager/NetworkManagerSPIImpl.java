/*
 * Turns callbacks from network adapter providers into Event Admin events. start opens a
 * ServiceTracker on the EventAdmin service with no customizer. Each callback fetches the current
 * EventAdmin from it and posts a NetworkEvent; if none is registered, it drops the event and
 * writes a debug note. The adapter and connection callbacks go through postEvent with a fixed
 * topic, while the two WLAN callbacks build a one-entry property dictionary holding the access
 * point data. start must come before any callback or stop.
 */
package com.zalnoren.mbs.impl.network.manager;

import com.zalnoren.mbs.services.eventadmin.EventProperties;
import com.zalnoren.mbs.services.network.NetworkAdapter;
import com.zalnoren.mbs.services.network.NetworkConnection;
import com.zalnoren.mbs.services.network.NetworkEvent;
import com.zalnoren.mbs.services.network.WLANAccessPoint;
import com.zalnoren.mbs.services.network.WLANAdapter;
import com.zalnoren.mbs.services.network.spi.NetworkManagerSPI;

import java.util.Dictionary;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.event.EventAdmin;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Implementation of NetworkManagerSPI class
 */
public class NetworkManagerSPIImpl implements NetworkManagerSPI {

    private ServiceTracker eventAdminTracker;
    
    public void start(BundleContext bc) throws InvalidSyntaxException {
        eventAdminTracker = new ServiceTracker(bc, EventAdmin.class.getName(), null);
        // Once open, the tracker follows EventAdmin registrations, and getService returns the
        // current service or null without a new registry lookup.
        eventAdminTracker.open();
    }
    
    public void stop() {
        // After close, getService returns null, so later callbacks drop their events.
        eventAdminTracker.close();
    }
    
    /**
     * Posting an event via the Event Admin service
     */
    private void postEvent(String topic, NetworkAdapter adapter, NetworkConnection connection) {
        // Fetched on every call, so an Event Admin that appears or goes away later is noticed;
        // null means none is registered.
        EventAdmin eventAdmin = (EventAdmin) eventAdminTracker.getService();
        
        if (eventAdmin != null) {
            // The message is built only when debugging is on, so normal posting does no string
            // concatenation.
            if (ManagerActivator.debug) {
                String dbgMsg = "topic: " + topic;
                if (adapter != null)
                    dbgMsg += ", adapter: " + adapter.getName();
                if (connection != null)
                    dbgMsg += ", connection: " + connection;
                ManagerActivator.debug("Send event: " + dbgMsg);
            }
            // No extra properties: topic, adapter and connection make up the whole event, and
            // connection is null for adapter events.
            NetworkEvent event = new NetworkEvent(topic, null, adapter, connection);
            // EventAdmin.postEvent delivers asynchronously, so the provider's callback does not
            // wait for event handlers.
            eventAdmin.postEvent(event);
        }
        else {
            if (ManagerActivator.debug)
                ManagerActivator.debug("Event Admin service is missing.");
        }
    }

    public void accessPointSignal(WLANAdapter adapter, WLANAccessPoint ap) {
        EventAdmin eventAdmin = (EventAdmin) eventAdminTracker.getService();
        
        if (eventAdmin != null) {
            // Holds only the access point, stored under a key equal to the event topic, so a
            // handler reads it back with the topic string.
            Dictionary props = new EventProperties(1, 1.0f);
            props.put("NetworkAdapter/WLAN/Signal", ap);

            NetworkEvent event = new NetworkEvent(
                "NetworkAdapter/WLAN/Signal", props, adapter, null);
            eventAdmin.postEvent(event);
        }
        else {
            if (ManagerActivator.debug)
                ManagerActivator.debug("Event Admin service is missing.");
        }
    }

    public void accessPointsFound(WLANAdapter adapter, WLANAccessPoint[] ap) {
        EventAdmin eventAdmin = (EventAdmin) eventAdminTracker.getService();
        
        if (eventAdmin != null) {
            Dictionary props = new EventProperties(1, 1.0f);
            // Here the value stored under the topic key is the whole array of access points passed
            // in.
            props.put("NetworkAdapter/WLAN/Found", ap);

            NetworkEvent event = new NetworkEvent(
                "NetworkAdapter/WLAN/Found", props, adapter, null);
            eventAdmin.postEvent(event);
        }
        else {
            if (ManagerActivator.debug)
                ManagerActivator.debug("Event Admin service is missing.");
        }
    }
    
    /**
     * Post an event of adding a new network adapter
     */
    public void networkAdapterAdded(NetworkAdapter adapter) {
        // Each adapter and connection callback below only picks a fixed topic and passes its
        // arguments on to postEvent.
        postEvent("NetworkAdapter/Added", adapter, null);
    }

    /**
     * Post an event of disabling a network adapter
     */
    public void networkAdapterDisabled(NetworkAdapter adapter) {
        postEvent("NetworkAdapter/Disabled", adapter, null);
    }

    /**
     * Post an event of enabling a network adapter
     */
    public void networkAdapterEnabled(NetworkAdapter adapter) {
        postEvent("NetworkAdapter/Enabled", adapter, null);
    }

    /**
     * Post an event of linking of a network adapter
     */
    public void networkAdapterLinked(NetworkAdapter adapter) {
        postEvent("NetworkAdapter/Linked", adapter, null);
    }

    /**
     * Post an event of removing of a network adapter
     */
    public void networkAdapterRemoved(NetworkAdapter adapter) {
        postEvent("NetworkAdapter/Removed", adapter, null);
    }

    /**
     * Post an event of unlinking of a network adapter
     */
    public void networkAdapterUnlinked(NetworkAdapter adapter) {
        postEvent("NetworkAdapter/Unlinked", adapter, null);
    }

    /** 
     * Post an event that a connection has been connected
     */
    public void networkConnectionConnected(NetworkAdapter adapter, NetworkConnection con) {
        postEvent("NetworkConnection/Connected", adapter, con);
    }

    /**
     * Post an event of creating of a connection
     */
    public void networkConnectionCreated(NetworkAdapter adapter, NetworkConnection con) {
        postEvent("NetworkConnection/Created", adapter, con);
    }

    /**
     * Post an event of destroying of a connection
     */
    public void networkConnectionDestroyed(NetworkAdapter adapter, NetworkConnection con) {
        postEvent("NetworkConnection/Destroyed", adapter, con);
    }

    /**
     * Post an event of disabling of a network connection
     */
    public void networkConnectionDisabled(NetworkAdapter adapter, NetworkConnection con) {
        postEvent("NetworkConnection/Disabled", adapter, con);
    }

    /** Post an event that a connection has been disconnected */
    public void networkConnectionDisconnected(NetworkAdapter adapter, NetworkConnection con) {
        postEvent("NetworkConnection/Disconnected", adapter, con);
    }

    /**
     * Post an event of enabling of a network connection
     */
    public void networkConnectionEnabled(NetworkAdapter adapter, NetworkConnection con) {
        postEvent("NetworkConnection/Enabled", adapter, con);
    }

    /** Post an event notifying of changing of the status of a connection */
    public void networkConnectionStatusChanged(NetworkAdapter adapter, NetworkConnection con) {
        postEvent("NetworkConnection/Status", adapter, con);
    }
}
