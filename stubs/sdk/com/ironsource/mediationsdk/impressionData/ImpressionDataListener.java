// Stand-in for the IronSource SDK's ImpressionDataListener: hears each ad impression.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
	void onImpressionSuccess(ImpressionData impressionData);
}
