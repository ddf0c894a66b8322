/*
 * Reads a campaign attribution text file from the app's files directory and passes its contents to
 * native code. The file is deleted only when the native handler returns true, so a later call
 * retries it. The whole check holds the native library's sync object, so it is serialized with
 * other code that locks the same object.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AttributionHandler {
	public static void CheckForAttribution()
	{
		synchronized (NativeGameLib.GetSyncObj()) {
			Context context = MortarGameActivity.sActivity.getBaseContext();
			Log.d("taltatia.mortar", "HandleAttribution called");

			try {
				ApplicationInfo appInfo = context.getApplicationInfo();
				File filesDir = context.getFilesDir();
				String attrFileName;

				// Uses getFilesDir when it exists or can be created. Otherwise it builds the same
				// relative path under the application's data directory.
				if (filesDir != null && (filesDir.exists() || filesDir.mkdirs())) {
					attrFileName = filesDir.getAbsolutePath() + "/engine/installedViaCampaign.txt";
				} else {
					attrFileName = appInfo.dataDir + "/files/engine/installedViaCampaign.txt";
				}

				File attrFile = new File(attrFileName);

				if (attrFile.exists())
				{
					FileInputStream stream = new FileInputStream(attrFile);
					int size = (int) stream.getChannel().size();
					byte[] buffer = new byte[size];
					stream.read(buffer);

					String dataString = "";
					for (int i = 0; i < size; i++) {
						// Each byte is widened to one char, so the bytes 0x41 0x42 give "AB".
						dataString += (char) buffer[i];
					}

					stream.close();

					// The file is removed only once the native side has handled it
					try {
						// An unregistered native method throws an Error rather than an
						// IOException. The inner catch absorbs it and leaves the file in place.
						if (HandleAttributionNative(dataString)) {
							Log.i("installedViaCampaign.txt", "attribution handled succesfully, deleting " + attrFileName);

							if (!attrFile.delete()) {
								Log.e("installedViaCampaign.txt error", "failed to delete " + attrFileName);
							}
						}
					} catch (Error e) {
						Log.i("taltatia.mortar", "HandleAttribution has not been registered natively");
					}
				}
				else
				{
					Log.i("installedViaCampaign.txt", "No attribution file found " + attrFileName);
				}
			}
			catch (IOException e)
			{
				// Read failures are only logged, and the attribution file is left untouched.
				Log.e("installedViaCampaign.txt error", e.getMessage(), e);
			}
		}
	}

	private static native boolean HandleAttributionNative(String attributionData);
}
