/*
 * Stand-in for the maker's util library: an int-keyed hash table with open addressing. The slots
 * are the public arrays keys and values; a zero key marks an empty slot, so a value put under key 0
 * is held beside the arrays. The table doubles when it would run out of empty slots.
 */
package com.zalnoren.util.hash;

/**
 * Hash table from int keys to objects
 */
public class HashIntObjNS {

    /** slot keys, 0 for an empty slot */
    public int[] keys;
    /** slot values */
    public Object[] values;

    /** number of used slots */
    private int count;
    /** value under key 0 */
    private Object zeroValue;

    /**
     * Constructor
     * @param capacity initial number of slots
     */
    public HashIntObjNS(int capacity) {
        keys = new int[Math.max(capacity, 2)];
        values = new Object[keys.length];
    }

    /** Returns the slot where a search for the key starts */
    private int start(int key) {
        return (key & 0x7fffffff) % keys.length;
    }

    /** Returns the slot holding the key, or -1 */
    private int find(int key) {
        for (int i = start(key); keys[i] != 0; i = (i + 1) % keys.length) {
            if (keys[i] == key)
                return i;
        }
        return -1;
    }

    /**
     * Returns the value under the key, or null
     * @param key key
     * @return Object
     */
    public Object get(int key) {
        if (key == 0)
            return zeroValue;
        int i = find(key);
        return i < 0 ? null : values[i];
    }

    /**
     * Puts the value under the key, replacing an old one
     * @param key key
     * @param value value
     */
    public void put(int key, Object value) {
        if (key == 0) {
            zeroValue = value;
            return;
        }
        int i = find(key);
        if (i < 0) {
            // One slot always stays empty, so every search ends.
            if (count + 2 > keys.length)
                grow();
            for (i = start(key); keys[i] != 0; i = (i + 1) % keys.length)
                ;
            keys[i] = key;
            count++;
        }
        values[i] = value;
    }

    /**
     * Removes the key and its value
     * @param key key
     */
    public void remove(int key) {
        if (key == 0) {
            zeroValue = null;
            return;
        }
        int i = find(key);
        if (i < 0)
            return;
        keys[i] = 0;
        values[i] = null;
        count--;
        // The rest of the run is put again, so no search stops early at the freed slot.
        for (int j = (i + 1) % keys.length; keys[j] != 0; j = (j + 1) % keys.length) {
            int k = keys[j];
            Object v = values[j];
            keys[j] = 0;
            values[j] = null;
            count--;
            put(k, v);
        }
    }

    /** Removes all keys */
    public void removeAll() {
        keys = new int[keys.length];
        values = new Object[keys.length];
        count = 0;
        zeroValue = null;
    }

    /** Doubles the slots and puts every entry again */
    private void grow() {
        int[] oldKeys = keys;
        Object[] oldValues = values;
        keys = new int[oldKeys.length * 2];
        values = new Object[keys.length];
        count = 0;
        for (int i = 0; i < oldKeys.length; i++) {
            if (oldKeys[i] != 0)
                put(oldKeys[i], oldValues[i]);
        }
    }
}
