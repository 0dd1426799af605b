/*
 * The property dictionary of an event, a Hashtable sized by its caller.
 */
package com.zalnoren.mbs.services.eventadmin;

import java.util.Hashtable;

/**
 * Event properties
 */
public class EventProperties extends Hashtable {

    /**
     * Constructor
     * @param initialCapacity initial capacity
     * @param loadFactor load factor
     */
    public EventProperties(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }
}
