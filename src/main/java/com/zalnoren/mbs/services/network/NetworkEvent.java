/*
 * An Event Admin event about a network adapter and, for connection topics, one of its
 * connections. The adapter and connection travel with the event object itself.
 */
package com.zalnoren.mbs.services.network;

import java.util.Dictionary;

import org.osgi.service.event.Event;

/**
 * Network event
 */
public class NetworkEvent extends Event {

    /** the adapter the event is about */
    private final NetworkAdapter adapter;
    /** the connection the event is about, may be null */
    private final NetworkConnection connection;

    /**
     * Constructor
     * @param topic event topic
     * @param props event properties, may be null
     * @param adapter network adapter
     * @param connection network connection, may be null
     */
    public NetworkEvent(String topic, Dictionary props, NetworkAdapter adapter, NetworkConnection connection) {
        super(topic, props);
        this.adapter = adapter;
        this.connection = connection;
    }

    /**
     * Returns the adapter of this event
     * @return NetworkAdapter
     */
    public NetworkAdapter getNetworkAdapter() {
        return adapter;
    }

    /**
     * Returns the connection of this event, or null
     * @return NetworkConnection
     */
    public NetworkConnection getNetworkConnection() {
        return connection;
    }
}
