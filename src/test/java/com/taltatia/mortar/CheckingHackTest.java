/*
 * Checks that the integrity report collects the signature digest, installer, debuggable flag,
 * native-library match, emulator and root signals from a faked install. setUp writes a tiny
 * library file and an empty jar whose manifest stores that file's SHA1 digest under an
 * ABI-specific path. It then points the application's source and native-library directories at
 * them and overrides the CPU ABI property to the same ABI. The first test expects a clean report.
 * The second alters the library so its digest no longer matches, and sets a build fingerprint and
 * tags that the report should flag.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class CheckingHackTest {
	/**
	 * One name serves three uses: the written file, the manifest entry path and the argument to
	 * checkIntegrity, so a match depends on all three agreeing.
	 */
	private static final String LIB = "libmortargame.so";
	private ApplicationInfo app;
	private File lib;

	@Before
	public void setUp() throws Exception {
		app = MortarApplication.getContext().getApplicationInfo();
		File dir = new File(MortarApplication.getContext().getCacheDir(), "apk");
		dir.mkdirs();
		lib = new File(dir, LIB);
		// The bytes begin with the ELF magic, and the tamper test changes only the last byte, so
		// the file stays ELF-like while its digest changes.
		Files.write(lib.toPath(), new byte[] { 0x7f, 'E', 'L', 'F', 1 });
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes entry = new Attributes();
		// The digest is Base64 with NO_WRAP, so the manifest value carries no trailing newline.
		entry.putValue("SHA1-Digest", Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(Files.readAllBytes(lib.toPath())), Base64.NO_WRAP));
		// The path embeds the same ABI string that the system property override below sets, so a
		// lookup built from ABI and library name finds this entry.
		manifest.getEntries().put("lib/arm64-v8a/" + LIB, entry);
		File apk = new File(dir, "base.apk");
		// Closing the stream writes the manifest; the jar holds no other entries.
		new JarOutputStream(new FileOutputStream(apk), manifest).close();
		app.sourceDir = apk.getPath();
		app.nativeLibraryDir = dir.getPath();
		ShadowSystemProperties.override("ro.product.cpu.abi", "arm64-v8a");
	}

	@Test
	public void reportsTheAppsIntegrity() throws Exception {
		byte[] cert = { 1, 2, 3, 4 };
		PackageManager pm = MortarApplication.getContext().getPackageManager();
		// Robolectric's mutable package info lets the test choose the signing certificate the
		// report will hash.
		shadowOf(pm).getInternalMutablePackageInfo(app.packageName).signatures = new Signature[] { new Signature(cert) };
		pm.setInstallerPackageName(app.packageName, "com.android.vending");
		app.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		CheckingHack.Result result = CheckingHack.checkIntegrity(LIB);
		// The expected digest uses DEFAULT flags, which end with a newline, unlike the NO_WRAP
		// manifest digest.
		assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(cert), Base64.DEFAULT), result.appSignature);
		assertEquals("com.android.vending", result.installer);
		assertTrue(result.isDebuggable);
		assertTrue(result.isNativeLibsOk);
		assertFalse(result.isEmulator);
		assertFalse(result.isRooted);
	}

	@Test
	public void tamperingEmulatorAndTestKeysAreFlagged() throws Exception {
		// Changing only the last byte makes the file's SHA1 differ from the one stored in the
		// manifest during setUp.
		Files.write(lib.toPath(), new byte[] { 0x7f, 'E', 'L', 'F', 2 });
		ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14/UE1A/1:userdebug/dev-keys");
		ShadowBuild.setTags("test-keys");
		CheckingHack.Result result = CheckingHack.checkIntegrity(LIB);
		assertFalse(result.isNativeLibsOk);
		// This test never sets FLAG_DEBUGGABLE, so the report must read false.
		assertFalse(result.isDebuggable);
		assertTrue(result.isEmulator);
		assertTrue(result.isRooted);
		// No manifest entry exists for this name, so the library check fails even though nothing
		// was tampered with.
		assertFalse(CheckingHack.checkIntegrity("libother.so").isNativeLibsOk);
	}
}
