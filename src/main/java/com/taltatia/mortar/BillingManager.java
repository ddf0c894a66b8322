/*
 * Lets native game code fetch prices for one-time in-app items and buy them through a billing
 * client connection, with results sent back through the two native methods. Initialize creates the
 * single instance in g_billingManager. Its constructor connects asynchronously and, once
 * connected, queries owned purchases and runs the SKU queries that GetProductInfo queued before
 * the service was ready. Requests go through executeServiceRequest, which connects first when
 * needed. Purchases in the PURCHASED state reach UpdateListener, which stores and consumes each
 * one, and each consume result or purchase failure is reported to native code through
 * ConsumedResponse.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.FeatureType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener
{

	private final static String TAG = "BillingManager";
    /**
     * Sentinel code: it is the value of mBillingClientResponseCode before setup reports, and the
     * code passed to ConsumedResponse when an SKU lookup in initiatePurchaseFlow fails.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";
    private BillingClient mBillingClient;
	public static BillingManager g_billingManager;

	/**
	 * Holds only the PURCHASED items from the latest successful update; it is cleared at the start
	 * of each one and handed whole to the updates listener.
	 */
	private final List<Purchase> mPurchases = new ArrayList<>();
	/**
	 * Written by the connection state listener; executeServiceRequest reads it to decide whether a
	 * request can run at once or needs a new connection first.
	 */
	private boolean mIsServiceConnected;
    /**
     * Tokens whose consume call is in flight, created lazily by the first consumeAsync; a repeated
     * token is skipped until its response removes it.
     */
    private Set<String> mTokensToBeConsumed;
	private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

	/**
	 * Set by DoPurchase and reported with cancel and error results, because those results carry no
	 * purchase to take a SKU from.
	 */
	private static String mCurrentPurchaseSKU;
	/**
	 * SKU ids requested through GetProductInfo before mIsServiceReady was set; the constructor's
	 * setup callback issues them, and access is guarded by locking the list itself.
	 */
	private static List<String> skuPending = new ArrayList<>();
	/**
	 * SKU details keyed by SKU id, filled by GetProductInfo's worker thread and read by
	 * initiatePurchaseFlow and by consume-time price reporting.
	 */
	private static Map<String, SkuDetails> s_skusInfo = new HashMap<String, SkuDetails>();
	/**
	 * Volatile because GetProductInfo can read it on a thread other than the setup callback that
	 * sets it.
	 */
	public static volatile boolean mIsServiceReady = false;
	/**
	 * Purchases keyed by token, stored before consuming so that onConsumeFinished can recover the
	 * order id and SKU from the token alone.
	 */
	private static Map<String, Purchase> s_purchases = new HashMap<String, Purchase>();

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
	{
		Log.d(TAG, "onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)");
		int responseCode = billingResult.getResponseCode();
		if(responseCode == BillingResponseCode.OK)
		{
			// Cleared first so the list holds only this update's purchases; handlePurchase appends
			// those that are completed.
			mPurchases.clear();
			for (Purchase purchase : purchases)
			{
                handlePurchase(purchase);
            }
			mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
      	} else if (responseCode == BillingResponseCode.USER_CANCELED)
      	{
      		Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
			// The native call is made while holding the shared NativeGameLib lock and between
			// BeginCallNativeCode and EndCallNativeCode, as the other native callbacks in this
			// class do.
			synchronized (NativeGameLib.GetSyncObj())
			{
				NativeGameLib.BeginCallNativeCode();
				// Token and order id are empty because no purchase exists; the SKU is the one from
				// the last DoPurchase call.
				ConsumedResponse(responseCode, "", "", mCurrentPurchaseSKU, "user canceled");
				NativeGameLib.EndCallNativeCode();
			}
		} else
		{
			Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
      		synchronized( NativeGameLib.GetSyncObj() )
  			{
				NativeGameLib.BeginCallNativeCode();
				ConsumedResponse( responseCode, "", "", mCurrentPurchaseSKU, "unkown error" );
				NativeGameLib.EndCallNativeCode();
  			}
      	}
    }
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    public void initiatePurchaseFlow(final String skuId, final String billingType)
	{
    	initiatePurchaseFlow(skuId, null, billingType);
    }

    /**
     * Runs once the service is connected. If GetProductInfo already cached the SKU's details, the
     * flow launches at once. Otherwise the single SKU is queried as an in-app item, and the flow
     * launches for the returned entry whose id matches exactly.
     */
    public void initiatePurchaseFlow(final String skuId,
                                     final ArrayList<String> oldSkus,
                                     final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
			public void run()
			{
				SkuDetails skuDetails = s_skusInfo.get(skuId);
				if(skuDetails != null )
				{
					Log.d(TAG, "initiatePurchaseFlow Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
					BillingFlowParams purchaseParams =
							BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
					mBillingClient.launchBillingFlow(mActivity, purchaseParams);
				} else
				{
					Log.d(TAG, "initiatePurchaseFlow sku not found " + skuId);
					List<String> skuList = new ArrayList<>();
					skuList.add(skuId);

					final SkuDetailsResponseListener listener = new SkuDetailsResponseListener()
					{
						@Override
						public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList)
						{
							int responseCode = billingResult.getResponseCode();
							Log.d(TAG, "initiatePurchaseFlow onSkuDetailsResponse");
							// A failed query is reported to native code with
							// BILLING_MANAGER_NOT_INITIALIZED and "sku query error", not with the
							// billing response code itself.
							if (responseCode != BillingResponseCode.OK) {
								Log.d(TAG, "initiatePurchaseFlow response code error " + responseCode);
								NativeGameLib.BeginCallNativeCode();
								ConsumedResponse(BILLING_MANAGER_NOT_INITIALIZED, "", "", skuId, "sku query error");
								NativeGameLib.EndCallNativeCode();
							}
							else
							{
								if(skuDetailsList!= null)
								{
									boolean found = false;
									for(SkuDetails skuDetails: skuDetailsList)
									{
										if( skuId.equals(skuDetails.getSku()) )
										{
											BillingFlowParams purchaseParams =
													BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
											mBillingClient.launchBillingFlow(mActivity, purchaseParams);
											found = true;
											break;
										}
									}
									// Reached when the query succeeded but no entry matched skuId,
									// for example an empty list; a null list sends nothing to
									// native code.
									if( !found )
									{
										Log.d(TAG, "initiatePurchaseFlow not found " + skuDetailsList.size());
										NativeGameLib.BeginCallNativeCode();
										ConsumedResponse(BILLING_MANAGER_NOT_INITIALIZED, "", "", skuId, "sku not found");
										NativeGameLib.EndCallNativeCode();
									}
								}
							}
						}
					};
					// Goes through the static g_billingManager, which Initialize sets.
					BillingManager.g_billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, listener);
				}
            }
		});
    }
    /**
     * Callbacks raised by the manager: setup done, each consume result, and each successful
     * purchases update holding only completed purchases.
     */
    public interface BillingUpdatesListener
	{
        void onBillingClientSetupFinished();
		void onConsumeFinished(String token, BillingResult result);
		void onPurchasesUpdated(List<Purchase> purchases);
    }

    public interface ServiceConnectedListener
	{
        void onServiceConnected(BillingResult result);
    }

    public Context getContext()
	{
        return mActivity;
    }

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener)
	{
        Log.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // With this object registered as the purchases listener, purchase results arrive at
        // onPurchasesUpdated; enablePendingPurchases lets pending purchases through, and
        // handlePurchase skips them until they are completed.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();

        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable()
		{
            @Override
            public void run()
			{
                // Notifying the listener that billing client is ready
                mBillingUpdatesListener.onBillingClientSetupFinished();
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                queryPurchases();
				// From here on GetProductInfo queries directly instead of queuing.
				mIsServiceReady = true;

				// Holding the list's lock while issuing the queued queries keeps a concurrent
				// GetProductInfo from adding to the list mid-iteration; entries are not removed
				// afterwards.
				synchronized (skuPending)
				{
					for(String skuId: skuPending)
					{
						GetProductInfo(skuId);
					}
				}
            }
        });
    }

	/**
	 * The connection is ended and the client dropped only when the client reports ready; after
	 * that, onQueryPurchasesFinished treats the null client as disposed.
	 */
	public void destroy()
	{
        Log.d(TAG, "Destroying the manager.");

        if (mBillingClient != null && mBillingClient.isReady())
		{
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Wraps the query in a runnable so that executeServiceRequest can connect first; the result is
     * passed unchanged to the caller's listener.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener)
	{
		// Creating a runnable from the request to use it inside our connection retry policy below
		Runnable queryRequest = new Runnable()
		{
			@Override
			public void run()
			{
				// Query the SKU details async
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				params.setSkusList(skuList).setType(itemType);
				mBillingClient.querySkuDetailsAsync(params.build(),
						new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
								listener.onSkuDetailsResponse(responseCode, skuDetailsList);
							}
						});
			}
		};
		executeServiceRequest(queryRequest);
	}

	/**
	 * Consumes a token once the service is connected and skips it while an earlier consume of the
	 * same token is still pending. The outcome goes to the listener's onConsumeFinished.
	 */
	public void consumeAsync(final String purchaseToken)
	{
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener()
		{
            @Override
            public void onConsumeResponse(BillingResult responseCode, String purchaseToken)
			{
                // Removing the token lets a later call consume it again, for example after a
                // failed attempt.
                mTokensToBeConsumed.remove(purchaseToken);
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, responseCode);
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable()
		{
            @Override
            public void run()
			{
                // Consume the purchase async
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

	/**
	 * Last code reported by setup; it is BILLING_MANAGER_NOT_INITIALIZED until the first setup
	 * callback arrives.
	 */
	public int getBillingClientResponseCode() {
		return mBillingClientResponseCode;
	}

	private void handlePurchase(Purchase purchase)
	{
		// Pending purchases are only logged and wait for a later update that reports them as
		// PURCHASED.
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
		{
			Log.d(TAG, "Purchase is not completed yet - skipping: " + purchase);
			return;
		}
		Log.d(TAG, "Got a verified purchase: " + purchase);
		mPurchases.add(purchase);
	}

	private void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases)
	{
		// Have we been disposed of in the meantime? If so, or bad result code, then quit
		if (mBillingClient == null || result.getResponseCode() != BillingResponseCode.OK)
		{
			Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
					+ ") was bad - quitting");
			return;
		}

		Log.d(TAG, "Query inventory was successful.");

		// Update the UI and purchases inventory with new list of purchases
		mPurchases.clear();
		// Builds an OK result so that owned purchases take the same handle-and-consume path as new
		// ones.
		onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), purchases);
        }

	/**
	 * Synchronous check; any response code other than OK counts as unsupported.
	 */
	public boolean areSubscriptionsSupported()
	{
		BillingResult billingResult = mBillingClient.isFeatureSupported(FeatureType.SUBSCRIPTIONS);
		int responseCode = billingResult.getResponseCode();
		if (responseCode != BillingResponseCode.OK)
		{
			Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
		}
		return responseCode == BillingResponseCode.OK;
	}

	public void queryPurchases()
	{
		Runnable queryToExecute = new Runnable()
		{
			@Override
			public void run()
			{
				final long time = System.currentTimeMillis();
				PurchasesResponseListener listener = new PurchasesResponseListener()
				{
					public void onQueryPurchasesResponse(BillingResult purchasesResult, List<Purchase> purchaseList)
					{
						// The elapsed time covers the span from issuing the query to receiving its
						// response.
						Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
						onQueryPurchasesFinished(purchasesResult, purchaseList);
					}
				};
				mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, listener);
			}
		};
		executeServiceRequest(queryToExecute);
	}

	/**
	 * The runnable runs only when setup returns OK, so a request passed in is dropped if setup
	 * fails. The response code is stored after the runnable has run.
	 */
	public void startServiceConnection(final Runnable executeOnSuccess)
	{
		mBillingClient.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(BillingResult billingResult)
			{
				int responseCode = billingResult.getResponseCode();
				Log.d(TAG, "Setup finished. Response code: " + responseCode);

				if (responseCode == BillingResponseCode.OK)
				{
					mIsServiceConnected = true;
					if(executeOnSuccess != null)
					{
						executeOnSuccess.run();
					}
				}
				mBillingClientResponseCode = responseCode;
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				mIsServiceConnected = false;
			}
		});
	}

	private void executeServiceRequest(Runnable runnable) {
		if (mIsServiceConnected) {
			// When connected, the request runs inline on the caller's thread.
			runnable.run();
		} else {
			// If billing service was disconnected, we try to reconnect 1 time.
			startServiceConnection(runnable);
		}
    }



    /**
     * Implemented natively; this class calls both only between NativeGameLib.BeginCallNativeCode
     * and EndCallNativeCode.
     */
    public native static void ConsumedResponse(int responseCode, String purchaseToken, String orderId, String sku, String message);
	public native static void DetailsCallback(int responseCode, String sku, String displayPrice, String currencyCode);

	/**
	 * Listener that Initialize installs: it consumes every purchase it receives and reports each
	 * consume result, except DEVELOPER_ERROR, to native code.
	 */
	private static class UpdateListener implements BillingUpdatesListener
	{

		@Override
		public void onBillingClientSetupFinished()
		{
			Log.d(TAG, "onBillingClientSetupFinished");
		}

		@Override
		public void onConsumeFinished(String token, BillingResult result)
		{
			// The lookup depends on onPurchasesUpdated having stored this token before
			// consumeAsync was called.
			Purchase purchase = s_purchases.get(token);
			String sku = purchase.getSkus().get(0);
			Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result.toString() + ", sku: "+ sku);
			String consumeError = "";
			int responseCode = result.getResponseCode();
			if (responseCode == BillingResponseCode.OK)
			{
				Log.d(TAG, "Consumption successful. Provisioning.");
				consumeError = "";

				// Purchase tracking runs only when GetProductInfo has already cached details for
				// this SKU.
				SkuDetails skuDetails = s_skusInfo.get(sku);
				if( skuDetails != null )
				{
					String signature = purchase.getSignature();
					String purchaseData = purchase.getOriginalJson();
					double price = skuDetails.getPriceAmountMicros();
					// Micros to units: a price of 990000 micros divided by 1000000 gives 0.99 in
					// the SKU's currency.
					price /= 1000000.0;
					String currencyCode = skuDetails.getPriceCurrencyCode();

					Provider_AppsFlyerBackend.validateAndTrackInAppPurchase(signature, purchaseData, Double.toString(price), currencyCode);
				}

			}
			else
			{
				Log.d(TAG, "Consumption error " + responseCode + " " + result.getDebugMessage() );
				consumeError += "consumption error";
			}
			// A DEVELOPER_ERROR result is not reported to native code; every other code, success
			// or failure, is.
			if( responseCode != BillingResponseCode.DEVELOPER_ERROR )
			{
				synchronized( NativeGameLib.GetSyncObj() )
				{
					NativeGameLib.BeginCallNativeCode();
					ConsumedResponse(result.getResponseCode(), token, purchase.getOrderId(), purchase.getSkus().get(0), consumeError);
					NativeGameLib.EndCallNativeCode();
				}
			}
			Log.d(TAG, "End consumption flow.");
		}

		@Override
		public void onPurchasesUpdated(List<Purchase> purchaseList)
		{
			for(final Purchase purchase: purchaseList)
			{
				Log.d(TAG, "purchase list " + purchase.getSkus().get(0));
				// Stored by token before consuming so that the consume callback can find the
				// purchase.
				s_purchases.put(purchase.getPurchaseToken(), purchase);
				BillingManager.g_billingManager.consumeAsync(purchase.getPurchaseToken());
			}
		}
	}

	/**
	 * Must run before DoPurchase or GetProductInfo, since both go through g_billingManager.
	 */
	public static void Initialize()
	{
		Log.d(TAG, "Initialize");
        g_billingManager = new BillingManager(MortarGameActivity.sActivity, new UpdateListener());
	}

	/**
	 * Records the SKU for error reporting, then starts the flow on the activity's UI thread, where
	 * the billing library expects launchBillingFlow to be called.
	 */
	public static void DoPurchase(final String sku)
	{
		mCurrentPurchaseSKU = sku;
        MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
            public void run()
			{
				Log.d(TAG, "DoPurchase");
	        	g_billingManager.initiatePurchaseFlow(sku, BillingClient.SkuType.INAPP);
        	}
        });
    }

    /**
     * Before setup finishes, the SKU is queued for the constructor's callback. After that it
     * queries the details, and on success a new thread caches each entry and calls DetailsCallback
     * under the native lock. A failed query or an empty list produces no native callback.
     */
    public static void GetProductInfo(final String sku)
	{
    	if(!BillingManager.mIsServiceReady)
		{
			synchronized (skuPending)
			{
				skuPending.add(sku);
			}
			return;
		}

		Log.d(TAG, "TestSKU " + sku);
		List<String> skuList = new ArrayList<>();
		skuList.add(sku);

		SkuDetailsResponseListener listener = new SkuDetailsResponseListener()
		{
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList)
			{
				int responseCode = billingResult.getResponseCode();
				Log.d(TAG, "onSkuDetailsResponse");
				if (responseCode != BillingResponseCode.OK)
				{
					Log.w(TAG, "Unsuccessful query for type: " + BillingClient.SkuType.INAPP + ". Error code: " + responseCode);
				}
				else
				{
					if(skuDetailsList != null && skuDetailsList.size() > 0)
					{
						// The native calls run on a separate thread, so the billing callback
						// returns without waiting for the native lock.
						Thread myThread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								for (SkuDetails skuDetails : skuDetailsList)
								{
			            			synchronized (NativeGameLib.GetSyncObj())
			            			{
										NativeGameLib.BeginCallNativeCode();
										s_skusInfo.put(skuDetails.getSku(), skuDetails);
										DetailsCallback(BillingResponseCode.OK, skuDetails.getSku(), skuDetails.getPrice(), skuDetails.getPriceCurrencyCode());
										NativeGameLib.EndCallNativeCode();
									}
								}
							}
						});
						myThread.start();
					}
				}
			}
		};
		BillingManager.g_billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, listener);
    }
}
