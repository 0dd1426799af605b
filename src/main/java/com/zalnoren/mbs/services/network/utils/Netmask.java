/*
 * Wraps a subnet mask held by Int4Bit and adds two checks. One checks that the mask is contiguous;
 * the other checks that two addresses are valid hosts within a single subnet of it.
 */
package com.zalnoren.mbs.services.network.utils;

/**
 * This class represents a subnet mask. It also stores a validate operation for two
 * IP addresses and the subnet mask.
 * The testing of the ip the validation against an ip is executed by the methods
 * in {@link IPAddress}.
 */
public class Netmask extends Int4Bit {
	/**
	 * Creates a new Netmask using a String representation as described
	 * in {@link Int4Bit#Int4Bit(String)}.
	 * @param mask the string representation of the Netmask.
	 * @throws Exception
	 */
	public Netmask(final String mask) throws Exception {
		super(mask);
	}
	
	/**
	 * Creates a new Netmask using a numeric representation - int.
	 * @param mask the numeric representation of the Netmask
	 * @throws Exception
	 */
	public Netmask(final int mask) throws Exception {
		super(mask);
	}

	/**
	 * Validates that two IP address are in the same subnet.
	 * 
	 * @param ip1 the first IP address.
	 * @param ip2 the second IP address.
	 * @throws Exception if the IP addresses aren't inside the same subnet or if
	 * 		one of the IP adresses isn't valid against the mask.
	 */
	public void validate(final IPAddress ip1, final IPAddress ip2) throws Exception {
		// Each address is first checked as a host under this mask, so an all-zeros or all-ones
		// host part fails before the subnet comparison.
		ip1.matchesNetmask(this);
		ip2.matchesNetmask(this);
		// both addresses match the mask, now check whether both are in the same subnet
		if ((intValue() & ip1.intValue()) != (intValue() & ip2.intValue())) {
			throw new Exception(ip1 + " and " + ip2 + " are not in the same subnet described by " + this);
		}		
	}
	
	/**
	 * Validates that the netmask is continuous in bit representation.
	 * @throws Exception
	 */
	public void validate() throws Exception {
		boolean unsetBitFound = false;
		
		// Scans indexes 0 to 31 in getBit's order. The mask passes only if no set bit follows the
		// first unset one, so masks with no set bits or no unset bits pass as well.
		for(int i = 0; i < 32; i++) {
			if(getBit(i)) {
				if(unsetBitFound) {
					throw new Exception("Netmask " + toString() + " is not continuous: " + toBitString());
				}
			} else {
				unsetBitFound = true;
			}
		}
	}

}
