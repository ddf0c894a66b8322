/*
 * Tests how input reaches the native engine, read back from EngineLog entries. Key presses are
 * queued and reach keyEvent on the next frame, and back opens a quit dialog whose choices reach
 * confirmQuitRequest. System keys are left unconsumed. Gamepads are recognised from InputManager
 * devices, with bonded Bluetooth names replacing generic ones. MOGA keys and motion are forwarded
 * under a fixed device id, and committed soft-keyboard text is forwarded too. setUp starts the
 * activity and clears the log so only each test's own calls remain.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.bda.controller.Controller;

import engine.EngineLog;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameInputTest {
	/**
	 * Prefixes used to filter the log down to key and quit-confirmation calls.
	 */
	private static final String KEY = "NativeGameLib.keyEvent(";
	private static final String QUIT = "NativeGameLib.confirmQuitRequest(";
	private ActivityController<MortarGameActivity> controller;
	private MortarGameActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		controller = TestSupport.start(null, null);
		activity = controller.get();
		EngineLog.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean press(int keyCode) {
		// Returns whether the activity consumed the key; false means the system keeps handling it.
		return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private AlertDialog back() {
		press(KeyEvent.KEYCODE_BACK);
		// The dialog is only looked up after two frames have run following the back press.
		TestSupport.frames(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.quit_game_title), shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void keyReachesEngineNextFrameAndBackAsksToQuit() {
		press(KeyEvent.KEYCODE_BUTTON_A);
		assertTrue(EngineLog.startingWith(KEY).isEmpty());
		TestSupport.frames(1);
		// 96 is KEYCODE_BUTTON_A and true marks key down. The last value, -1, is the device id
		// that a KeyEvent built without a device carries.
		assertEquals(List.of(KEY + "96, true, false, -1)"), EngineLog.startingWith(KEY));
		back().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button confirms quitting, so true is reported once.
		assertEquals(List.of(QUIT + "true)"), EngineLog.startingWith(QUIT));
	}

	@Test
	public void quitDialogPlayAndCancelKeepPlaying() {
		back().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		back().cancel();
		idle();
		// Both the negative button and cancelling the dialog report false, one call each.
		assertEquals(List.of(QUIT + "false)", QUIT + "false)"), EngineLog.startingWith(QUIT));
	}

	@Test
	public void systemKeysAreLeftToTheSystem() {
		assertFalse(press(KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(press(KeyEvent.KEYCODE_MENU));
		TestSupport.frames(1);
		// Keys left to the system are not queued for the engine either, even after a frame.
		assertTrue(EngineLog.startingWith(KEY).isEmpty());
	}

	private static InputDevice device(int id, String name, int sources) {
		return InputDeviceBuilder.newBuilder().setId(id).setName(name).setSources(sources).build();
	}

	private static MotionEvent motion(int source) {
		MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		// Each pair holds an axis id and its value; the id is stored as a float and cast back when
		// set.
		float[][] axes = { { MotionEvent.AXIS_X, 0.5f }, { MotionEvent.AXIS_Y, -0.25f }, { MotionEvent.AXIS_RZ, 1f },
				{ MotionEvent.AXIS_HAT_X, -1f }, { MotionEvent.AXIS_LTRIGGER, 0.25f }, { MotionEvent.AXIS_BRAKE, 0.75f },
				{ MotionEvent.AXIS_GAS, 0.5f } };
		for (float[] axis : axes) {
			coords.setAxisValue((int) axis[0], axis[1]);
		}
		// In this overload the arguments after the pointer arrays are meta state, button state, x
		// and y precision, device id 7, edge flags, source and flags. The event therefore comes
		// from the pad registered as device 7.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { pointer },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, 7, 0, source, 0);
	}

	@Test
	public void gamepadsAttachWithNamesDetachAndSendMotion() {
		int pad = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
		ShadowInputManager input = shadowOf(activity.getSystemService(InputManager.class));
		// Device 7 is both gamepad and joystick, 8 is gamepad only, 9 is joystick only, and 11 is
		// both but has a generic Bluetooth name.
		input.addInputDevice(device(7, "Pad", pad));
		input.addInputDevice(device(8, "Buttons", InputDevice.SOURCE_GAMEPAD));
		input.addInputDevice(device(9, "Stick", InputDevice.SOURCE_JOYSTICK));
		input.addInputDevice(device(11, "Broadcom Bluetooth HID", pad));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice bonded = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(bonded).setName("Samsung EI-GP20");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(bonded));
		// Pausing and resuming makes the activity rescan input devices with the permission and
		// bonded device now in place.
		controller.pause().resume();
		activity.mAndroidGameControllerManager.onInputDeviceAdded(8);
		activity.mAndroidGameControllerManager.onInputDeviceRemoved(7);
		// Only devices 7 and 11, which have both sources, attach, and 11 is reported under the
		// bonded device's name. Device 8 still does not attach when added later, and removing 7
		// detaches it.
		assertEquals(List.of("NativeGameLib.onGameControllerAttach(7, Pad)", "NativeGameLib.onGameControllerAttach(11, Samsung EI-GP20)",
				"NativeGameLib.onGameControllerDetach(7)"), EngineLog.startingWith("NativeGameLib.onGameController"));
		EngineLog.clear();
		assertTrue(activity.dispatchGenericMotionEvent(motion(InputDevice.SOURCE_JOYSTICK)));
		activity.dispatchGenericMotionEvent(motion(InputDevice.SOURCE_TOUCHSCREEN));
		// Only the joystick event is forwarded. The third and sixth values are 0.0 for axes never
		// set, the left trigger's 0.25 does not appear, and 0.75 and 0.5 are brake and gas.
		assertEquals(List.of("NativeGameLib.onGameControllerMotion(7, 0.5, -0.25, 0.0, 1.0, -1.0, 0.0, 0.75, 0.5)"), EngineLog.entries());
	}

	@Test
	public void mogaControllerAttachesAndSendsKeysAndMotion() {
		Controller.connectForTest();
		Controller.sendKey(KeyEvent.KEYCODE_BUTTON_A, com.bda.controller.KeyEvent.ACTION_DOWN);
		Controller.sendMotion(0.5f, 0f, 0f, 0f, 1f, 0f);
		Controller.disconnectForTest();
		idle();
		// MOGA input is tagged with this constant in place of a system input device id.
		int id = MogaController.MOGA_DEVICE_ID;
		assertEquals(List.of("NativeGameLib.onGameControllerAttach(" + id + ", MOGA)", KEY + "96, true, false, " + id + ")",
				"NativeGameLib.onGameControllerMotion(" + id + ", 0.5, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0)",
				"NativeGameLib.onGameControllerDetach(" + id + ")"), EngineLog.entries());
	}

	@Test
	public void committedTextReachesEngineButNullDoesNot() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The text-input view is the last child of the content view, as checked by
		// onCheckIsTextEditor.
		View input = content.getChildAt(content.getChildCount() - 1);
		assertTrue(input.onCheckIsTextEditor());
		InputConnection connection = input.onCreateInputConnection(new EditorInfo());
		connection.commitText("hi", 1);
		TextInputListener listener = ReflectionHelpers.getStaticField(SoftKeyboard.class, "s_listener");
		// A null commit sent straight to the listener must not reach the engine, so only the "hi"
		// commit is logged.
		listener.onCommitText(null, 1, 0, -1, -1);
		assertEquals(List.of("NativeGameLib.keyboardUpdateText(hi, 1, 2, -1, -1)"), EngineLog.entries());
	}
}
