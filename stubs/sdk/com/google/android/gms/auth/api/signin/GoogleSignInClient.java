// Stand-in for Play services' GoogleSignInClient: the sign-in screen's intent, silent sign-in from
// the stored account, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient
{
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	private final Context mContext;
	private final GoogleSignInOptions mOptions;

	GoogleSignInClient(Context context, GoogleSignInOptions options)
	{
		mContext = context;
		mOptions = options;
	}

	/** The sign-in screen's intent; its result (made by GoogleSignIn.resultForTest) signs in with these options. */
	public Intent getSignInIntent()
	{
		// Unlike Play services, getting the intent also stores these options as the ones that the
		// next GoogleSignIn.getSignedInAccountFromIntent result signs in with.
		GoogleSignIn.state().pending = mOptions;
		return new Intent(ACTION_SIGN_IN).setPackage(mContext.getPackageName());
	}

	public Task<GoogleSignInAccount> silentSignIn()
	{
		TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() -> {
			GoogleSignInAccount stored = GoogleSignIn.state().account;
			if (stored != null && stored.getGrantedScopes().containsAll(mOptions.mScopes))
			{
				source.setResult(GoogleSignIn.signIn(stored.getId(), mOptions));
			}
			else
			{
				source.setException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
			}
		});
		return source.getTask();
	}

	public Task<Void> signOut()
	{
		TaskCompletionSource<Void> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() -> {
			GoogleSignIn.state().account = null;
			source.setResult(null);
		});
		return source.getTask();
	}
}
