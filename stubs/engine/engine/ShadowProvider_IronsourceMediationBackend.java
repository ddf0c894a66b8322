// Stand-in for the native engine (libmortargame): Provider_IronsourceMediationBackend's native
// impression call, logged in EngineLog.
package engine;

import com.taltatia.mortar.Provider_IronsourceMediationBackend;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Provider_IronsourceMediationBackend.class)
public class ShadowProvider_IronsourceMediationBackend {
	@Implementation
	protected static void ImpressionData(double revenue, double lifetimeRevenue, String adNetwork, String adUnit, String instanceName) {
		EngineLog.add("Provider_IronsourceMediationBackend", "ImpressionData", revenue, lifetimeRevenue, adNetwork, adUnit, instanceName);
	}
}
