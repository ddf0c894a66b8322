// Stand-in for Play Games services' AchievementsClient: unlocked achievements and steps kept per
// player; the achievements screen is the Play Games app's intent.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class AchievementsClient
{
	private final Games.PlayerData mPlayer;

	AchievementsClient(Games.PlayerData player)
	{
		mPlayer = player;
	}

	public void unlock(String id)
	{
		synchronized (mPlayer)
		{
			mPlayer.unlocked.add(id);
		}
	}

	/** Steps never go down: a lower value than the current one changes nothing. */
	public void setSteps(String id, int numSteps)
	{
		synchronized (mPlayer)
		{
			mPlayer.steps.put(id, Math.max(stepsForTest(id), numSteps));
		}
	}

	public void increment(String id, int numSteps)
	{
		synchronized (mPlayer)
		{
			mPlayer.steps.put(id, stepsForTest(id) + numSteps);
		}
	}

	public Task<Intent> getAchievementsIntent()
	{
		TaskCompletionSource<Intent> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() -> source.setResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")));
		return source.getTask();
	}

	/** Test hook: whether this player has unlocked the achievement. */
	public boolean isUnlockedForTest(String id)
	{
		synchronized (mPlayer)
		{
			return mPlayer.unlocked.contains(id);
		}
	}

	/** Test hook: this player's steps on the incremental achievement. */
	public int stepsForTest(String id)
	{
		synchronized (mPlayer)
		{
			Integer steps = mPlayer.steps.get(id);
			return steps == null ? 0 : steps;
		}
	}
}
