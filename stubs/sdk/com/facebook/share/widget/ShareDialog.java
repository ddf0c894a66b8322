// Stand-in for the Facebook SDK's ShareDialog: starts the Facebook share screen for result with the
// content as extras; the feed mode shares links only.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
	public static final String ACTION_SHARE = "com.facebook.SHARE";

	public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

	public ShareDialog(Activity activity) {
		super(activity, CallbackManager.RequestCodeOffset.Share.toRequestCode());
	}

	/**
	 * Ignores contentType and always answers true; in the Facebook SDK the answer depends on the
	 * content type and on what can host the dialog on the device.
	 */
	public static boolean canShow(Class<? extends ShareContent> contentType) { return true; }

	/**
	 * Only the FEED case is checked here; in the SDK the other modes can also answer false.
	 */
	public boolean canShow(ShareContent content, Mode mode) {
		return mode != Mode.FEED || content instanceof ShareLinkContent;
	}

	public void show(ShareContent content, Mode mode) {
		start(createIntent(content).putExtra("mode", mode.name()));
	}

	@Override
	protected Intent createIntent(ShareContent content) {
		Intent intent = new Intent(ACTION_SHARE);
		if (content instanceof ShareLinkContent) {
			ShareLinkContent link = (ShareLinkContent) content;
			intent.putExtra("link", link.getContentUrl() == null ? null : link.getContentUrl().toString())
					.putExtra("picture", link.getImageUrl() == null ? null : link.getImageUrl().toString())
					.putExtra("name", link.getContentTitle())
					.putExtra("description", link.getContentDescription());
		} else if (content instanceof SharePhotoContent) {
			ArrayList<Bitmap> bitmaps = new ArrayList<>();
			for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
				bitmaps.add(photo.getBitmap());
			}
			intent.putParcelableArrayListExtra("photos", bitmaps);
		}
		return intent;
	}

	@Override
	protected Sharer.Result makeResult(Bundle values) {
		return new Sharer.Result(values.getString("postId"));
	}

	/** Test hook: the share screen's result intent for a post shared as postId (pass with RESULT_OK). */
	public static Intent successResultForTest(String postId) {
		Bundle values = new Bundle();
		values.putString("postId", postId);
		return CallbackManager.successResultForTest(values);
	}
}
