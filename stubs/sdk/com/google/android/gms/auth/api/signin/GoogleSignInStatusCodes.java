// Stand-in for Play services' GoogleSignInStatusCodes: the sign-in codes on top of CommonStatusCodes.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GoogleSignInStatusCodes extends CommonStatusCodes
{
	public static final int SIGN_IN_CANCELLED = 12501;

	public static String getStatusCodeString(int statusCode)
	{
		switch (statusCode)
		{
			case SIGN_IN_CANCELLED: return "Sign in action cancelled";
			default: return CommonStatusCodes.getStatusCodeString(statusCode);
		}
	}
}
