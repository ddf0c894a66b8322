// Stand-in for the Facebook SDK's AppInviteDialog: starts the Facebook invite screen for result with
// the app link and preview image as extras.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
	public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";

	public static final class Result {
		private final Bundle data;

		Result(Bundle data) { this.data = data; }

		public Bundle getData() { return data; }
	}

	public AppInviteDialog(Activity activity) {
		super(activity, CallbackManager.RequestCodeOffset.AppInvite.toRequestCode());
	}

	/**
	 * Always true here; the SDK checks whether the Facebook app or a web fallback can show
	 * invites.
	 */
	public static boolean canShow() { return true; }

	@Override
	protected Intent createIntent(AppInviteContent content) {
		return new Intent(ACTION_APP_INVITE)
				.putExtra("app_link_url", content.getApplinkUrl())
				.putExtra("preview_image_url", content.getPreviewImageUrl());
	}

	@Override
	protected Result makeResult(Bundle values) { return new Result(values); }
}
