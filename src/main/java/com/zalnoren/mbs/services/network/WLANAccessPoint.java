package com.zalnoren.mbs.services.network;

import java.util.Dictionary;

/**
 * This class utility representing a WLAN access point (AP)
 * It should be used when WLAN connection is handled by this
 * network manager service implementation
 *
 */
public abstract class WLANAccessPoint {
	/**
	 * Represent the SSID on the Access point
	 */
	public static final String   SSID                     = "SSID";
	/**
	 * Represent the channel of the access point
	 */
	public static final String   CHANNEL                  = "Channel";
	/**
	 * Represents the signal strength
	 */
	public static final String   SIGNAL_STRENGHTH         = "SignalStrength";
	/**
	 * Represents the basic transmit rate of the signal
	 */
	public static final String   POSSIBLE_TRANSMIT_RATE   = "PossibleDataTransmitRate";
	/**
	 * Is this Access Point: <code>Infrastructure</code> or <code> Ad Hoc </code>connection.
	 */
	public static final String   BeaconType               = "BeaconType";	
	/**
	 * Specifies the available WEP encryption level
	 */
	public static final String   WEPEncryptionLevel       = "WEPEncryptionLevel";
	/**
	 * Specifies the available BasicEncryptionModes
	 */
	public static final String   BasicEncryptionModes     = "BasicEncryptionModes";
	/**
	 * Specifies the available authentication modes
	 */
	public static final String   BasicAuthenticationMode  = "BasicAuthenticationMode";
	/**
	 * Represents the readable set of WPA encryption modes
	 */
	public static final String   WPA_ENCRYPTION           = "WPAEncryptionModes";
	/**
	 * Represents the readable set of WPA authentication modes
	 */
	public static final String   WPAAuthenticationMode    = "WPAAuthenticationMode";

	/**
	 * If WEP is enabled, is key authentication-based
	 */
	public static final String   WEP_KEY                  = "WEPKey";
	/**
	 * If WEP is enabled, is password-based
	 */
	public static final String   WEP_KEY_PASS              = "KeyPassphrase";

	/**
	 * Returns specific WLAN access point over the WEP methods and encryption levels
	 * 
	 * @return Dictionary
	 */
	public abstract Dictionary getProperties();
}
