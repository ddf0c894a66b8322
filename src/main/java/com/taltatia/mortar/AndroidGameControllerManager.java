package com.taltatia.mortar;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.input.InputManager;
import android.util.Log;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.Set;

/**
 * Reports gamepad attach and detach to the native side. Passing a null handler means callbacks run
 * on the calling thread's looper.
 */
public class AndroidGameControllerManager implements InputManager.InputDeviceListener
{
	private Activity mActivity = null;
	private InputManager mInputManager= null;
	
	public AndroidGameControllerManager(Activity activity)
	{
		mActivity = activity;
		mInputManager = (InputManager)MortarApplication.getContext().getSystemService(Context.INPUT_SERVICE);
        if (mInputManager != null) 
        {
            mInputManager.registerInputDeviceListener(this, null);
        }
        
        //We need to check for any controllers that might have been connected
        //prior to init.  This call handles that.
        ReconnectControllers();
	}

	private boolean IsValidGameController(int deviceId)
	{
		InputDevice dev = InputDevice.getDevice(deviceId);
		
		if(dev == null)
			return false;

		int src = dev.getSources();
		
	    // Both the gamepad and joystick source bits must be set. A device reporting only one of
	    // them is never attached.
	    if (((src & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) && 
	    		((src & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK))
	    {
	        return true;
	    }	

	    return false;
	}

	private String GetControllerName(int deviceId)
	{
		// Reached only through AttachController, after IsValidGameController has found the device.
		String deviceName = InputDevice.getDevice(deviceId).getName();

		// Some controllers report a 'Broadcom' device name; in that case fall back
		// to the name of a bonded Samsung Bluetooth device, if there is one.
		// The name is only used for display and to tell controllers apart.
		if (deviceName.contains("Broadcom"))
		{
			String bondedDeviceName = getBackupBluetoothName();
			if(bondedDeviceName != "")
			{	
				deviceName = bondedDeviceName;
			}
		}
		
		return deviceName;
	}

	private void AttachController(int deviceId)
	{
		if(IsValidGameController(deviceId) == false)
			return;
		
		NativeGameLib.onGameControllerAttach(deviceId, GetControllerName(deviceId));
	}

	private void DetachController(int deviceId)
	{
		// Sent for every removed device without a validity check, so native may get detaches for
		// ids it never attached.
		NativeGameLib.onGameControllerDetach(deviceId);
	}
	
	private void ReconnectControllers()
	{
		// Stops an id from being attached twice in one pass. Separate passes (constructor, resume,
		// post-init) attach the same devices again, so native must accept repeated attaches.
		ArrayList<Integer> attachedIds = new ArrayList<Integer>();

		int[] devices = InputDevice.getDeviceIds();
		for(int device: devices)
		{
			if(!attachedIds.contains(device))
			{
				AttachController(device);
				attachedIds.add(device);
			}
		}
	}
	
	public void onPause()
	{
		
	}

	public void onResume()
	{
		ReconnectControllers();
	}
	
	//Called after any platform specific game code has been initialised
	public void onPostGameInit()
	{
		ReconnectControllers();
	}

	@Override
	public void onInputDeviceAdded(int deviceId)
	{
		Log.v("taltatia.Mortar", "onInputDeviceAdded called, id is: " + deviceId);
		
		AttachController(deviceId);
	}

	/**
	 * Changes to an attached device are not reported.
	 */
	@Override
	public void onInputDeviceChanged(int deviceId)
	{
	}

	@Override
	public void onInputDeviceRemoved(int deviceId)
	{
		Log.v("taltatia.Mortar", "onInputDeviceRemoved called, id is: " + deviceId);
		
		DetachController(deviceId);
	}

	// Bluetooth Specific workaround

	public String getBackupBluetoothName()
	{
		// Stays "" when no bonded device name contains "Samsung". Any exception, such as having no
		// Bluetooth adapter, is logged and also yields "".
		String name = "";
		try
		{
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			for (BluetoothDevice currentDevice : pairedDevices)
			{
				if( currentDevice.getName().contains("Samsung"))
				{
					name = currentDevice.getName();
					break;
				}
			}
		}
		catch (Exception e)
		{
			Log.i("taltatia.Mortar", e.toString());
		}
		return name;
	}
}
