// Stand-in for Play Games services' PlayersClient: the signed-in account's player.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class PlayersClient
{
	private final Games.PlayerData mPlayer;

	PlayersClient(Games.PlayerData player)
	{
		mPlayer = player;
	}

	public Task<Player> getCurrentPlayer()
	{
		TaskCompletionSource<Player> source = new TaskCompletionSource<>();
		// Never fails here, while the Play Games task can fail.
		new Handler(Looper.getMainLooper()).post(() -> source.setResult(new Player(mPlayer.playerId)));
		return source.getTask();
	}
}
