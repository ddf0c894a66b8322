package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;

/**
 * Implemented by modules that follow MortarGameActivity's life cycle. Register with
 * MortarGameActivity.RegisterMortarActivityEventListener.
 */
public interface MortarActivityEventListener
{
	public void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	public void OnMortarActivityPause(Activity activity);
	public void OnMortarActivityResume(Activity activity);
	public void OnMortarActivityStart(Activity activity);
	public void OnMortarActivityStop(Activity activity);
	public void OnMortarActivityDestory(Activity activity);
}
