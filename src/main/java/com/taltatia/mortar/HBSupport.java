/*
 * Static helpers that a game layer calls for device and app facts, user preferences, a few UI
 * actions, and AES encryption of small payloads. Most methods read from one of two activity
 * references, Advertising.activity or MortarGameActivity.sActivity, or from the application
 * context, so whichever a method uses must be set before it is called. Encrypt and Decrypt share
 * the key and IV strings that Init replaces, so Init has to run first if other values are wanted.
 * GetUUID caches its result in a static field backed by a file written on first use. The
 * preference helpers all share one private preferences file.
 */
package com.taltatia.mortar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.util.InetAddressUtils;

public class HBSupport {
	/**
	 * Turned into AES key bytes with the platform default charset on each Encrypt or Decrypt call,
	 * so its byte length must be 16, 24 or 32.
	 */
	private static String keyString = "KEY_PLACEHOLDER_";
	/**
	 * Its default-charset bytes must be exactly 16 long, the AES block size that CBC needs for an
	 * IV.
	 */
	private static String initializationvectorString = "IV_PLACEHOLDER__";
	
	/**
	 * Replaces both values for all later calls. Nothing is checked here, so a key or IV of the
	 * wrong byte length fails only when Encrypt or Decrypt initializes the cipher.
	 */
	public static void Init(String key, String IV) {
		keyString = key;
		initializationvectorString = IV;
	}
	
	/**
	 * Uses the same key and IV as Encrypt. With NoPadding the input length must be a multiple of
	 * 16, and the zero bytes Encrypt appended stay in the returned plaintext for the caller to
	 * strip.
	 */
	public static byte[] Decrypt(byte[] encrypted) throws Exception{ 
		byte[] keyBytes= keyString.getBytes(); 
		byte[] iv= initializationvectorString.getBytes(); 
		   
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES"); 

		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding"); 
		cipher.init(Cipher.DECRYPT_MODE,keySpec,ivSpec); 

		return cipher.doFinal(encrypted);
	}
	
	public static byte[] Encrypt(String string) throws Exception {
		byte[] keyBytes= keyString.getBytes(); 
		byte[] iv= initializationvectorString.getBytes(); 
		IvParameterSpec ivSpec = new IvParameterSpec(iv);

		byte[] bytes = string.getBytes();
		// Rounds up to the next multiple of 16 and leaves the extra bytes zero, because NoPadding
		// only accepts whole blocks. For example, 5 bytes become 16 and 20 become 32, while an
		// exact 16 still gains a full zero block to make 32.
		byte[] block = new byte[bytes.length + (16 - bytes.length % 16)]; 
		System.arraycopy(bytes, 0, block, 0, bytes.length);

		SecretKeySpec keySpec = new SecretKeySpec(keyBytes,"AES"); 

		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding"); 
		cipher.init(Cipher.ENCRYPT_MODE,keySpec,ivSpec); 

		return cipher.doFinal(block); 
	}
	
	public static boolean HasPermission(String permissionString) 
	{
		// checkCallingOrSelfPermission reports this app's own grant when it is not serving an IPC
		// call.
		return MortarApplication.getContext().checkCallingOrSelfPermission(permissionString) == PackageManager.PERMISSION_GRANTED;
	}
	
