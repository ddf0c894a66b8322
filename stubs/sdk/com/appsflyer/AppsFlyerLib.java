// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the uninstall token and the purchases handed
// over for validation, for reading back.
package com.appsflyer;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
	public static final class Validation {
		public final String publicKey, signature, purchaseData, price, currency;
		public final Map<String, String> additionalParameters;

		Validation(String publicKey, String signature, String purchaseData, String price, String currency, Map<String, String> additionalParameters) {
			this.publicKey = publicKey;
			this.signature = signature;
			this.purchaseData = purchaseData;
			this.price = price;
			this.currency = currency;
			this.additionalParameters = additionalParameters;
		}
	}

	private static final AppsFlyerLib s_instance = new AppsFlyerLib();

	private volatile String uninstallToken;
	private final List<Validation> validations = new CopyOnWriteArrayList<>();

	public static AppsFlyerLib getInstance() { return s_instance; }

	public void updateServerUninstallToken(Context context, String token) { uninstallToken = token; }

	public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
			String price, String currency, HashMap<String, String> additionalParameters) {
		validations.add(new Validation(publicKey, signature, purchaseData, price, currency,
				additionalParameters == null ? null : new HashMap<>(additionalParameters)));
	}

	/** Read-back: the last uninstall (push) token given, or null. */
	public String getUninstallToken() { return uninstallToken; }

	/** Read-back: every purchase handed over for validation, in order. */
	public List<Validation> getValidations() { return validations; }

	public void clearForTest() {
		uninstallToken = null;
		validations.clear();
	}
}
