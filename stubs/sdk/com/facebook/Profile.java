// Stand-in for the Facebook SDK's Profile: the current profile is none until a login completes;
// changes reach the ProfileTrackers.
package com.facebook;

import java.util.Objects;

public final class Profile {
	private static Profile s_current;

	private final String id;
	private final String name;

	public Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() { return id; }
	public String getName() { return name; }

	public static Profile getCurrentProfile() { return s_current; }

	public static void setCurrentProfile(Profile profile) {
		Profile old = s_current;
		s_current = profile;
		if (!Objects.equals(old, profile)) {
			ProfileTracker.notifyChanged(old, profile);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Profile && Objects.equals(id, ((Profile) o).id) && Objects.equals(name, ((Profile) o).name);
	}

	@Override
	public int hashCode() { return Objects.hash(id, name); }
}
