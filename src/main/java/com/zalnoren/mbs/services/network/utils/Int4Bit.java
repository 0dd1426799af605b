/*
 * A 32-bit value such as an IPv4 address or a subnet mask, read from and written as a dotted quad.
 * Bit index 0 is the most significant bit, the order in which Netmask.validate scans a mask.
 */
package com.zalnoren.mbs.services.network.utils;

import java.util.StringTokenizer;

/**
 * Four-byte value
 */
public class Int4Bit {

	/** the value */
	private final int value;

	/**
	 * Creates the value from a dotted quad such as <code>192.168.0.1</code>.
	 * @param quad four decimal numbers from 0 to 255, separated by dots
	 * @throws Exception if the string is not such a quad
	 */
	public Int4Bit(final String quad) throws Exception {
		if (quad == null || quad.startsWith(".") || quad.endsWith(".") || quad.indexOf("..") != -1) {
			throw new Exception("Not a dotted quad: '" + quad + "'");
		}
		StringTokenizer parts = new StringTokenizer(quad, ".");
		if (parts.countTokens() != 4) {
			throw new Exception("Not a dotted quad: '" + quad + "'");
		}
		int result = 0;
		while (parts.hasMoreTokens()) {
			String part = parts.nextToken();
			int number;
			try {
				number = Integer.parseInt(part);
			} catch (NumberFormatException e) {
				throw new Exception("Not a number: '" + part + "' in '" + quad + "'");
			}
			if (number < 0 || number > 255 || part.startsWith("+")) {
				throw new Exception("Out of range 0-255: '" + part + "' in '" + quad + "'");
			}
			result = (result << 8) | number;
		}
		value = result;
	}

	/**
	 * Creates the value from its numeric representation
	 * @param value the 32 bits
	 */
	public Int4Bit(final int value) {
		this.value = value;
	}

	/**
	 * Returns the 32 bits
	 * @return int
	 */
	public int intValue() {
		return value;
	}

	/**
	 * Returns the bit at the index, 0 being the most significant
	 * @param index from 0 to 31
	 * @return boolean
	 */
	public boolean getBit(final int index) {
		return ((value >>> (31 - index)) & 1) == 1;
	}

	/**
	 * Returns whether all 32 bits are set
	 * @return boolean
	 */
	public boolean allBitsSet() {
		return value == -1;
	}

	/**
	 * Returns the 32 bits as characters 0 and 1, the most significant first
	 * @return String
	 */
	public String toBitString() {
		StringBuffer bits = new StringBuffer(32);
		for (int i = 0; i < 32; i++) {
			bits.append(getBit(i) ? '1' : '0');
		}
		return bits.toString();
	}

	/**
	 * Returns the dotted quad
	 * @return String
	 */
	public String toString() {
		return (value >>> 24) + "." + ((value >>> 16) & 0xff) + "." + ((value >>> 8) & 0xff) + "." + (value & 0xff);
	}
}
