package com.taltatia.mortar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.bytedance.applog.tracker.Tracker;

/**
 * Responsible for playing back the required video. 
 * It can be skipped depending on the "skippable" value in the bundle.
 * Reports back the result via setResult().
 */
public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, View.OnTouchListener
{
    private VideoView mVideoView;
    private boolean mSkippable = false;
    private int mReturnValue = RESULT_CANCELED;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		
        Bundle extra = getIntent().getExtras();
        int fileRes = 0;

		if (extra != null) {
            fileRes = extra.getInt("fileRes");
            mSkippable = extra.getBoolean("skippable");
		}
		else {
			Log.i("Mortar.Examplesoft", "VideoPlayer: bundle is null");
		}

		// Reset so leaving before completion or a touch reports RESULT_CANCELED. Only
		// onCompletion and onTouch set RESULT_OK.
		mReturnValue = RESULT_CANCELED;

		mVideoView = findViewById(R.id.myvideoview);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnTouchListener(this);

		// A fileRes of 0 (no extras or no "fileRes" key) has already finished the activity through
		// stopPlaying, so start is skipped.
		if(!playFileRes(fileRes))
			return;

        mVideoView.start();
	}

	@Override
	protected void onStop() 
	{ 
	    Log.i("Mortar.Examplesoft", "VideoPlayer: onStop"); 
	    super.onStop();
        // Leaving the screen ends the player with whatever mReturnValue holds, so a finished or
        // touched video still reports RESULT_OK.
        stopPlaying();

	} 

	@Override
	protected void onPause()
	{
		Log.i("Mortar.Examplesoft", "VideoPlayer: onPause"); 
		super.onPause();		
        stopPlaying();
	}

    /**
     * Set the video resource to play
     * @param fileRes (int) the resource number
     * @return true if the video was set otherwise false
     */
    private boolean playFileRes(int fileRes)
    {
		Log.i("Mortar.Examplesoft", "VideoPlayer: playFileRes " + fileRes);
		
    	if(fileRes == 0) {
			stopPlaying();
    		return false;
    	}
		
		mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + fileRes));
    
    	return true;
    }

    public void stopPlaying()
    {
    	Log.i("Mortar.Examplesoft", "VideoPlayer: stopPlaying");
    	mVideoView.stopPlayback();
        setResult(mReturnValue);
        finish();
    }

    @Override
	public void onCompletion(MediaPlayer mp)
	{
    	Log.i("Mortar.Examplesoft", "VideoPlayer: onCompletition");
    	// Kept in the field as well, so a later stopPlaying from onPause or onStop reports
    	// RESULT_OK again instead of RESULT_CANCELED.
    	mReturnValue = RESULT_OK;
    	setResult(RESULT_OK);
    	finish();
	}
    
    @Override
    public void onBackPressed()
    {
    	// Back is ignored unless the bundle marked the video skippable.
    	if(mSkippable)
    	{    		
    		super.onBackPressed();
    	}
    }
    
    @Override
    public boolean onTouch(View v,MotionEvent event)
    {
    	// A non-skippable video sends any touch to the developer's store page. It tries the market
    	// URI first and falls back to the web page. Either way the touch ends playback with RESULT_OK.
    	if (!mSkippable)
    	{
			boolean success = true;
	   		try
	   		{
				final Uri marketUri = Uri.parse("market://developer?id=Examplesoft&hl=en");
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
				startActivity(myAppLinkToMarket);
	   		}
			catch(ActivityNotFoundException e)
	   		{
				success = false;
	   		}

			if(!success)
			{
				try
		   		{
					final Uri webUri = Uri.parse("https://play.google.com/store/apps/developer?id=Examplesoft&hl=en");
					startActivity(new Intent(Intent.ACTION_VIEW, webUri));
		   		}
		   		catch(android.content.ActivityNotFoundException anfe)
		   		{}
			}
    	}

    	mReturnValue = RESULT_OK;
    	setResult(RESULT_OK);
    	finish();
    	// The event is consumed, so the VideoView gets no touch handling of its own.
    	return true;
    }
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