	public static String GetAndroidID()
	{
    	String androidId =
    			Settings.Secure.getString( MortarApplication.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
    	
		String result = "";

		// Settings can return null; it is turned into an empty string so callers never get null.
		if ( androidId != null )
			result = androidId;
		
		return result;
	}
	
	public static boolean IsGooglePlayServicesAvailable()
	{
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable( MortarApplication.getContext() ) == ConnectionResult.SUCCESS;
    }
	
    public static String GetAdvertisingId()
    {
		Log.d( "taltatia.Mortar", "Calling HBSupport::GetAdvertisingId()" );
		
        // Looks up GetAdvertisingId on GooglePlayServicesUtility by name, with no instance and no
        // arguments, and casts the result to a String.
        String advertisingID = (String) GeneralUtilities.CallClassMethodAndReturn( null, "com.taltatia.mortar.GooglePlayServicesUtility", "GetAdvertisingId", null );
        
		// A null or empty advertising id falls back to the Android ID, which can itself be empty.
		if ( advertisingID == null || advertisingID.length() < 1 )
		{
			Log.d( "taltatia.Mortar", "No advertising id found, using GetAndroidID() instead: " + advertisingID );
			advertisingID = GetAndroidID();
		}
		
        return advertisingID;
	}
	
	public static boolean PreferenceKeyExists( String keyString )
	{
		// All three preference helpers open the same private file named MortarGameActivity.
		// GetBoolPreference returns false for a missing key, so this check is the way to tell an
		// unset key from a stored false.
		SharedPreferences prefs = Advertising.activity.getSharedPreferences("MortarGameActivity", MortarGameActivity.MODE_PRIVATE);
		return prefs.contains( keyString );
	}
	
	public static boolean GetBoolPreference( String keyString )
	{
		SharedPreferences prefs = Advertising.activity.getSharedPreferences("MortarGameActivity", MortarGameActivity.MODE_PRIVATE);
		return prefs.getBoolean( keyString, false );
	}
	
	public static void SetBoolPreference( String keyString, boolean value )
	{
		SharedPreferences preferences = Advertising.activity.getSharedPreferences("MortarGameActivity", MortarGameActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(keyString, value);
		// commit writes synchronously, so the calling thread waits until the value is stored.
		editor.commit();
	}
	
	public static void SetKeepScreenOn(final boolean value)
	{
		// View changes must run on the UI thread, so the flag is posted there and this method
		// returns before it takes effect.
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				MortarGameActivity.sActivity.GetSurfaceView().setKeepScreenOn(value);
				
			}
		});
	}
	
	public static boolean HasSystemFeature(String featureString)
	{
		return MortarGameActivity.sActivity.getPackageManager().hasSystemFeature(featureString);
	}
	
	public static int GetTouchscreenCapabilities()
	{
		// Each later feature check overwrites the earlier one, so the highest supported level
		// wins: -1 none, 0 touchscreen, 1 multitouch, 2 distinct multitouch, 3 jazzhand. A device
		// reporting touchscreen and multitouch but not distinct multitouch yields 1.
		int capabilitiesMask = -1;
		
		if(Advertising.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
			capabilitiesMask = 0;
		
		if(Advertising.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH))
			capabilitiesMask = 1;
		
		if(Advertising.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT))
			capabilitiesMask = 2;
		
		if(Advertising.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND))
			capabilitiesMask = 3;
		
		return capabilitiesMask;
	}
	
	public static int GetPhysicalScreenSizeTypeMask()
	{
		// Returns the whole screenLayout bitfield, not just the size, so a caller must mask it,
		// for example with Configuration.SCREENLAYOUT_SIZE_MASK, to get the size class.
		return Advertising.activity.getResources().getConfiguration().screenLayout;
	}
	
	public static int GetDensityDPIType()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		Advertising.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Gives the density bucket of the default display in dots per inch, such as 160 or 320.
		return metrics.densityDpi;
	}
	
	public static String GetAccountEmails()
	{
		AccountManager accountManager = AccountManager.get(Advertising.activity); 
		Account[] accounts = accountManager.getAccounts();
		
		String result = "";
		// Appends every account name followed by a comma, then the last comma is cut off. Names a
		// and b give "a,b", and no accounts give an empty string.
		for(Account account : accounts)
		{
			result += account.name + ",";
		}
		if (result.length() == 0)
			return "";
		
		result = result.substring(0, result.length()-1);
		return result;
	}
	
	public static String GetGoogleAccount()
	{
		AccountManager accountManager = AccountManager.get(Advertising.activity);
		// Only the first account of type com.google is returned, or an empty string if there is
		// none.
		Account[] accounts = accountManager.getAccountsByType("com.google");
		
		if(accounts.length > 0)
			return accounts[0].name;
		else
			return "";
	}
	
	public static String GetAndroidVersion()
	{
		return new Integer(Build.VERSION.SDK_INT).toString();
	}
	
	public static String GetPackageName()
	{
		return Advertising.activity.getPackageName();
	}
	
	public static String GetManufacturer()
	{
		return Build.MANUFACTURER;
	}
	
	public static String GetModel()
	{
		return Build.MODEL;
	}
	
	public static int GetWifi()
	{	
		ConnectivityManager connManager = (ConnectivityManager) Advertising.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Returns 1 only when a Wi-Fi network exists and is connected; a device without Wi-Fi also
		// gives 0.
		if(mWifi != null && mWifi.isConnected())
		{
			return 1;
		}
		return 0;
	}
	
	public static int GetTVDevice()
	{	
		UiModeManager manager = (UiModeManager) Advertising.activity.getSystemService(Context.UI_MODE_SERVICE);
		if(manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
		{
			return 1;
		}
		return 0;
	}
	
	public static String GetCountry()
	{
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		Log.i( "taltatia.Mortar", "Country is " + country );
		return country;
	}
	
	public static void HomeOut()
	{
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME); 
		startMain.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		MortarGameActivity.sActivity.startActivity(startMain);
	}
	
	public static String GetPackageVersion()
	{
		Context context = Advertising.activity;
		// If the package lookup throws, the result stays -1 and is returned as the string "-1".
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_META_DATA ).versionCode;
		} catch (Exception e) {
			Log.e( "taltatia.Mortar", e.toString() );
		}
		return new Integer( versionCode ).toString();
	}
	
	public static String GetPackageVersionShort()
	{
		Context context = Advertising.activity;
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_META_DATA ).versionName;
		} catch (Exception e) {
			Log.e( "taltatia.Mortar", e.toString() );
		}
		return versionName;
	}
	
	public static String GetDeviceID()
	{
		// Check permissions beforehand, or Android will kill the app.  
		// Assumes apps requiring device ID should have already declared READ_PHONE_STATE
		if ( !HasPermission("android.permission.READ_PHONE_STATE") )
			return "";
		
		// Each failure below returns an empty string rather than null.
		Object service = Advertising.activity.getSystemService(Context.TELEPHONY_SERVICE);
		if ( service == null )
			return "";
		
		TelephonyManager telephonyManager = (TelephonyManager) service;
		if ( telephonyManager == null )
			return "";
		
		if ( telephonyManager.getDeviceId() == null )
			return "";
		
		return telephonyManager.getDeviceId();
	}
	
	public static String GetDeviceLanguage()
	{
	    Locale current = Locale.getDefault();
	    	    
		String languageString = current.getLanguage();
		String countryString = current.getCountry();
		String variantString = current.getVariant();
		
		// Joins language, country and variant with hyphens and skips the empty parts. For example,
		// en, US and no variant give "en-US".
		if(countryString != null && countryString.length() > 0){
			countryString = "-" + countryString;
		} else {
			countryString = "";
		}
		if(variantString != null && variantString.length() > 0){
			variantString = "-" + variantString;
		} else {
			variantString = "";
		}
		        	    
	    return languageString + countryString + variantString;
	}

	/**
	 * Builds the same form as GetDeviceLanguage but leaves out the variant.
	 */
	public static String GetDeviceLocale()
	{
	    Locale current = Locale.getDefault();
	    
	    String languageString = current.getLanguage();
	    String countryString = current.getCountry();
		if (countryString.length() > 0)
		{
			languageString = languageString.concat("-").concat(countryString);
		}

	    return languageString;
	}
	
	public static long GetDeviceTotalRAM()
    {
        long totalRAM = 0;
 
        try
        {
            FileReader fileReader = new FileReader( "/proc/meminfo" );
            BufferedReader bufferedReader = new BufferedReader( fileReader, 8192 );
            String loadLine = bufferedReader.readLine();
 
            while( loadLine != null )
            {
                // A meminfo line looks like "MemTotal:   3887012 kB". Splitting on runs of
                // whitespace puts the kilobyte count at index 1, and dividing by 1024 gives whole
                // megabytes: 3887012 / 1024 = 3795.
                String[] values = loadLine.split( "\\s+" );
 
                if( values.length >= 2 )
                {
                    if( values[ 0 ].indexOf( "MemTotal" ) >= 0 )
                    {
                        int memoryValue = Integer.valueOf( values[ 1 ] );
                        totalRAM = memoryValue / 1024;
                        break;
                    }
                }
 
                loadLine = bufferedReader.readLine();
            }
 
            bufferedReader.close();
        }
        catch( IOException e )
        {
        }
 
        // Stays 0 if the file cannot be read or has no MemTotal line.
        return totalRAM;
    }
	
	private static void ShowUpdateDialog(final String marketplace)
	{
		// The dialog has to be shown from the UI thread, so UpdateDialog is posted there.
		Advertising.activity.runOnUiThread(new Runnable() { 
            public void run() 
            { 
            	Advertising.activity.UpdateDialog(marketplace);
            } 
    	});
	}
	
	// Required for unique ID
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null; 
	/**
	 * Synchronized so that two first calls cannot both create the file. The first call in a
	 * process reads the file, after writing a fresh random UUID to the app's private files
	 * directory if the file is missing. Later calls return the cached value, which stays the same
	 * across restarts until app data is cleared, and any I/O error is rethrown unchecked.
	 */
	public synchronized static String GetUUID() {
	    if (sID == null) { 
	        File installation = new File( Advertising.activity.getFilesDir(), INSTALLATION);
	        try {
	            if (!installation.exists())
	                writeInstallationFile(installation);
	            sID = readInstallationFile(installation);
	        } catch (Exception e) {
	            throw new RuntimeException(e);
	        }
	    }
	    return sID;
	}
	public static int IsDeviceTablet()
	{
		DisplayMetrics dm = new DisplayMetrics();

		Advertising.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Estimates the diagonal in inches from pixels and the density bucket. At 1080x1920 and
		// 480 the diagonal is about 2203 / 480 = 4.6, giving 0; at 1600x2560 and 320 it is about
		// 3019 / 320 = 9.4, giving 1. Because densityDpi is a bucket rather than the panel's true
		// density, the size is approximate.
		double diagonalPixels = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels);
		double screenInches = diagonalPixels / (double) dm.densityDpi;

		// Tablet if the screen is greater then 6.5inch
		if (screenInches > 6.5)
		{
			return 1;
		}
		else
			return 0;
	}

	private static String readInstallationFile(File installation) throws IOException {
	    RandomAccessFile f = new RandomAccessFile(installation, "r");
	    // Reads the whole file and decodes it in the default charset; the file holds only the UUID
	    // text that writeInstallationFile stores.
	    byte[] bytes = new byte[(int) f.length()];
	    f.readFully(bytes);
	    f.close();
	    return new String(bytes);
	}

	private static void writeInstallationFile(File installation) throws IOException {
	    FileOutputStream out = new FileOutputStream(installation);
	    String id = UUID.randomUUID().toString();
	    out.write(id.getBytes());
	    out.close();
	}
	
	public static int GetMusicStreamMaxVolume()
	{
		AudioManager audio = (AudioManager)MortarGameActivity.sActivity.getSystemService(Context.AUDIO_SERVICE);
		// Returns 0 when no audio service is available.
		if(audio != null){
			return audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		}
		return 0;	
	}

	public static int GetMusicStreamVolume()
	{
		AudioManager audio = (AudioManager)MortarGameActivity.sActivity.getSystemService(Context.AUDIO_SERVICE);
		if(audio != null)
		{
			return audio.getStreamVolume( AudioManager.STREAM_MUSIC );
		}
		return 0;	
	}
	
	public static int AreHeadphonesConnected()
	{
		AudioManager audio = (AudioManager)MortarGameActivity.sActivity.getSystemService(Context.AUDIO_SERVICE);
		if(audio != null){
			// Only a wired headset is checked; it returns 1 when one is plugged in.
			if(audio.isWiredHeadsetOn())
			{
				return 1;
			}
		}
		return 0;	
	}
	
	/**
	 * With useIPv4 true it returns non-loopback IPv4 addresses. With false it returns every other
	 * non-loopback address, with any zone suffix cut off, so "FE80::1%WLAN0" becomes "FE80::1".
	 * Addresses are upper-cased. An error on one interface skips only that interface, and an error
	 * listing interfaces returns whatever was gathered, possibly an empty array.
	 */
	public static String[] getIPAddresses(boolean useIPv4) {
	    List<String> addrs = new LinkedList<String>();
	    try {
	        List<NetworkInterface> interfaces = Collections.list( NetworkInterface.getNetworkInterfaces() );
	        for (NetworkInterface intf : interfaces) {
	            try
	            {
	                List<InetAddress> list = Collections.list( intf.getInetAddresses() );
	                for (InetAddress addr : list)
	                {
		                if ( !addr.isLoopbackAddress() )
	                    {
		                    String sAddr = addr.getHostAddress().toUpperCase();
		                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
		                    if ( useIPv4 )
		                    {
		                        if ( isIPv4 )
		                            addrs.add(sAddr);
		                    }
		                    else
		                    {
		                        if ( !isIPv4 )
		                        {
		                            // Drop IPv6 zone suffix
		                            int delim = sAddr.indexOf('%'); 
		                            addrs.add(delim<0 ? sAddr : sAddr.substring(0,delim));
		                        }
		                    }
	                    }
	                }   
	            }
	            catch ( Exception e )
	            {
	            }
	        }
	    } 
	    catch ( Exception ex )
	    {
	    
	    }
	    return addrs.toArray(new String[addrs.size()]);
	}
}
