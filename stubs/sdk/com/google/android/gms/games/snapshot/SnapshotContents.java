// Stand-in for Play Games services' SnapshotContents: the bytes of an opened saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents
{
	private byte[] mData;

	public SnapshotContents(byte[] data)
	{
		mData = data.clone();
	}

	public boolean writeBytes(byte[] content)
	{
		mData = content.clone();
		return true;
	}

	public byte[] readFully() throws IOException
	{
		return mData.clone();
	}
}
