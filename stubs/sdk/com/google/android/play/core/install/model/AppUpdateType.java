// Stand-in for Play Core's install.model.AppUpdateType: the kinds of in-app update.
package com.google.android.play.core.install.model;

public @interface AppUpdateType
{
	int FLEXIBLE = 0;
	int IMMEDIATE = 1;
}
