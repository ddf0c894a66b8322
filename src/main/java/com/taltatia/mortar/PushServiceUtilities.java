package com.taltatia.mortar;

import android.app.Activity;

/**
 * Holds the game activity for the push code; MortarGameActivity sets it in onCreate.
 */
public class PushServiceUtilities
{
	public static Activity activity = null;
}
