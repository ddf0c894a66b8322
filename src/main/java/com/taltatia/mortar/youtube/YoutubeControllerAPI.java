/*
 * Plays a video by starting YouTube's standalone player activity with the developer key stored by
 * Initialize.
 */
package com.taltatia.mortar.youtube;

import android.content.Intent;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.taltatia.mortar.MortarGameActivity;

class YoutubeControllerAPI implements YoutubeController
{
    public YoutubeControllerAPI(long ownerPtr)
    {
        m_ownerPointer = ownerPtr;
    }

    @Override
    public void Initialize(String developerId)
    {
        m_developerId = developerId;
    }
    
    @Override
    public void Destroy()
    {
    	m_developerId = null;
    }

    @Override
    public void PlayVideo(final String videoId)
    {
    	// Starts at 0 ms with autoplay on and lightbox mode off. The key is whatever Initialize
    	// stored, so Initialize must run first, and the key is null after Destroy.
    	Intent intent = YouTubeStandalonePlayer.createVideoIntent(MortarGameActivity.sActivity, m_developerId, videoId, 0, true, false);
		MortarGameActivity.sActivity.startActivity(intent);
    }
    
	@Override
    public void HidePlayer()
    {
    }

    void ReportNativeError(PlayerError error)
    {
        Factory.ReportNativeError(m_ownerPointer, error);
    }

    static void Log(String text)
    {
    }

    long m_ownerPointer;
    String m_developerId;
}
