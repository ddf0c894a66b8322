/*
 * Plays a video by opening the YouTube watch page in whichever app handles the link. It keeps no
 * key, so Initialize and Destroy do nothing.
 */
package com.taltatia.mortar.youtube;

import android.content.Intent;
import android.net.Uri;

import com.taltatia.mortar.MortarGameActivity;

class YoutubeControllerFallback implements YoutubeController
{
    public YoutubeControllerFallback(long ownerPtr)
    {
        m_ownerPointer = ownerPtr;
    }

    @Override
    public void Initialize(String developerId)
    {
        
    }
    
    @Override
    public void Destroy()
    {
    	
    }

    @Override
    public void PlayVideo(final String videoId)
    {
        Intent browserLaunch = new Intent(
            Intent.ACTION_VIEW, 
            Uri.parse("https://www.youtube.com/watch?autoplay=1&playsinline=0&v=" + videoId)
        );
        MortarGameActivity.sActivity.startActivity(browserLaunch);
    }
    
    @Override
    public void HidePlayer()
    {
    }

    long m_ownerPointer;
}
