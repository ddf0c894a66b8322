// Stand-in for Play Games services' Games entry point: hands out the clients of the signed-in
// account's player, whose achievements, events and saved games are kept in memory per install.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.PerInstall;

public final class Games
{
	/** One player's state on the Play Games side. */
	static final class PlayerData
	{
		final String playerId;
		final Set<String> unlocked = new HashSet<>();
		final Map<String, Integer> steps = new HashMap<>();
		final Map<String, Long> events = new HashMap<>();
		final Map<String, byte[]> saves = new HashMap<>();

		PlayerData(String playerId)
		{
			this.playerId = playerId;
		}
	}

	private static final PerInstall<Map<String, PlayerData>> sPlayers = new PerInstall<>(HashMap::new);

	static synchronized PlayerData player(GoogleSignInAccount account)
	{
		// The player id derives from the account: the same account is always the same player.
		String playerId = "g" + (UUID.nameUUIDFromBytes(account.getId().getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
		return sPlayers.get().computeIfAbsent(playerId, PlayerData::new);
	}

	public static GamesClient getGamesClient(Context context, GoogleSignInAccount account)
	{
		return new GamesClient();
	}

	public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account)
	{
		return new PlayersClient(player(account));
	}

	public static EventsClient getEventsClient(Context context, GoogleSignInAccount account)
	{
		return new EventsClient(player(account));
	}

	public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account)
	{
		return new AchievementsClient(player(account));
	}

	public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account)
	{
		return new SnapshotsClient(player(account));
	}
}
