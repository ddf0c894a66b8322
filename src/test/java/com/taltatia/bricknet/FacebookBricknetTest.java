package com.taltatia.bricknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.taltatia.mortar.GeneralUtilities;
import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.TestSupport;

import engine.EngineLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookBricknetTest {
	private MortarGameActivity activity;

	@Before
	public void setUp() {
		TestSupport.reset();
		if (FacebookAndroid.GetCallbackManager() != null) {
			FacebookAndroid.Destroy();
		}
		ReflectionHelpers.setStaticField(FacebookAndroid.class, "s_initialised", false);
		ReflectionHelpers.setStaticField(FacebookSocialService.class, "s_shareDialog", null);
		ReflectionHelpers.setStaticField(FacebookSocialService.class, "s_requestDialog", null);
		LoginManager.getInstance().logOut();
		AppLinkData.setDeferredForTest(Uri.parse("game://gift/42"));
		activity = TestSupport.create(TestSupport.launch(null, null)).get();
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
		}
		shadowOf(Looper.getMainLooper()).idle();
		AppEventsLogger.clearLoggedEvents();
	}

	private Intent screen(String action) {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		return started.intent;
	}

	private void answer(String action, int resultCode, Intent result) {
		shadowOf(activity).receiveResult(screen(action), resultCode, result);
	}

	private static List<String> log(String prefix) {
		return EngineLog.startingWith(prefix);
	}

	@Test
	public void sessionLoginAndAppLink() {
		assertEquals("[bricknet.FacebookAndroid.GotAppLinkDataNative(game://gift/42)]", log("bricknet.").toString());
		EngineLog.clear();
		FacebookAndroid.Initialize();
		FacebookAndroid.Login(false);
		answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, LoginManager.successResultForTest("u1", 3600));
		String session = "bricknet.FacebookAndroid.GotCurrentSessionInfoNative(u1, " + AccessToken.getCurrentAccessToken().getToken() + ", 3599)";
		List<String> log = log("bricknet.");
		assertEquals("bricknet.FacebookAndroid.GotCurrentSessionInfoNative(null, null, null)", log.get(0));
		assertEquals(session, log.get(log.size() - 2).replace(", 3600)", ", 3599)"));
		assertEquals("bricknet.FacebookAndroid.LoginFinishedNative(null)", log.get(log.size() - 1));

		EngineLog.clear();
		FacebookAndroid.Login(false);
		answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
		FacebookAndroid.Login(false);
		answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, CallbackManager.errorResultForTest("denied"));
		assertEquals("[bricknet.FacebookAndroid.GotCurrentSessionInfoNative(null, null, null), bricknet.FacebookAndroid.LoginFinishedNative(user cancelled), "
				+ "bricknet.FacebookAndroid.LoginFinishedNative(com.facebook.FacebookException: denied)]", log("bricknet.").toString());
	}

	@Test
	public void eventsReachTheLogger() throws Exception {
		FacebookAndroid.LevelFinished("3");
		FacebookAndroid.Purchased("gem", "EUR", 1.5f);
		Bundle custom = FacebookAndroid.StartEventParams();
		FacebookAndroid.EventParamPutInt(custom, "stars", 3);
		FacebookAndroid.EventParamPutString(custom, "mode", "hard");
		FacebookAndroid.FlushEvent(custom, "boss_beaten");
		List<AppEventsLogger.LoggedEvent> events = AppEventsLogger.getLoggedEvents();
		assertEquals("fb_mobile_level_achieved 3", events.get(0).name + " " + events.get(0).parameters.getString("fb_level"));
		AppEventsLogger.LoggedEvent purchase = events.get(1);
		assertEquals("fb_mobile_purchase 1.5 gem EUR 1", purchase.name + " " + purchase.valueToSum + " " + purchase.parameters.getString("fb_content_id")
				+ " " + purchase.parameters.getString("fb_currency") + " " + purchase.parameters.getInt("fb_num_items"));
		assertEquals("boss_beaten 3 hard", events.get(2).name + " " + events.get(2).parameters.getInt("stars") + " " + events.get(2).parameters.getString("mode"));

		GeneralUtilities.s_lastPurchase_purchaseData = "{\"orderId\":\"GPA.1\"}";
		JSONObject all = new JSONObject(FacebookAndroid.GetFacebokPurchasedEventString("gem", "EUR", 1.5f));
		assertEquals("{\"orderId\":\"GPA.1\"}", all.getString("purchase_data"));
		JSONObject fb = new JSONObject(all.getString("facebook_event"));
		assertEquals(activity.getPackageName(), fb.getString("application_package_name"));
		JSONObject event = new JSONArray(fb.getString("custom_events")).getJSONObject(0);
		assertEquals("fb_mobile_purchase 1.5 gem EUR", event.getString("_eventName") + " " + event.getDouble("_valueToSum") + " "
				+ event.getString("fb_content_id") + " " + event.getString("fb_currency"));
	}

	@Test
	public void sharesReportTheirResult() throws Exception {
		File dir = new File(activity.getCacheDir(), "engine/share_images");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "shot.png"))) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		FacebookSocialService.FeedPostImage("shot.png");
		Intent image = screen(ShareDialog.ACTION_SHARE);
		assertEquals(1, image.getParcelableArrayListExtra("photos").size());
		shadowOf(activity).receiveResult(image, Activity.RESULT_OK, ShareDialog.successResultForTest("p1"));
		FacebookSocialService.FeedPostLink("https://example.com/a", "", "Title", "");
		Intent link = screen(ShareDialog.ACTION_SHARE);
		assertEquals("FEED https://example.com/a Title null", link.getStringExtra("mode") + " " + link.getStringExtra("link") + " "
				+ link.getStringExtra("name") + " " + link.getStringExtra("picture"));
		shadowOf(activity).receiveResult(link, Activity.RESULT_CANCELED, null);
		assertEquals("[FacebookSocialService.ShareFinishedNative(2), FacebookSocialService.ShareFinishedNative(1)]", log("FacebookSocialService.").toString());
	}

	@Test
	public void requestsAndInvites() {
		FacebookSocialService.SendRequestToFriend("f1", "t", "m", "d", "askfor", "obj");
		Intent request = screen(GameRequestDialog.ACTION_GAME_REQUEST);
		assertEquals("f1 askfor obj", request.getStringExtra("to") + " " + request.getStringExtra("action_type") + " " + request.getStringExtra("object_id"));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, GameRequestDialog.successResultForTest("r1", "f1"));
		FacebookSocialService.SendRequestToFriend("f1", "t", "m", "d", "poke", "obj");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("[FacebookSocialService.SendRequestFinishedNative(2, [f1], 1), FacebookSocialService.SendRequestFinishedNative(4, null, 0)]",
				log("FacebookSocialService.").toString());
		FacebookSocialService.SuggestRequestToFriends("f2,f3", "t", "m", "d", null, null);
		assertEquals("[f2, f3]", screen(GameRequestDialog.ACTION_GAME_REQUEST).getStringArrayListExtra("suggestions").toString());
		FacebookSocialService.InviteFriends("https://fb.me/app", "https://example.com/p.png");
		assertEquals("https://fb.me/app", screen("com.facebook.APP_INVITE").getStringExtra("app_link_url"));
	}
}
