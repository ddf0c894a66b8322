/*
 * Checks the character-by-character access to the local IP address in MortarGameActivity:
 * lengthLocalIpAddress gives the count, each getLocalIpAddressCharacter call returns the next
 * character, and a call past the end returns -1; with no address, the spelled string must be
 * empty.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalIpTest {
	@Test
	public void characterPairSpellsLocalAddressThenEnds() throws Exception {
		// A null address is allowed; otherwise it must not be a loopback address.
		String address = MortarGameActivity.getLocalIpAddress();
		if (address != null) {
			assertFalse(InetAddress.getByName(address).isLoopbackAddress());
		}
		StringBuilder spelled = new StringBuilder();
		for (int i = MortarGameActivity.lengthLocalIpAddress(); i > 0; i--) {
			spelled.append((char) MortarGameActivity.getLocalIpAddressCharacter());
		}
		assertEquals(address == null ? "" : address, spelled.toString());
		assertEquals(-1, MortarGameActivity.getLocalIpAddressCharacter());
	}
}
