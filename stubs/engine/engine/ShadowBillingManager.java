// Stand-in for the native engine (libmortargame): BillingManager's native callbacks, logged in EngineLog.
package engine;

import com.taltatia.mortar.BillingManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BillingManager.class)
public class ShadowBillingManager {
	@Implementation
	protected static void ConsumedResponse(int responseCode, String purchaseToken, String orderId, String sku, String message) {
		EngineLog.add("BillingManager", "ConsumedResponse", responseCode, purchaseToken, orderId, sku, message);
	}

	@Implementation
	protected static void DetailsCallback(int responseCode, String sku, String displayPrice, String currencyCode) {
		EngineLog.add("BillingManager", "DetailsCallback", responseCode, sku, displayPrice, currencyCode);
	}
}
