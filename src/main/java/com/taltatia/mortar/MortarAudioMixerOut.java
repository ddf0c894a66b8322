/*
 * Streams 16-bit stereo PCM to the music stream: Init sizes and creates a streaming AudioTrack and
 * starts playback, after which either WriteData overload pushes samples into it. Init must run
 * before WriteData, since m_track stays null until then.
 */
package com.taltatia.mortar;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class MortarAudioMixerOut
{
	private AudioTrack m_track;
	
	private int m_bufferSizeInBytes;
	
	static int GetNativeSampleRate() 
	{
		return AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
	}
	
	int Init(int desiredSampleRate) 
	{
		// The buffer is the platform minimum for this rate in stereo 16-bit, so the track holds as
		// little audio as the device allows.
		m_bufferSizeInBytes = AudioTrack.getMinBufferSize(desiredSampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		
		Log.e("taltatia.mortar", "m_bufferSizeInBytes: " + m_bufferSizeInBytes);
		
		m_track = new AudioTrack(AudioManager.STREAM_MUSIC,
                                 desiredSampleRate,
                                 AudioFormat.CHANNEL_OUT_STEREO,
                                 AudioFormat.ENCODING_PCM_16BIT,
                                 m_bufferSizeInBytes,
                                 AudioTrack.MODE_STREAM);  
		
		m_track.play();
		
		// Returns the requested rate unchanged, not a rate read back from the track.
		return desiredSampleRate;
	}

	public static MortarAudioMixerOut Create()
	{
		return new MortarAudioMixerOut();
	}
	
	public void WriteData(byte[] data)
	{
		// In stream mode this write blocks until the whole array is queued for playback.
		m_track.write(data, 0, data.length);
	}

	public void WriteData(short[] data)
	{
		m_track.write(data, 0, data.length);
	}
}
