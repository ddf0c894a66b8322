// Stand-in for the Helpshift SDK's Support: once installed, the conversation and FAQ screens are
// activities started with the config as extras; the unread count is 0 until a test's call sets messages.
package com.helpshift.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.helpshift.Core;
import com.helpshift.InstallConfig;

import java.io.Serializable;
import java.util.Map;

public final class Support implements Core.ApiProvider {
	public static final String ACTION_CONVERSATION = "com.helpshift.CONVERSATION";
	public static final String ACTION_FAQS = "com.helpshift.FAQS";
	private static final Support s_instance = new Support();
	private static volatile String s_domainName;
	private static volatile int s_unread;

	public static Support getInstance() { return s_instance; }

	@Override
	public void _install(Context context, String apiKey, String domainName, String appId, InstallConfig config) {
		s_domainName = domainName;
	}

	public static int getNotificationCount() { return s_domainName == null ? 0 : s_unread; }

	/** Opening the conversation shows the unread messages, so the count drops to 0. */
	public static void showConversation(Activity activity, Map<String, Object> config) {
		if (show(activity, ACTION_CONVERSATION, config)) s_unread = 0;
	}

	public static void showFAQs(Activity activity, Map<String, Object> config) {
		show(activity, ACTION_FAQS, config);
	}

	private static boolean show(Activity activity, String action, Map<String, Object> config) {
		if (s_domainName == null) {
			Log.e("Helpshift", "Install call not successful, falling back to a no-op");
			return false;
		}
		Intent intent = new Intent(action).putExtra("domain", s_domainName);
		for (Map.Entry<String, Object> e : config.entrySet()) {
			intent.putExtra(e.getKey(), (Serializable) e.getValue());
		}
		activity.startActivity(intent);
		return true;
	}

	/** Test hook: the support team's replies the user has not read yet. */
	public static void setUnreadMessagesForTest(int count) { s_unread = count; }

	/** Test hook: back to not installed, no unread messages. */
	public static void resetForTest() {
		s_domainName = null;
		s_unread = 0;
	}
}
