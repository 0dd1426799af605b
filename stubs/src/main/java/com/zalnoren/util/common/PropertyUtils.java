/*
 * Stand-in for the maker's util library: reads framework properties, which the launcher sets from
 * its -D arguments and which fall back to the Java system properties.
 */
package com.zalnoren.util.common;

import org.osgi.framework.BundleContext;

/**
 * Property helpers
 */
public class PropertyUtils {

    /**
     * Returns the framework property, or the default when it is not set
     * @param bc bundle context
     * @param key property name
     * @param defaultValue default
     * @return String
     */
    public static String getProperty(BundleContext bc, String key, String defaultValue) {
        String value = bc.getProperty(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Returns whether the framework property is <code>true</code>
     * @param bc bundle context
     * @param key property name
     * @return boolean
     */
    public static boolean getBoolean(BundleContext bc, String key) {
        return Boolean.valueOf(bc.getProperty(key)).booleanValue();
    }
}
