// Stand-in for the Facebook SDK's LoginManager: login starts the Facebook login screen for result; a
// completed login (a result a test's call makes) sets the current token and profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_EXPIRES = "expires_at";
	private static final int REQUEST_CODE = CallbackManager.RequestCodeOffset.Login.toRequestCode();
	private static final LoginManager s_instance = new LoginManager();

	private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

	public static LoginManager getInstance() { return s_instance; }

	public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
		this.loginBehavior = loginBehavior;
		return this;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE,
				(resultCode, data) -> CallbackManager.deliver(resultCode, data, callback, LoginManager::finishLogin));
	}

	/**
	 * The Facebook SDK throws a FacebookException if given a publish or manage permission here,
	 * but this stub passes every permission through unchecked.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN)
				.putStringArrayListExtra("permissions", new ArrayList<>(permissions))
				.putExtra("login_behavior", loginBehavior.name());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	private static LoginResult finishLogin(Bundle values) {
		AccessToken token = new AccessToken(values.getString(KEY_TOKEN), values.getString(KEY_USER_ID),
				new Date(values.getLong(KEY_EXPIRES)));
		AccessToken.setCurrentAccessToken(token);
		// The Facebook SDK fetches the profile from the Graph API after login, but this stub sets
		// one at once with the user id and no name.
		Profile.setCurrentProfile(new Profile(token.getUserId(), null));
		return new LoginResult(token);
	}

	/** Test hook: the login screen's result intent for userId, with a generated token expiring in expiresInSeconds (pass with RESULT_OK). */
	public static Intent successResultForTest(String userId, long expiresInSeconds) {
		Bundle values = new Bundle();
		values.putString(KEY_TOKEN, "EAA" + UUID.randomUUID().toString().replace("-", ""));
		values.putString(KEY_USER_ID, userId);
		values.putLong(KEY_EXPIRES, System.currentTimeMillis() + expiresInSeconds * 1000);
		return CallbackManager.successResultForTest(values);
	}
}
