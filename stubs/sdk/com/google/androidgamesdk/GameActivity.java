// Stand-in for the Android Game SDK's GameActivity: builds the content view around a SurfaceView and
// hands over to the native engine through its two native hooks (shadowed by the engine's stand-in).
package com.google.androidgamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public class GameActivity extends Activity {
	protected SurfaceView mSurfaceView;
	protected int contentViewId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSurfaceView = new SurfaceView(this);
		FrameLayout frameLayout = new FrameLayout(this);
		contentViewId = View.generateViewId();
		frameLayout.setId(contentViewId);
		frameLayout.addView(mSurfaceView);
		setContentView(frameLayout);
		initializeNativeCode();
	}

	@Override
	protected void onDestroy() {
		terminateNativeCode();
		super.onDestroy();
	}

	private native void initializeNativeCode();

	private native void terminateNativeCode();
}
