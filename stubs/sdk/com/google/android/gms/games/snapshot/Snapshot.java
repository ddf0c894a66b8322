// Stand-in for Play Games services' Snapshot: an opened saved game, its metadata and contents.
package com.google.android.gms.games.snapshot;

public class Snapshot
{
	private final SnapshotMetadata mMetadata;
	private final SnapshotContents mContents;

	public Snapshot(String uniqueName, byte[] data)
	{
		mMetadata = new SnapshotMetadata(uniqueName, null);
		mContents = new SnapshotContents(data);
	}

	public SnapshotMetadata getMetadata()
	{
		return mMetadata;
	}

	public SnapshotContents getSnapshotContents()
	{
		return mContents;
	}
}
