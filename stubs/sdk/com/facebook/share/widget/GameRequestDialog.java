// Stand-in for the Facebook SDK's GameRequestDialog: starts the Facebook game request screen for
// result with the request as extras.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
	public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";

	public static final class Result {
		private final String requestId;
		private final List<String> recipients;

		Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId() { return requestId; }
		public List<String> getRequestRecipients() { return recipients; }
	}

	public GameRequestDialog(Activity activity) {
		super(activity, CallbackManager.RequestCodeOffset.GameRequest.toRequestCode());
	}

	public static boolean canShow() { return true; }

	@Override
	protected Intent createIntent(GameRequestContent content) {
		Intent intent = new Intent(ACTION_GAME_REQUEST)
				.putExtra("to", content.getTo())
				.putExtra("title", content.getTitle())
				.putExtra("message", content.getMessage())
				.putExtra("data", content.getData())
				.putExtra("object_id", content.getObjectId());
		if (content.getActionType() != null) {
			intent.putExtra("action_type", content.getActionType().name().toLowerCase());
		}
		if (content.getSuggestions() != null) {
			intent.putStringArrayListExtra("suggestions", new ArrayList<>(content.getSuggestions()));
		}
		return intent;
	}

	@Override
	protected Result makeResult(Bundle values) {
		ArrayList<String> to = values.getStringArrayList("to");
		return new Result(values.getString("request"), to == null ? new ArrayList<String>() : to);
	}

	/** Test hook: the request screen's result intent for request requestId sent to recipients (pass with RESULT_OK). */
	public static Intent successResultForTest(String requestId, String... recipients) {
		Bundle values = new Bundle();
		values.putString("request", requestId);
		values.putStringArrayList("to", new ArrayList<>(Arrays.asList(recipients)));
		return CallbackManager.successResultForTest(values);
	}
}
