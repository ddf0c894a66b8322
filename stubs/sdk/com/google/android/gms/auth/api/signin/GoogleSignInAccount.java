// Stand-in for Play services' GoogleSignInAccount: the signed-in account's id, server auth code and
// granted scopes.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

public class GoogleSignInAccount
{
	private final String mId;
	private final String mServerAuthCode;
	private final Set<Scope> mGrantedScopes;

	GoogleSignInAccount(String id, String serverAuthCode, Set<Scope> grantedScopes)
	{
		mId = id;
		mServerAuthCode = serverAuthCode;
		mGrantedScopes = Collections.unmodifiableSet(grantedScopes);
	}

	public String getId()
	{
		return mId;
	}

	public String getServerAuthCode()
	{
		return mServerAuthCode;
	}

	public Set<Scope> getGrantedScopes()
	{
		return mGrantedScopes;
	}
}
