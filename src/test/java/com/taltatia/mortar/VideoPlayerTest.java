/*
 * Checks VideoPlayer's result contract. The result is -1 once the video completed or was touched
 * and 0 when no file was given or the user left early, and back closes only a skippable video.
 * play() passes the "fileRes" and "skippable" extras and runs create, start and resume, so the
 * video is already started.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	/**
	 * Passed as "fileRes"; the player must build its android.resource URI from this value.
	 */
	private static final int VIDEO = 0x7f0a0001;

	private static ActivityController<VideoPlayer> play(boolean skippable) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("fileRes", VIDEO).putExtra("skippable", skippable);
		return Robolectric.buildActivity(VideoPlayer.class, intent).setup();
	}

	private static VideoView view(Activity activity) {
		return (VideoView) activity.findViewById(R.id.myvideoview);
	}

	private static void touch(Activity activity) {
		// A single ACTION_DOWN at (10,10) counts as a touch.
		view(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void completedVideoReportsMinusOneEvenAfterLeaving() {
		ActivityController<VideoPlayer> controller = play(false);
		VideoPlayer activity = controller.get();
		ShadowVideoView video = shadowOf(view(activity));
		assertEquals("android.resource://" + activity.getPackageName() + "/" + VIDEO, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Completion is driven through the player's own listener, and the later pause and stop
		// must not overwrite the result -1.
		video.getOnCompletionListener().onCompletion(null);
		controller.pause().stop();
		assertEquals(-1, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noFileResOrLeavingEarlyReportsZero() {
		// Without extras the player finishes during create with result 0.
		VideoPlayer empty = Robolectric.buildActivity(VideoPlayer.class).create().get();
		assertTrue(empty.isFinishing());
		assertEquals(0, shadowOf(empty).getResultCode());
		// Pausing before completion finishes with 0, even for a skippable video.
		VideoPlayer left = play(true).pause().get();
		assertTrue(left.isFinishing());
		assertEquals(0, shadowOf(left).getResultCode());
	}

	@Test
	public void touchOpensStoreOnlyWhenNotSkippable() {
		VideoPlayer locked = play(false).get();
		touch(locked);
		ShadowActivity shadow = shadowOf(locked);
		// A non-skippable video opens the store page on touch, sets -1 and finishes.
		assertEquals("market://developer?id=Examplesoft&hl=en", shadow.getNextStartedActivity().getDataString());
		assertEquals(-1, shadow.getResultCode());
		assertTrue(locked.isFinishing());
		VideoPlayer skippable = play(true).get();
		touch(skippable);
		// A skippable video starts nothing on touch but still sets -1.
		assertNull(shadowOf(skippable).getNextStartedActivity());
		assertEquals(-1, shadowOf(skippable).getResultCode());
	}

	@Test
	public void backIgnoredUnlessSkippable() {
		VideoPlayer locked = play(false).get();
		// Back is ignored while the video cannot be skipped.
		locked.onBackPressed();
		assertFalse(locked.isFinishing());
		VideoPlayer skippable = play(true).get();
		skippable.onBackPressed();
		assertTrue(skippable.isFinishing());
	}
}
