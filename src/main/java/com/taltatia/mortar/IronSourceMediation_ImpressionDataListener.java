/*
 * Forwards each ad impression's revenue and source details to Provider_IronsourceMediationBackend.
 */
package com.taltatia.mortar;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

class IronSourceMediation_ImpressionDataListener implements ImpressionDataListener 
{
    @Override
    public void onImpressionSuccess(ImpressionData impressionData) {
        if (impressionData != null) {
            // A missing revenue value counts as 0 instead of failing when it is unboxed.
            double d_lifetimeRevenue = (impressionData.getLifetimeRevenue() == null ? 0 : impressionData.getLifetimeRevenue());
            double d_revenue = (impressionData.getRevenue() == null ? 0 : impressionData.getRevenue());
                        
            // Holds the shared native-game lock so that the forward cannot overlap other code that
            // holds the same lock.
            synchronized( NativeGameLib.GetSyncObj() )
            {
            	// Include all data which may be used
            	Provider_IronsourceMediationBackend.ImpressionData(
            			d_revenue,
            			d_lifetimeRevenue,
            			impressionData.getAdNetwork(),
            			impressionData.getAdUnit(),
            			impressionData.getInstanceName());
            }
        }
    }
}
