// Stand-in for Play Core's ReviewManager: requesting and launching a review flow both complete; the
// launches are counted (per install).
package com.google.android.play.core.review;

import android.app.Activity;
import android.app.ActivityThread;

import com.google.android.play.core.tasks.Task;

public class ReviewManager
{
	private static Object sInstall;
	private static int sLaunched;

	ReviewManager()
	{
	}

	public Task<ReviewInfo> requestReviewFlow()
	{
		return Task.resultOnMainLooper(new ReviewInfo());
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
	{
		synchronized (ReviewManager.class)
		{
			sLaunched = launchedFlowsForTest() + 1;
		}
		return Task.resultOnMainLooper(null);
	}

	/** Test hook: how many review flows were launched. */
	public static synchronized int launchedFlowsForTest()
	{
		Object install = ActivityThread.currentApplication();
		if (sInstall != install)
		{
			sInstall = install;
			sLaunched = 0;
		}
		return sLaunched;
	}
}
