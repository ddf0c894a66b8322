// Stand-in for Play Core's ReviewManager: requesting and launching a review flow both complete; the
// launches are counted (per install).
package com.google.android.play.core.review;

import android.app.Activity;
import com.google.android.play.core.tasks.Task;

import java.util.concurrent.atomic.AtomicInteger;

import standin.PerInstall;

public class ReviewManager
{
	private static final PerInstall<AtomicInteger> sLaunched = new PerInstall<>(AtomicInteger::new);

	ReviewManager()
	{
	}

	public Task<ReviewInfo> requestReviewFlow()
	{
		return Task.resultOnMainLooper(new ReviewInfo());
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
	{
		sLaunched.get().incrementAndGet();
		return Task.resultOnMainLooper(null);
	}

	/** Test hook: how many review flows were launched. */
	public static int launchedFlowsForTest()
	{
		return sLaunched.get().get();
	}
}
