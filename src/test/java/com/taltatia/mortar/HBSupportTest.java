/*
 * Exercises the static device, crypto, preference and install-ID helpers in HBSupport on a
 * launched MortarGameActivity. The tests change the Robolectric package-manager features, screen
 * qualifiers, connectivity state and default Locale, and then read each helper's answer. The
 * Locale is restored in a finally block because it is JVM-wide. The crypto test pairs Init with
 * Encrypt and Decrypt, and the preference test clears the private sID field by reflection so that
 * GetUUID has to come up with its ID again.
 */
package com.taltatia.mortar;

import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HBSupportTest {
	private MortarGameActivity a;

	@Before
	public void setUp() {
		TestSupport.reset();
		a = TestSupport.create(TestSupport.launch(null, null)).get();
	}

	@Test
	public void gettersAnswerFromTheDevice() {
		assertEquals("11122003", HBSupport.GetPackageVersion());
		assertEquals("1.11.22", HBSupport.GetPackageVersionShort());
		// GetAdvertisingId returns the ANDROID_ID secure setting exactly as written here.
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		assertEquals("a1b2c3d4", HBSupport.GetAdvertisingId());
		Locale old = Locale.getDefault();
		try {
			// A locale with a variant separates the two formats: GetDeviceLanguage joins language,
			// country and variant with hyphens, while GetDeviceLocale stops after the country;
			// with a language alone both give "fi".
			Locale.setDefault(new Locale("pt", "BR", "POSIX"));
			assertEquals("pt-BR-POSIX", HBSupport.GetDeviceLanguage());
			assertEquals("pt-BR", HBSupport.GetDeviceLocale());
			Locale.setDefault(new Locale("fi"));
			assertEquals("fi", HBSupport.GetDeviceLanguage());
			assertEquals("fi", HBSupport.GetDeviceLocale());
		} finally {
			Locale.setDefault(old);
		}
		// Each IPv4 result must be outside 127.x, and each IPv6 result must be upper-case and not
		// the long form of loopback; if the machine has no addresses, the loops check nothing.
		for (String ip : HBSupport.getIPAddresses(true)) {
			assertTrue(ip, InetAddressUtils.isIPv4Address(ip) && !ip.startsWith("127."));
		}
		for (String ip : HBSupport.getIPAddresses(false)) {
			assertTrue(ip, InetAddressUtils.isIPv6Address(ip) && ip.equals(ip.toUpperCase()) && !ip.equals("0:0:0:0:0:0:0:1"));
		}
	}

	@Test
	public void touchscreenTabletAndWifiFollowTheHardware() {
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		// With all four touchscreen features off, GetTouchscreenCapabilities returns -1; with
		// basic touch plus distinct multitouch it returns 2.
		String[] touch = { FEATURE_TOUCHSCREEN, FEATURE_TOUCHSCREEN_MULTITOUCH, FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT,
				FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND };
		for (String f : touch) {
			pm.setSystemFeature(f, false);
		}
		assertEquals(-1, HBSupport.GetTouchscreenCapabilities());
		pm.setSystemFeature(FEATURE_TOUCHSCREEN, true);
		pm.setSystemFeature(FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
		assertEquals(2, HBSupport.GetTouchscreenCapabilities());

		// The default qualifiers count as a phone, while a 1280 × 800 dp mdpi screen counts as a
		// tablet.
		assertEquals(0, HBSupport.IsDeviceTablet());
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
		assertEquals(1, HBSupport.IsDeviceTablet());

		// GetWifi is 1 only for a connected wifi NetworkInfo; a disconnected one, or none at all,
		// gives 0.
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, HBSupport.GetWifi());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, HBSupport.GetWifi());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals(0, HBSupport.GetWifi());
	}

	@Test
	public void encryptThenDecryptGivesTheZeroPaddedTextWithInitsKey() throws Exception {
		// Init takes two 16-character strings; later only the first is changed, and the old
		// ciphertext then no longer decrypts to the padded text.
		HBSupport.Init("0123456789abcdef", "fedcba9876543210");
		byte[] secret = HBSupport.Encrypt("hello");
		// Output is whole 16-byte blocks: "hello" (5 bytes) encrypts to 16 bytes, and Decrypt
		// returns it with 11 trailing zero bytes, while a full 16-byte input grows to 32.
		byte[] padded = Arrays.copyOf("hello".getBytes(), 16);
		assertEquals(16, secret.length);
		assertFalse(Arrays.equals(padded, secret));
		assertArrayEquals(padded, HBSupport.Decrypt(secret));
		assertEquals(32, HBSupport.Encrypt("0123456789abcdef").length);
		// Accented text survives the round trip once trim drops the zero padding, since trim
		// removes characters at or below space.
		assertEquals("h\u00e9llo w\u00f6rld", new String(HBSupport.Decrypt(HBSupport.Encrypt("h\u00e9llo w\u00f6rld"))).trim());
		HBSupport.Init("ffffffffffffffff", "fedcba9876543210");
		assertFalse(Arrays.equals(padded, HBSupport.Decrypt(secret)));
	}

	@Test
	public void preferencesInstallIdAndKeepScreenOn() throws Exception {
		// An unset key reads as false and does not exist until SetBoolPreference writes it.
		assertFalse(HBSupport.PreferenceKeyExists("music"));
		assertFalse(HBSupport.GetBoolPreference("music"));
		HBSupport.SetBoolPreference("music", true);
		assertTrue(HBSupport.PreferenceKeyExists("music"));
		assertTrue(HBSupport.GetBoolPreference("music"));

		// Clearing the cached sID makes GetUUID produce an ID, which must be a valid UUID also
		// stored in the INSTALLATION file; clearing it again shows that the same ID comes back.
		ReflectionHelpers.setStaticField(HBSupport.class, "sID", null);
		String id = HBSupport.GetUUID();
		UUID.fromString(id);
		assertEquals(id, HBSupport.GetUUID());
		File file = new File(a.getFilesDir(), "INSTALLATION");
		assertEquals(id, new String(Files.readAllBytes(file.toPath())));
		ReflectionHelpers.setStaticField(HBSupport.class, "sID", null);
		assertEquals(id, HBSupport.GetUUID());

		// SetKeepScreenOn sets the flag on the activity's surface view, and the change is visible
		// without idling the looper.
		HBSupport.SetKeepScreenOn(true);
		assertTrue(a.GetSurfaceView().getKeepScreenOn());
		HBSupport.SetKeepScreenOn(false);
		assertFalse(a.GetSurfaceView().getKeepScreenOn());
	}
}
