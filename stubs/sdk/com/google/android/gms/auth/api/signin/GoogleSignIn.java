// Stand-in for Play services' GoogleSignIn: no account until a sign-in completes; the sign-in
// screen's result is made by a test (resultForTest), and the signed-in account is kept per install.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

import standin.PerInstall;

public final class GoogleSignIn
{
	private static final String EXTRA_ACCOUNT_ID = "googleSignInAccountId";
	private static final String EXTRA_STATUS = "googleSignInStatus";

	static final class State
	{
		GoogleSignInAccount account;
		GoogleSignInOptions pending = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
	}

	private static final PerInstall<State> sState = new PerInstall<>(State::new);

	static State state()
	{
		return sState.get();
	}

	/** Signs the account in with the options: the granted scopes, and a new server auth code if one is requested. */
	static GoogleSignInAccount signIn(String accountId, GoogleSignInOptions options)
	{
		String authCode = options.mServerClientId == null ? null : "4/" + UUID.randomUUID().toString().replace("-", "");
		GoogleSignInAccount account = new GoogleSignInAccount(accountId, authCode, new LinkedHashSet<>(options.mScopes));
		state().account = account;
		return account;
	}

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options)
	{
		return new GoogleSignInClient(context, options);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context)
	{
		return state().account;
	}

	public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes)
	{
		return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		if (data != null && data.hasExtra(EXTRA_ACCOUNT_ID))
		{
			return Tasks.forResult(signIn(data.getStringExtra(EXTRA_ACCOUNT_ID), state().pending));
		}
		int status = data == null ? CommonStatusCodes.INTERNAL_ERROR : data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR);
		return Tasks.forException(new ApiException(new Status(status)));
	}

	/** Test hook: the sign-in screen's result when the user signs in with the account accountId. */
	public static Intent resultForTest(String accountId)
	{
		return new Intent().putExtra(EXTRA_ACCOUNT_ID, accountId);
	}

	/** Test hook: the sign-in screen's result for a failure, e.g. GoogleSignInStatusCodes.SIGN_IN_CANCELLED or INTERNAL_ERROR. */
	public static Intent resultForTest(int statusCode)
	{
		return new Intent().putExtra(EXTRA_STATUS, statusCode);
	}
}
