package com.taltatia.mortar;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

/**
 * The Java sound fallback, set up by GameManager when OpenSL is not available. SoundStateManager
 * pauses and resumes it with the activity.
 */
public class SoundManager
{
	private static final int MAX_STREAMS = 16;

	private static SoundPool mSoundPool = null;

	public static void initSounds(Context context)
	{
		AudioAttributes attributes = new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_GAME)
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.build();
		mSoundPool = new SoundPool.Builder()
			.setMaxStreams(MAX_STREAMS)
			.setAudioAttributes(attributes)
			.build();
		Log.i("taltatia.Mortar", "SoundManager initialised");
	}

	public static void AutoPause()
	{
		if (mSoundPool != null)
		{
			mSoundPool.autoPause();
		}
	}

	public static void AutoResume()
	{
		if (mSoundPool != null)
		{
			mSoundPool.autoResume();
		}
	}
}
