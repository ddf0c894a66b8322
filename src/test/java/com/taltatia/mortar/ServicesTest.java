/*
 * Exercises the game's bridges to outside services: email and web pages through Advertising, crash
 * reports through MortarCrashlytics, help screens through HelpshiftUtils, and sound output through
 * MortarAudioMixerOut. Each check reads the intents started from the activity or the state the
 * test versions of those libraries record. setUp clears the game's statics, Helpshift's Support
 * state and its metadata, then creates the activity.
 */
package com.taltatia.mortar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private MortarGameActivity a;

	@Before
	public void setUp() {
		TestSupport.reset();
		Support.resetForTest();
		HelpshiftUtils.ClearMetaDataValue();
		a = TestSupport.create(TestSupport.launch(null, null)).get();
		// Start-up may start activities of its own; dropping them makes next() return only what
		// the test under way started.
		shadowOf(a).clearNextStartedActivities();
	}

	/**
	 * Each call consumes the oldest started intent not yet read and returns null when none is
	 * left.
	 */
	private Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void sendEmailOffersTheMailOrAnswersFalseWithoutApp() {
		// The mail goes as ACTION_SEND wrapped in a chooser, with recipients as a String array,
		// subject and body as the text extras.
		assertTrue(Advertising.sendEmail("help@game.test", "Bug", "It broke"));
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "help@game.test" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Bug", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("It broke", send.getStringExtra(Intent.EXTRA_TEXT));
		// With activity checking on, starting an intent that nothing resolves fails, so sendEmail
		// must answer false instead of throwing.
		shadowOf(a.getApplication()).checkActivities(true);
		assertFalse(Advertising.sendEmail("help@game.test", "Bug", "It broke"));
	}

	@Test
	public void showWebHtmlOpensThePageOnlyOnline() {
		assertTrue(Advertising.showWebHtml("https://game.test/news"));
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://game.test/news"), view.getData());
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		// A DISCONNECTED network makes isConnected false; null network info, meaning no network,
		// makes showWebHtml return false and start nothing.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Advertising.isConnected());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Advertising.showWebHtml("https://game.test/news"));
		assertNull(next());
	}

	@Test
	public void crashlyticsGetsUserKeysLogAndAsserts() {
		MortarCrashlytics.SetUserIdentifier("player-7");
		MortarCrashlytics.SetKeyValue_String("level", "3-2");
		MortarCrashlytics.SetKeyValue_Float("hp", 0.5f);
		MortarCrashlytics.SetKeyValue_Int("coins", 10);
		// Setting "coins" twice keeps one key holding the last value, 12, while the order of first
		// insertion stays level, hp, coins.
		MortarCrashlytics.SetKeyValue_Int("coins", 12);
		MortarCrashlytics.Log("boss start");
		// Both assert calls record a non-fatal exception whose message is the text given, in call
		// order.
		MortarCrashlytics.Assert("bad state");
		MortarCrashlytics.Assert19("bad nineteen");
		FirebaseCrashlytics c = FirebaseCrashlytics.getInstance();
		assertEquals("player-7", c.userIdForTest());
		assertEquals("{level=3-2, hp=0.5, coins=12}", c.customKeysForTest().toString());
		assertTrue(c.logsForTest().contains("boss start"));
		List<String> asserts = new ArrayList<>();
		for (Throwable t : c.recordedExceptionsForTest()) {
			asserts.add(t.getMessage());
		}
		assertEquals(Arrays.asList("bad state", "bad nineteen"), asserts);
	}

	@Test
	public void helpshiftOpensItsScreensWithTheMetadata() {
		HelpshiftUtils.Initialise("key", "game.helpshift.com", "app_id");
		HelpshiftUtils.AddMetaDataValue("uid", "42");
		// GetNotificationCount reads the unread count, and opening the conversation brings it back
		// to 0.
		Support.setUnreadMessagesForTest(3);
		assertEquals(3, HelpshiftUtils.GetNotificationCount());
		HelpshiftUtils.ShowConversation();
		Intent chat = next();
		assertEquals(Support.ACTION_CONVERSATION, chat.getAction());
		assertTrue(chat.getBooleanExtra("hideNameAndEmail", false));
		// Metadata added before the conversation opens travels in the "hs-custom-metadata" extra.
		assertEquals("{uid=42}", chat.getSerializableExtra("hs-custom-metadata").toString());
		assertEquals(0, HelpshiftUtils.GetNotificationCount());
		HelpshiftUtils.ShowFaqs();
		assertEquals(Support.ACTION_FAQS, next().getAction());
	}

	@Test
	public void helpshiftWithAnEmptyKeyIsLoggedAndOpensNothing() {
		// An empty key makes installation throw InstallException, which is logged under the tag
		// HelpshiftBackend rather than thrown; after that ShowFaqs starts nothing.
		HelpshiftUtils.Initialise("", "game.helpshift.com", "app_id");
		assertTrue(ShadowLog.getLogsForTag("HelpshiftBackend").get(0).throwable instanceof InstallException);
		HelpshiftUtils.ShowFaqs();
		assertNull(next());
	}

	/**
	 * Replaces native_write_short so samples written as shorts are collected in written, while
	 * byte writes reach the audio data listener instead.
	 */
	@Implements(AudioTrack.class)
	public static class ShortsAudioTrack extends ShadowAudioTrack {
		/**
		 * Static, so it outlives each track and each test; the test clears it before use.
		 */
		static final List<Short> written = new ArrayList<>();

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			for (int i = 0; i < size; i++) {
				written.add(data[offset + i]);
			}
			// Returning size reports every sample as written.
			return size;
		}
	}

	@Test
	@Config(shadows = ShortsAudioTrack.class)
	public void audioMixerPlaysWhatItIsGiven() {
		List<byte[]> bytes = new ArrayList<>();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> bytes.add(data);
		ShadowAudioTrack.addAudioDataListener(listener);
		ShortsAudioTrack.written.clear();
		try {
			MortarAudioMixerOut out = MortarAudioMixerOut.Create();
			// Init answers with the sample rate it set up; the track must then be stereo, playing
			// and at that rate.
			assertEquals(22050, out.Init(22050));
			AudioTrack track = ReflectionHelpers.getField(out, "m_track");
			assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
			assertEquals(22050, track.getSampleRate());
			assertEquals(2, track.getChannelCount());
			out.WriteData(new byte[] { 1, 2, 3, 4 });
			out.WriteData(new short[] { 7, -7 });
			assertArrayEquals(new byte[] { 1, 2, 3, 4 }, bytes.get(0));
			assertEquals(Arrays.asList((short) 7, (short) -7), ShortsAudioTrack.written);
		} finally {
			// Listeners are registered statically, so removal in finally keeps this one from
			// collecting data in later tests even when an assert fails.
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}
}
