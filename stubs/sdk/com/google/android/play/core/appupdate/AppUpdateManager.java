// Stand-in for Play Core's AppUpdateManager: no update is available unless a test offers one;
// starting an update flow is recorded, and an immediate one stays in progress.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import standin.PerInstall;

public class AppUpdateManager
{
	private static final class State
	{
		int availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
		int versionCode;
		int[] allowedTypes = new int[0];
		final List<int[]> flows = new ArrayList<>();
	}

	private static final PerInstall<State> sState = new PerInstall<>(State::new);

	private static State state()
	{
		return sState.get();
	}

	AppUpdateManager()
	{
	}

	public Task<AppUpdateInfo> getAppUpdateInfo()
	{
		State state = state();
		synchronized (state)
		{
			return Task.resultOnMainLooper(new AppUpdateInfo(state.availability, state.versionCode, state.allowedTypes));
		}
	}

	/** Returns false (and starts nothing) when the info does not allow the type. */
	public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode)
			throws IntentSender.SendIntentException
	{
		if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType))
		{
			return false;
		}
		State state = state();
		synchronized (state)
		{
			state.flows.add(new int[] {appUpdateType, requestCode});
			if (appUpdateType == AppUpdateType.IMMEDIATE)
			{
				state.availability = UpdateAvailability.DEVELOPER_INITIATED_IN_APP_UPDATE_IN_PROGRESS;
			}
		}
		return true;
	}

	/** Test hook: the Play Store offers an update to versionCode, allowing the given AppUpdateTypes. */
	public static void offerUpdateForTest(int versionCode, int... allowedTypes)
	{
		State state = state();
		synchronized (state)
		{
			state.availability = UpdateAvailability.UPDATE_AVAILABLE;
			state.versionCode = versionCode;
			state.allowedTypes = allowedTypes.clone();
		}
	}

	/** Test hook: the update flows started, in order, each as {appUpdateType, requestCode}. */
	public static List<int[]> startedFlowsForTest()
	{
		State state = state();
		synchronized (state)
		{
			return new ArrayList<>(state.flows);
		}
	}
}
