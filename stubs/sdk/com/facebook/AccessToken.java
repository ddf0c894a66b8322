// Stand-in for the Facebook SDK's AccessToken: the current token is none until a login completes;
// changes reach the AccessTokenTrackers.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.Objects;

public final class AccessToken {
	private static final long RENEWED_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
	private static AccessToken s_current;

	private final String token;
	private final String userId;
	private final Date expires;

	public AccessToken(String accessToken, String userId, Date expirationTime) {
		this.token = accessToken;
		this.userId = userId;
		this.expires = expirationTime;
	}

	public String getToken() { return token; }
	public String getUserId() { return userId; }
	public Date getExpires() { return expires; }
	public boolean isExpired() { return new Date().after(expires); }

	public static AccessToken getCurrentAccessToken() { return s_current; }

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken old = s_current;
		s_current = accessToken;
		if (!Objects.equals(old, accessToken)) {
			AccessTokenTracker.notifyChanged(old, accessToken);
		}
	}

	/** The server extends an unexpired current token's lifetime; answered on the main looper. */
	public static void refreshCurrentAccessTokenAsync() {
		// The Facebook SDK renews the token through a Graph API request, but this stub makes no
		// network call and sets a copy expiring a fixed sixty days from now.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken current = s_current;
				if (current != null && !current.isExpired()) {
					setCurrentAccessToken(new AccessToken(current.token, current.userId,
							new Date(System.currentTimeMillis() + RENEWED_LIFETIME_MS)));
				}
			}
		});
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AccessToken)) return false;
		AccessToken t = (AccessToken) o;
		return Objects.equals(token, t.token) && Objects.equals(userId, t.userId) && Objects.equals(expires, t.expires);
	}

	@Override
	public int hashCode() { return Objects.hash(token, userId, expires); }
}
