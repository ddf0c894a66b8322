// Stand-in for Play Billing's BillingClient (4.x): connects OK; the store (per install) knows no
// product and every purchase flow is cancelled unless a test adds the product and pays the next flow.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.PerInstall;

public class BillingClient
{
	/**
	 * Holds only four of the library's response codes, so this stub never reports
	 * SERVICE_DISCONNECTED, ERROR or ITEM_ALREADY_OWNED.
	 */
	public @interface BillingResponseCode
	{
		int OK = 0;
		int USER_CANCELED = 1;
		int DEVELOPER_ERROR = 5;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface FeatureType
	{
		String SUBSCRIPTIONS = "subscriptions";
	}

	public @interface SkuType
	{
		String INAPP = "inapp";
	}

	/** The store's side: its in-app products, whether the next flow is paid, and the unconsumed purchases. */
	private static final class Store
	{
		final Map<String, SkuDetails> products = new LinkedHashMap<>();
		boolean payNextFlow;
		final Map<String, Purchase> owned = new LinkedHashMap<>();
	}

	private static final PerInstall<Store> sStore = new PerInstall<>(Store::new);

	private static Store store()
	{
		return sStore.get();
	}

	private final PurchasesUpdatedListener mListener;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private boolean mReady;

	private BillingClient(PurchasesUpdatedListener listener)
	{
		mListener = listener;
	}

	private static BillingResult result(int responseCode)
	{
		return BillingResult.newBuilder().setResponseCode(responseCode).build();
	}

	public static Builder newBuilder(Context context)
	{
		return new Builder();
	}

	public static final class Builder
	{
		private PurchasesUpdatedListener mListener;

		public Builder setListener(PurchasesUpdatedListener listener)
		{
			mListener = listener;
			return this;
		}

		public Builder enablePendingPurchases()
		{
			return this;
		}

		/**
		 * Builds even with a null listener or without enablePendingPurchases, where the library's
		 * build() throws IllegalArgumentException.
		 */
		public BillingClient build()
		{
			return new BillingClient(mListener);
		}
	}

	/**
	 * Always reports OK on the next main-looper turn and never calls onBillingServiceDisconnected,
	 * unlike the library, which binds to the Play Store service and can fail.
	 */
	public void startConnection(BillingClientStateListener listener)
	{
		mMain.post(() -> {
			mReady = true;
			listener.onBillingSetupFinished(result(BillingResponseCode.OK));
		});
	}

	public void endConnection()
	{
		mReady = false;
	}

	public boolean isReady()
	{
		return mReady;
	}

	/**
	 * OK for every feature and even before connecting, where the library answers per feature and
	 * gives SERVICE_DISCONNECTED when not ready.
	 */
	public BillingResult isFeatureSupported(String feature)
	{
		return result(BillingResponseCode.OK);
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
	{
		mMain.post(() -> {
			List<SkuDetails> details = new ArrayList<>();
			Store store = store();
			synchronized (store)
			{
				for (String sku : params.mSkus)
				{
					if (SkuType.INAPP.equals(params.mType) && store.products.containsKey(sku))
					{
						details.add(store.products.get(sku));
					}
				}
			}
			listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
		});
	}

	/** The flow's outcome reaches the PurchasesUpdatedListener: PURCHASED if a test paid it, else USER_CANCELED. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		String packageName = activity.getPackageName();
		mMain.post(() -> {
			Purchase purchase = null;
			Store store = store();
			synchronized (store)
			{
				if (store.payNextFlow && store.products.containsKey(params.mSkuDetails.getSku()))
				{
					store.payNextFlow = false;
					purchase = newPurchase(packageName, params.mSkuDetails.getSku());
					store.owned.put(purchase.getPurchaseToken(), purchase);
				}
			}
			if (purchase != null)
			{
				mListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
			}
			else
			{
				mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
			}
		});
		return result(BillingResponseCode.OK);
	}

	private static Purchase newPurchase(String packageName, String sku)
	{
		SecureRandom random = new SecureRandom();
		String orderId = String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
		byte[] signature = new byte[256];
		random.nextBytes(signature);
		try
		{
			JSONObject json = new JSONObject()
					.put("orderId", orderId)
					.put("packageName", packageName)
					.put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("purchaseToken", UUID.randomUUID().toString() + UUID.randomUUID().toString())
					.put("quantity", 1)
					.put("acknowledged", false);
			return new Purchase(json.toString(), Base64.encodeToString(signature, Base64.NO_WRAP));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** OK once per purchase token; ITEM_NOT_OWNED for a token already consumed or never bought. */
	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
	{
		mMain.post(() -> {
			boolean owned;
			Store store = store();
			synchronized (store)
			{
				owned = store.owned.remove(params.mPurchaseToken) != null;
			}
			listener.onConsumeResponse(result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.mPurchaseToken);
		});
	}

	/** The unconsumed in-app purchases. */
	public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener)
	{
		mMain.post(() -> {
			List<Purchase> purchases = new ArrayList<>();
			Store store = store();
			synchronized (store)
			{
				if (SkuType.INAPP.equals(skuType))
				{
					purchases.addAll(store.owned.values());
				}
			}
			listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
		});
	}

	/** Test hook: the store sells the in-app product sku at priceText (e.g. "$0.99"), priceMicros (990000), currency ("USD"). */
	public static void addProductForTest(String sku, String priceText, long priceMicros, String currency)
	{
		Store store = store();
		synchronized (store)
		{
			store.products.put(sku, new SkuDetails(sku, priceText, priceMicros, currency));
		}
	}

	/** Test hook: the user pays the next purchase flow (for a product the store sells). */
	public static void payNextFlowForTest()
	{
		Store store = store();
		synchronized (store)
		{
			store.payNextFlow = true;
		}
	}
}
