/*
 * Pauses the audio backend while the activity is paused or the screen is locked, and resumes it
 * once neither holds. Each lifecycle or screen event sets its flag and then calls UpdateState.
 * UpdateState compares the wanted state with the state last applied, so the backend is called only
 * on a change. GameManager.UsingOpenSL chooses between the SoundManager path and the native OpenSL
 * path.
 */
package com.taltatia.mortar;

import android.util.Log;

public class SoundStateManager
{
	private static boolean m_isPaused       = false;
	private static boolean m_screenLocked   = false;
	private static boolean m_soundSystemPaused = false;

	private static boolean ShouldBePaused()
	{
		return m_isPaused || m_screenLocked;
	}

	private static void UpdateState()
	{
		boolean shouldBePaused = ShouldBePaused();
		// Repeated events in the same direction are ignored, so pause and resume calls to the
		// backend always alternate.
		if(shouldBePaused != m_soundSystemPaused)
		{
			m_soundSystemPaused = shouldBePaused;
			if(m_soundSystemPaused)
			{
				if(!GameManager.UsingOpenSL)
				{
					SoundManager.AutoPause(); 
				}
				else
				{
					NativeGameLib.pauseAudioSL();
				}
			}
			else
			{
				if(!GameManager.UsingOpenSL)
				{
					SoundManager.AutoResume();
				}
				else
				{
					NativeGameLib.resumeAudioSL();
				}
			}
		}
	}

	/**
	 * Clears both flags, so a touch resumes audio even before a user-present or resume event
	 * arrives.
	 */
	public static void onTouch()
	{
		m_isPaused = false;
		m_screenLocked = false;

		UpdateState();
	}

	public static void onPause()
	{
		Log.i("taltatia.Mortar.State", "kestrel onPause");
		m_isPaused = true;

		UpdateState();
	}

	public static void onResume()
	{
		Log.i("taltatia.Mortar.State", "kestrel onResume");
		m_isPaused = false;

		UpdateState();
	}

	public static void onRecieveScreenOff()
	{
		Log.i("taltatia.Mortar.State", "kestrel onRecieveScreenOff");
		m_screenLocked = true;

		UpdateState();
	}

	public static void onRecieveUserPresent()
	{
		Log.i("taltatia.Mortar.State", "kestrel onRecieveUserPresent");
		m_screenLocked = false;

		UpdateState();
	}
}
