// Stand-in for Play services' AppSetIdClient: an app-scoped id generated once per install and kept.
package com.google.android.gms.appset;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

import standin.PerInstall;

public class AppSetIdClient
{
	private static final PerInstall<String> sId = new PerInstall<>(() -> UUID.randomUUID().toString());

	public Task<AppSetIdInfo> getAppSetIdInfo()
	{
		TaskCompletionSource<AppSetIdInfo> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() -> source.setResult(new AppSetIdInfo(sId.get(), AppSetIdInfo.SCOPE_APP)));
		return source.getTask();
	}
}
