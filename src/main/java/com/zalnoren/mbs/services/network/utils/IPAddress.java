/*
 * Wraps an IPv4 address held by Int4Bit and adds a check that the address is a usable host address
 * under a given subnet mask.
 */
package com.zalnoren.mbs.services.network.utils;

/**
 * This class represents an IP address. It also provides a method to check whether
 * an IP address can be assigned to a given subnet mask
 */
public class IPAddress extends Int4Bit {
	/**
	 * Creates a new IP address using a String representation as described
	 * in {@link Int4Bit#Int4Bit(String)}.
	 * @param address the string representation of the IP.
	 * @throws Exception
	 */
	public IPAddress(final String address) throws Exception {
		super(address);
	}
	
	/**
	 * Creates a new IP address using a numeric representation - int.
	 * @param address the numeric representation of the IP
	 */
	public IPAddress(final int address) {
		super(address);
	}

	/**
	 * Validates the address against a given subnet mask. It means that at least one bit which
	 * does not match the mask is set to zero and at least one bit which does not match the mask
	 * is set to one.
	 * 
	 * @param netmask the subnet mask.
	 * @throws Exception if the validation must fail because of the IP and the subnet mask.
	 */
	public void matchesNetmask(Netmask netmask) throws Exception {
		int hostPart = intValue() & ~netmask.intValue();
		// The allBitsSet exemption matters because for a mask of all ones ~mask is 0. hostPart
		// would then be 0 for any address, and both tests would fire.
		if (hostPart == 0 && !netmask.allBitsSet()) {
			throw new Exception("All host bits of the IP address are set to zero.\n" 
							+ "IP address: " + toString() + "(" + toBitString() + ")\n"
							+ "Netmask: " + netmask.toString() + "(" + netmask.toBitString() + ")");
		}
		if (hostPart == (~netmask.intValue()) && !netmask.allBitsSet()) {
			throw new Exception("All host bits of the IP address are set to one.\n" 
					+ "IP address: " + toString() + "(" + toBitString() + ")\n"
					+ "Netmask: " + netmask.toString() + "(" + netmask.toBitString() + ")");
		}
	}
}
