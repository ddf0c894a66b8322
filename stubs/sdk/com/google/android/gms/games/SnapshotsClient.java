// Stand-in for Play Games services' SnapshotsClient: saved games kept per player in memory, so a
// committed snapshot reads back on the next open.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class SnapshotsClient
{
	public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
	private static final int STATUS_SNAPSHOT_NOT_FOUND = 26570;

	private final Games.PlayerData mPlayer;

	SnapshotsClient(Games.PlayerData player)
	{
		mPlayer = player;
	}

	/** One player has one copy of each save here, so an open never meets a conflict. */
	public static class DataOrConflict<T>
	{
		private final T mData;

		DataOrConflict(T data)
		{
			mData = data;
		}

		public T getData()
		{
			return mData;
		}

		public boolean isConflict()
		{
			return false;
		}
	}

	public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy)
	{
		TaskCompletionSource<DataOrConflict<Snapshot>> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() -> {
			byte[] saved;
			synchronized (mPlayer)
			{
				saved = mPlayer.saves.get(fileName);
				if (saved == null && createIfNotFound)
				{
					saved = new byte[0];
					mPlayer.saves.put(fileName, saved);
				}
			}
			if (saved == null)
			{
				source.setException(new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND)));
				return;
			}
			source.setResult(new DataOrConflict<>(new Snapshot(fileName, saved)));
		});
		return source.getTask();
	}

	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange)
	{
		TaskCompletionSource<SnapshotMetadata> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() -> {
			SnapshotMetadata metadata = snapshot.getMetadata();
			try
			{
				byte[] data = snapshot.getSnapshotContents().readFully();
				synchronized (mPlayer)
				{
					mPlayer.saves.put(metadata.getUniqueName(), data);
				}
			}
			catch (IOException e)
			{
				source.setException(e);
				return;
			}
			source.setResult(new SnapshotMetadata(metadata.getUniqueName(), metadataChange.getDescription()));
		});
		return source.getTask();
	}

	/** Closes an opened snapshot without saving it: the saved copy stays as it was. */
	public Task<Void> discardAndClose(Snapshot snapshot)
	{
		return Tasks.forResult(null);
	}
}
