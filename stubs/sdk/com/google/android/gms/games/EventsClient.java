// Stand-in for Play Games services' EventsClient: event counts kept per player.
package com.google.android.gms.games;

public class EventsClient
{
	private final Games.PlayerData mPlayer;

	EventsClient(Games.PlayerData player)
	{
		mPlayer = player;
	}

	public void increment(String eventId, int incrementAmount)
	{
		synchronized (mPlayer)
		{
			Long count = mPlayer.events.get(eventId);
			mPlayer.events.put(eventId, (count == null ? 0 : count) + incrementAmount);
		}
	}

	/** Test hook: the event's count for this player. */
	public long countForTest(String eventId)
	{
		synchronized (mPlayer)
		{
			Long count = mPlayer.events.get(eventId);
			return count == null ? 0 : count;
		}
	}
}
