// Stand-in for Play Games services' SnapshotMetadataChange: the description a commit sets.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange
{
	private final String mDescription;

	private SnapshotMetadataChange(String description)
	{
		mDescription = description;
	}

	public String getDescription()
	{
		return mDescription;
	}

	/**
	 * Sets only the description, unlike Play Games' builder, which sets more.
	 */
	public static final class Builder
	{
		private String mDescription;

		public Builder setDescription(String description)
		{
			mDescription = description;
			return this;
		}

		public SnapshotMetadataChange build()
		{
			return new SnapshotMetadataChange(mDescription);
		}
	}
}
