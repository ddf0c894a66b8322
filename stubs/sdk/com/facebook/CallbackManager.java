// Stand-in for the Facebook SDK's CallbackManager: routes activity results of the Facebook screens, by
// request code, to the callbacks registered on it; a test's call makes the result intents.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class CallbackManager {
	private static final String EXTRA_CANCELED = "com.facebook.canceled";
	private static final String EXTRA_ERROR = "com.facebook.error";

	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	public enum RequestCodeOffset {
		Login(0), Share(1), GameRequest(4), AppInvite(7);

		private final int offset;

		RequestCodeOffset(int offset) { this.offset = offset; }

		public int toRequestCode() { return 0xface + offset; }
	}

	public static class Factory {
		public static CallbackManager create() { return new CallbackManager(); }
	}

	private final Map<Integer, Callback> callbacks = new HashMap<>();

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}

	/** Hands a screen's result to callback: cancel, error, or success with the values it returned. */
	public static <R> boolean deliver(int resultCode, Intent data, FacebookCallback<R> callback, Function<Bundle, R> success) {
		Bundle values = data == null ? null : data.getExtras();
		if (resultCode == Activity.RESULT_CANCELED || (values != null && values.getBoolean(EXTRA_CANCELED))) {
			callback.onCancel();
		} else if (values == null || values.containsKey(EXTRA_ERROR)) {
			callback.onError(new FacebookException(values == null ? "no result" : values.getString(EXTRA_ERROR)));
		} else {
			callback.onSuccess(success.apply(values));
		}
		return true;
	}

	/** Test hook: the result intent of a screen that succeeded with values (pass with RESULT_OK). */
	public static Intent successResultForTest(Bundle values) {
		return new Intent().putExtras(values);
	}

	/** Test hook: the result intent of a screen the user cancelled (RESULT_CANCELED alone does the same). */
	public static Intent cancelResultForTest() {
		return new Intent().putExtra(EXTRA_CANCELED, true);
	}

	/** Test hook: the result intent of a screen that failed with message (pass with RESULT_OK). */
	public static Intent errorResultForTest(String message) {
		return new Intent().putExtra(EXTRA_ERROR, message);
	}
}
