// Stand-in for the Helpshift SDK's Core: install refuses an empty key, domain or app id and otherwise
// hands the install to the provider given to init.
package com.helpshift;

import android.content.Context;
import android.text.TextUtils;

import com.helpshift.exceptions.InstallException;

public final class Core {
	public interface ApiProvider {
		void _install(Context context, String apiKey, String domainName, String appId, InstallConfig config);
	}

	private static ApiProvider s_provider;

	public static void init(ApiProvider apiProvider) { s_provider = apiProvider; }

	public static void install(Context application, String apiKey, String domainName, String appId, InstallConfig config)
			throws InstallException {
		if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(domainName) || TextUtils.isEmpty(appId)) {
			throw new InstallException("apiKey, domainName and appId must not be empty");
		}
		if (s_provider != null) {
			s_provider._install(application, apiKey, domainName, appId, config);
		}
	}
}
