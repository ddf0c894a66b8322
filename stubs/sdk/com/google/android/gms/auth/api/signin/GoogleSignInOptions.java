// Stand-in for Play services' GoogleSignInOptions: the scopes and server client id a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new Builder().requestScopes(new Scope(Scopes.GAMES_LITE)).build();

	final Set<Scope> mScopes;
	final String mServerClientId;

	private GoogleSignInOptions(Set<Scope> scopes, String serverClientId)
	{
		mScopes = scopes;
		mServerClientId = serverClientId;
	}

	public Scope[] getScopeArray()
	{
		return mScopes.toArray(new Scope[0]);
	}

	public static final class Builder
	{
		private final Set<Scope> mScopes = new LinkedHashSet<>();
		private String mServerClientId;

		public Builder()
		{
		}

		public Builder(GoogleSignInOptions options)
		{
			mScopes.addAll(options.mScopes);
			mServerClientId = options.mServerClientId;
		}

		/**
		 * Takes any id without checks; Play services rejects an empty id or a second, different
		 * id.
		 */
		public Builder requestServerAuthCode(String serverClientId)
		{
			mServerClientId = serverClientId;
			return this;
		}

		public Builder requestScopes(Scope scope, Scope... scopes)
		{
			mScopes.add(scope);
			mScopes.addAll(Arrays.asList(scopes));
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions(new LinkedHashSet<>(mScopes), mServerClientId);
		}
	}
}
