package com.taltatia.mortar;

import android.app.Application;

/**
 * The application (named in the manifest). getContext gives the running instance to code that has
 * no activity at hand.
 */
public class MortarApplication extends Application
{
	private static MortarApplication s_instance = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		s_instance = this;
	}

	public static Application getContext()
	{
		return s_instance;
	}
}
