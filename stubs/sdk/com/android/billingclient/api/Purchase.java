// Stand-in for Play Billing's Purchase: read from its original JSON, as the store delivers it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase
{
	public @interface PurchaseState
	{
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mJson;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mJson = new JSONObject(jsonPurchaseInfo);
	}

	/** In the JSON, purchaseState 0 is purchased and 4 pending. */
	public int getPurchaseState()
	{
		switch (mJson.optInt("purchaseState", 1))
		{
			case 0: return PurchaseState.PURCHASED;
			case 4: return PurchaseState.PENDING;
			default: return PurchaseState.UNSPECIFIED_STATE;
		}
	}

	public ArrayList<String> getSkus()
	{
		ArrayList<String> skus = new ArrayList<>();
		// Only productId is read; the library's getSkus also reads a productIds array when the
		// JSON has one.
		skus.add(mJson.optString("productId"));
		return skus;
	}

	public String getPurchaseToken()
	{
		return mJson.optString("purchaseToken");
	}

	public String getOrderId()
	{
		return mJson.optString("orderId");
	}

	public String getSignature()
	{
		return mSignature;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	@Override
	public String toString()
	{
		return "Purchase. Json: " + mOriginalJson;
	}
}
