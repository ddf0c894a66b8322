// Stand-in for the Drive API's Drive class: only the app-folder scope that sign-in requests.
package com.google.android.gms.drive;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

public final class Drive
{
	public static final Scope SCOPE_APPFOLDER = new Scope(Scopes.DRIVE_APPFOLDER);
}
