// Stand-in for the IronSource SDK's ImpressionData: an impression's fields, read from the JSON the ad
// server sends (revenues are null when absent).
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData {
	private final JSONObject json;

	public ImpressionData(JSONObject json) { this.json = json; }

	public Double getRevenue() { return optDouble("revenue"); }
	public Double getLifetimeRevenue() { return optDouble("lifetimeRevenue"); }
	public String getAdNetwork() { return json.optString("adNetwork", null); }
	public String getAdUnit() { return json.optString("adUnit", null); }
	public String getInstanceName() { return json.optString("instanceName", null); }

	private Double optDouble(String key) {
		return json.isNull(key) ? null : Double.valueOf(json.optDouble(key));
	}
}
