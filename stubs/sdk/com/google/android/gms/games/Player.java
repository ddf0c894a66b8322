// Stand-in for Play Games services' Player: the player's id.
package com.google.android.gms.games;

public class Player
{
	private final String mPlayerId;

	Player(String playerId)
	{
		mPlayerId = playerId;
	}

	public String getPlayerId()
	{
		return mPlayerId;
	}
}
