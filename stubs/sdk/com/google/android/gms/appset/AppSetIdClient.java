// Stand-in for Play services' AppSetIdClient: an app-scoped id generated once per install and kept.
package com.google.android.gms.appset;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class AppSetIdClient
{
	private static Object sInstall;
	private static String sId;

	private static synchronized String id()
	{
		Object install = ActivityThread.currentApplication();
		if (sId == null || sInstall != install)
		{
			sInstall = install;
			sId = UUID.randomUUID().toString();
		}
		return sId;
	}

	public Task<AppSetIdInfo> getAppSetIdInfo()
	{
		TaskCompletionSource<AppSetIdInfo> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() -> source.setResult(new AppSetIdInfo(id(), AppSetIdInfo.SCOPE_APP)));
		return source.getTask();
	}
}
