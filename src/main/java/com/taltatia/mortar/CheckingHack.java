/*
 * Collects facts about the device and the installed package into a Result: whether the device
 * looks rooted or emulated, whether the app is debuggable, its installer package, a Base64 SHA-1
 * of its first signing certificate, and whether a native library on disk matches the digest
 * recorded in the APK manifest. checkIntegrity runs each check once against the application
 * context. Most checks catch their own exceptions and fall back to false or null, so only the
 * debuggable and installer lookups can throw out of checkIntegrity.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class CheckingHack {
    private static final String TAG = "CheckingHack";
    public static final boolean DEBUG_LOG = false;

    /**
     * Filled by checkIntegrity; installer and appSignature can be null.
     */
    public static class Result {
        public boolean isEmulator;
        public boolean isDebuggable;
        public String installer;
        public String appSignature;
        public boolean isRooted;
        public boolean isNativeLibsOk;
    }

    public static boolean isDeviceRooted() {
        // Evaluation short-circuits, so the later checks run only if the earlier ones find
        // nothing.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    private static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
        // Finding any one of these fixed paths counts as rooted.
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su" };
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * Runs which to look for su; any output line counts as found, and any failure, including which
     * itself being missing, counts as not found.
     */
    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            // Destroying the process in finally releases it whichever branch returns.
            if (process != null) process.destroy();
        }
    }

    public static String getInstaller(final Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /**
     * Reads a system property by reflection on SystemProperties.get(String); the method is static,
     * so the target passed to invoke is ignored.
     */
    private static String getSystemProperty(String name) throws Exception {
        Class<?> systemPropClass = Class.forName("android.os.SystemProperties");
        return (String) systemPropClass.getMethod("get", new Class[] { String.class }).invoke(systemPropClass, name);
    }

    private static Integer getSystemPropertyInt(String name) throws Exception {
        // Integer.decode accepts decimal, 0x hex or leading-zero octal; an empty or non-numeric
        // value throws, which checkEmulator treats as false.
        return Integer.decode(getSystemProperty(name));
    }

    /**
     * Four separate hints each default to false when their lookup throws; any single true result
     * marks the device as an emulator.
     */
    public static boolean checkEmulator() {
        boolean goldfish = false;
        try {
            goldfish = getSystemProperty("ro.hardware").contains("goldfish");
        } catch (Exception e1) {
        }

        boolean emu = false;
        try {
            emu = getSystemPropertyInt("ro.kernel.qemu") > 0;
        } catch (Exception e2) {
        }

        boolean sdk = false;
        try {
            sdk = getSystemProperty("ro.product.model").equals("sdk");
        } catch (Exception e3) {
        }

        boolean genericFing = false;
        try {
            genericFing = Build.FINGERPRINT.startsWith("generic");
        } catch (Exception e4) {
        }

        return emu || goldfish || sdk || genericFing;
    }

    public static boolean checkDebuggable(Context context) {
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Hashes the first signer's certificate bytes with SHA and Base64-encodes the digest with
     * DEFAULT flags, which append a trailing newline. Returns null when there are no signatures or
     * anything throws.
     */
    public static String getAppSignature(Context context) {
        try {
            @SuppressWarnings("deprecation")
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Streams the file through SHA-1 in 64 KiB chunks and stops when read returns zero or less;
     * returns null if the file cannot be opened or read.
     */
    static byte[] CalculateHash(String filepath) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");

            InputStream is = null;
            try {
                is = new FileInputStream(filepath);
                byte[] buf = new byte[64 * 1024];
                while (true) {
                    int readed = is.read(buf);
                    if (readed > 0) md.update(buf, 0, readed);
                    if (readed <= 0) break;
                }
            } finally {
                if (is != null) is.close();
            }
            return md.digest();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Tries the ABI properties in order. For the first ABI whose manifest entry
     * lib/<abi>/<libName> has a SHA1-Digest, it returns whether that digest equals libHash. An ABI
     * without an entry or digest throws inside the try and moves on to the next. Returns false
     * when no ABI matches.
     */
    static boolean ValidateNativeLibs(Manifest manifest, byte[] libHash, String libName) {
        Map<String, Attributes> attrs;

        attrs = new HashMap<String, Attributes>();
        attrs = manifest.getEntries();

        // Try each ABI property in turn: ro.product.cpu.abi, ro.product.cpu.abi2, ...
        for (int i = 1;; i++) {
            String prop = "ro.product.cpu.abi" + (i == 1 ? "" : i);

            String cpuInfo = null;
            try {
                cpuInfo = getSystemProperty(prop);
            } catch (Exception e) {
            }

            if (cpuInfo == null || cpuInfo.length() == 0) {
                break;
            }

            try {
                String key = "lib/" + cpuInfo + "/" + libName;
                Attributes attributes = attrs.get(key);
                String digestBase64 = attributes.getValue("SHA1-Digest");
                byte[] digest = Base64.decode(digestBase64, Base64.DEFAULT);
                // A null libHash, which CalculateHash returns on failure, never equals a decoded
                // digest, so that case returns false here.
                if (Arrays.equals(libHash, digest) == false) {
                    return false;
                }
                return true;
            } catch (Exception ex) {
            }
        }
        return false;
    }

    /**
     * Hashes the library in the installed native library directory and compares it against the
     * manifest of the APK at sourceDir. Any exception is logged, with placeholders for null names,
     * and yields false.
     */
    static boolean LibrariesIntegrity(Context context, String libName) {
        boolean result = true;
        ApplicationInfo ai = context.getApplicationInfo();
        try {
            byte[] libFileHash = CalculateHash(ai.nativeLibraryDir + "/" + libName);
            JarFile jarFile = new JarFile(ai.sourceDir);
            Manifest manifest = jarFile.getManifest();

            result = ValidateNativeLibs(manifest, libFileHash, libName);
        } catch (Exception e) {
            String nativeLibraryDir = ai.nativeLibraryDir;
            if (nativeLibraryDir == null) {
                nativeLibraryDir = "[ai.nativeLibraryDir was null]";
            }
            if (libName == null) {
                libName = "[libName was null]";
            }

            Log.e(TAG, "Exception while generating hash for: " + nativeLibraryDir + "/" + libName);
            result = false;
        }
        return result;
    }

    /**
     * Uses the application context from MortarApplication; the root check runs last and may start
     * a short-lived process.
     */
    public static Result checkIntegrity(final String nativeLibName) {
        Application context = MortarApplication.getContext();

        String appSignature = getAppSignature(context);
        boolean isEmulator = checkEmulator();
        boolean isDebuggable = checkDebuggable(context);
        String installer = getInstaller(context);
        boolean isNativeLibsOk = LibrariesIntegrity(context, nativeLibName);

        Result result = new Result();
        result.isDebuggable = isDebuggable;
        result.isEmulator = isEmulator;
        result.installer = installer;
        result.appSignature = appSignature;
        result.isRooted = isDeviceRooted();
        result.isNativeLibsOk = isNativeLibsOk;

        return result;
    }
}
