/*
 * Checks that IronSource impression data reaches the engine as
 * Provider_IronsourceMediationBackend.ImpressionData calls once the activity is launched; existing
 * listeners are removed first, so only those registered by this launch receive the two ads.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;

import engine.EngineLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImpressionDataTest {
	@Test
	public void impressionsReachTheEngineWithNullRevenuesAsZero() throws Exception {
		TestSupport.reset();
		IronSource.removeAllImpressionDataListeners();
		TestSupport.create(TestSupport.launch(null, null));
		// The logged arguments are revenue, lifetime revenue, ad network, ad unit and instance
		// name; a null revenue and a missing lifetimeRevenue both arrive as 0.0.
		IronSource.showAdForTest(new ImpressionData(new JSONObject("{revenue:0.25,lifetimeRevenue:1.5,adNetwork:ironSource,adUnit:rewarded_video,instanceName:Bidding}")));
		IronSource.showAdForTest(new ImpressionData(new JSONObject("{revenue:null,adNetwork:admob,adUnit:interstitial,instanceName:Default}")));
		assertEquals("[Provider_IronsourceMediationBackend.ImpressionData(0.25, 1.5, ironSource, rewarded_video, Bidding), "
				+ "Provider_IronsourceMediationBackend.ImpressionData(0.0, 0.0, admob, interstitial, Default)]",
				EngineLog.startingWith("Provider_IronsourceMediationBackend.").toString());
	}
}
