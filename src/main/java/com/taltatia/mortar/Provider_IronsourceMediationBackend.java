package com.taltatia.mortar;

/**
 * Passes IronSource ad impressions to the engine (see IronSourceMediation_ImpressionDataListener).
 */
public class Provider_IronsourceMediationBackend
{
	public static native void ImpressionData(double revenue, double lifetimeRevenue, String adNetwork, String adUnit, String instanceName);
}
