/*
 * Rules the address checks rest on: dotted-quad parsing and its errors, the host-bit checks of
 * IPAddress.matchesNetmask and both Netmask.validate checks.
 */
package com.zalnoren.mbs.services.network.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AddressRulesTest {

	@Test
	void int4BitParsesDottedQuadsAndRefusesMalformedOnes() throws Exception {
		Int4Bit value = new Int4Bit("192.168.0.1");
		// Each octet is shifted in 8 bits: 192 is 0xC0 and 168 is 0xA8, giving 0xC0A80001.
		assertEquals(0xC0A80001, value.intValue());
		assertEquals("192.168.0.1", value.toString());
		assertEquals("11000000101010000000000000000001", value.toBitString());
		// 192 is 11000000, so bit 0, the most significant, is set and bit 2 is clear.
		assertTrue(value.getBit(0));
		assertFalse(value.getBit(2));
		assertTrue(new Int4Bit("255.255.255.255").allBitsSet());
		// The first and fourth strings have three and five parts, the second exceeds 255, the
		// third is not numeric, and "-1" parses but fails the range check.
		String[] bad = { "1.2.3", "256.0.0.1", "a.b.c.d", "1.2.3.4.5", "-1.0.0.0" };
		for (int i = 0; i < bad.length; i++) {
			Exception e = assertThrows(Exception.class, new Int4BitOf(bad[i]), bad[i]);
			assertNotNull(e.getMessage(), bad[i]);
		}
	}

	@Test
	void matchesNetmaskRefusesAllZeroOrAllOneHostBits() throws Exception {
		Netmask mask = new Netmask("255.255.255.0");
		// Host byte 5 under /24 is neither all zeros nor all ones, so the call returns normally.
		new IPAddress("10.9.0.5").matchesNetmask(mask);
		new IPAddress("10.9.0.0").matchesNetmask(new Netmask("255.255.255.255"));
		assertTrue(assertThrows(Exception.class, () -> new IPAddress("10.9.0.0").matchesNetmask(mask))
				.getMessage().contains("set to zero"));
		assertTrue(assertThrows(Exception.class, () -> new IPAddress("10.9.0.255").matchesNetmask(mask))
				.getMessage().contains("set to one"));
	}

	@Test
	void netmaskValidateChecksContiguityAndSameSubnet() throws Exception {
		new Netmask("255.255.240.0").validate();
		// An all-zero mask has no ones, so there are no gaps and it counts as contiguous.
		new Netmask("0.0.0.0").validate();
		assertTrue(assertThrows(Exception.class, () -> new Netmask("255.0.255.0").validate())
				.getMessage().contains("not continuous"));
		// Scanning from bit 0, zeros come before ones, so the mask is refused.
		assertThrows(Exception.class, () -> new Netmask("0.0.0.255").validate());
		Netmask mask = new Netmask("255.255.255.0");
		mask.validate(new IPAddress("10.9.0.5"), new IPAddress("10.9.0.6"));
		assertTrue(assertThrows(Exception.class,
				() -> mask.validate(new IPAddress("10.9.0.5"), new IPAddress("10.9.1.6")))
				.getMessage().contains("not in the same subnet"));
		assertThrows(Exception.class, () -> mask.validate(new IPAddress("10.9.0.5"), new IPAddress("10.9.0.255")));
	}

	/** parses one value */
	private static class Int4BitOf implements org.junit.jupiter.api.function.Executable {
		/**
		 * assertThrows needs an Executable, so this class wraps the Int4Bit constructor for each
		 * string.
		 */
		private final String text;
		Int4BitOf(String text) { this.text = text; }
		public void execute() throws Exception { new Int4Bit(text); }
	}
}
