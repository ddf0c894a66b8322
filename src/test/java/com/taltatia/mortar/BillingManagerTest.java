package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;

import engine.EngineLog;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
	private static final String CONSUMED = "BillingManager.ConsumedResponse(";

	@Before
	public void setUp() {
		TestSupport.reset();
		AppsFlyerLib.getInstance().clearForTest();
		BillingManager.mIsServiceReady = false;
		for (String map : new String[] { "s_skusInfo", "s_purchases" }) {
			ReflectionHelpers.<Map<?, ?>>getStaticField(BillingManager.class, map).clear();
		}
		ReflectionHelpers.<List<?>>getStaticField(BillingManager.class, "skuPending").clear();
		TestSupport.create(TestSupport.launch(null, null));
		BillingClient.addProductForTest("gems", "$0.99", 990000, "USD");
		BillingClient.addProductForTest("coins", "$1.99", 1990000, "USD");
		BillingManager.Initialize();
	}

	// The details arrive on a thread of BillingManager's own.
	private static List<String> until(String prefix) throws InterruptedException {
		for (int i = 0; i < 400 && EngineLog.startingWith(prefix).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return EngineLog.startingWith(prefix);
	}

	@Test
	public void detailsAskedBeforeConnectionThenPaidPurchaseIsConsumedAndValidated() throws Exception {
		BillingManager.GetProductInfo("gems");
		assertEquals("[BillingManager.DetailsCallback(0, gems, $0.99, USD)]", until("BillingManager.DetailsCallback(").toString());
		BillingClient.payNextFlowForTest();
		BillingManager.DoPurchase("gems");
		List<String> consumed = until(CONSUMED);
		List<AppsFlyerLib.Validation> validations = AppsFlyerLib.getInstance().getValidations();
		assertEquals(1, validations.size());
		AppsFlyerLib.Validation v = validations.get(0);
		JSONObject purchase = new JSONObject(v.purchaseData);
		assertEquals("[" + CONSUMED + "0, " + purchase.getString("purchaseToken") + ", " + purchase.getString("orderId") + ", gems, )]", consumed.toString());
		assertEquals("0.99 USD gems", v.price + " " + v.currency + " " + purchase.getString("productId"));
	}

	@Test
	public void unpaidFlowIsCancelled() throws Exception {
		BillingManager.DoPurchase("gems");
		assertEquals("[" + CONSUMED + "1, , , gems, user canceled)]", until(CONSUMED).toString());
	}

	@Test
	public void productNotFetchedIsQueriedAndConsumedWithoutValidation() throws Exception {
		BillingClient.payNextFlowForTest();
		BillingManager.DoPurchase("coins");
		assertTrue(until(CONSUMED).get(0).startsWith(CONSUMED + "0, "));
		assertTrue(AppsFlyerLib.getInstance().getValidations().isEmpty());
	}

	@Test
	public void unknownSkuStartsNoFlowAndIsReported() throws Exception {
		BillingClient.payNextFlowForTest();
		BillingManager.DoPurchase("nothing");
		assertTrue(until(CONSUMED).get(0).endsWith(", , , nothing, sku not found)"));
		EngineLog.clear();
		BillingManager.DoPurchase("gems");
		assertTrue(until(CONSUMED).get(0).startsWith(CONSUMED + "0, "));
	}
}
