// Stand-in for the native engine (libmortargame): MortarDialog's native button callback, logged in EngineLog.
package engine;

import com.taltatia.mortar.MortarDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MortarDialog.class)
public class ShadowMortarDialog {
	@Implementation
	protected static void ButtonWasPressedNative(int id, int button) {
		EngineLog.add("MortarDialog", "ButtonWasPressedNative", id, button);
	}
}
