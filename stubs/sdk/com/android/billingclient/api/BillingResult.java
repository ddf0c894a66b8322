// Stand-in for Play Billing's BillingResult: a response code and its debug message.
package com.android.billingclient.api;

public final class BillingResult
{
	private final int mResponseCode;
	private final String mDebugMessage;

	private BillingResult(int responseCode, String debugMessage)
	{
		mResponseCode = responseCode;
		mDebugMessage = debugMessage;
	}

	public int getResponseCode()
	{
		return mResponseCode;
	}

	public String getDebugMessage()
	{
		return mDebugMessage;
	}

	@Override
	public String toString()
	{
		return "Response Code: " + mResponseCode + ", Debug Message: " + mDebugMessage;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private int mResponseCode;
		/**
		 * Stays empty: this builder lacks the library's setDebugMessage.
		 */
		private String mDebugMessage = "";

		public Builder setResponseCode(int responseCode)
		{
			mResponseCode = responseCode;
			return this;
		}

		public BillingResult build()
		{
			return new BillingResult(mResponseCode, mDebugMessage);
		}
	}
}
