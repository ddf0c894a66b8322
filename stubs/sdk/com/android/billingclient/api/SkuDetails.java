// Stand-in for Play Billing's SkuDetails: a product the store knows, with its price.
package com.android.billingclient.api;

public class SkuDetails
{
	private final String mSku;
	private final String mPrice;
	private final long mPriceAmountMicros;
	private final String mPriceCurrencyCode;

	/**
	 * Takes fields; the library's SkuDetails is parsed from JSON instead.
	 */
	SkuDetails(String sku, String price, long priceAmountMicros, String priceCurrencyCode)
	{
		mSku = sku;
		mPrice = price;
		mPriceAmountMicros = priceAmountMicros;
		mPriceCurrencyCode = priceCurrencyCode;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public long getPriceAmountMicros()
	{
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode()
	{
		return mPriceCurrencyCode;
	}
}
