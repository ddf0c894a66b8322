// Stand-in for Play services' App Set API entry point: hands out the client of the app-set id.
package com.google.android.gms.appset;

import android.content.Context;

public final class AppSet
{
	public static AppSetIdClient getClient(Context context)
	{
		return new AppSetIdClient();
	}
}
