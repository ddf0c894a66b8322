// Stand-in for the MOGA controller SDK's Controller: no controller is connected until a test's call
// (connectForTest) connects one; then sendKey, sendMotion and disconnectForTest reach the listener.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller
{
	public static final int STATE_CONNECTION = StateEvent.STATE_CONNECTION;
	public static final int ACTION_DISCONNECTED = StateEvent.ACTION_DISCONNECTED;
	public static final int ACTION_CONNECTED = StateEvent.ACTION_CONNECTED;
	public static final int ACTION_CONNECTING = StateEvent.ACTION_CONNECTING;

	private static Controller s_latest = null;

	private boolean mInitialised = false;
	private boolean mPaused = false;
	private int mConnection = ACTION_DISCONNECTED;
	// The connection state last delivered, so onResume reports a change made while paused.
	private int mDeliveredConnection = ACTION_DISCONNECTED;
	private ControllerListener mListener = null;
	private Handler mHandler = null;

	private Controller()
	{
	}

	/** Each call gives a new controller, which the test hooks below then act on. */
	public static Controller getInstance(Context context)
	{
		s_latest = new Controller();
		return s_latest;
	}

	public boolean init()
	{
		mInitialised = true;
		return true;
	}

	public void setListener(ControllerListener listener, Handler handler)
	{
		mListener = listener;
		mHandler = handler;
	}

	public int getState(int state)
	{
		return state == STATE_CONNECTION ? mConnection : 0;
	}

	/** Events stop while paused. */
	public void onPause()
	{
		mPaused = true;
	}

	public void onResume()
	{
		mPaused = false;
		if (mConnection != mDeliveredConnection)
		{
			deliverState();
		}
	}

	private void deliverState()
	{
		if (deliver(new StateEvent(STATE_CONNECTION, mConnection)))
		{
			mDeliveredConnection = mConnection;
		}
	}

	/** Hands the event to the listener on its handler (or here without one); false when nothing can receive it. */
	private boolean deliver(final Object event)
	{
		final ControllerListener listener = mListener;
		if (!mInitialised || mPaused || listener == null)
		{
			return false;
		}
		Runnable call = new Runnable()
		{
			public void run()
			{
				if (event instanceof KeyEvent)
					listener.onKeyEvent((KeyEvent) event);
				else if (event instanceof MotionEvent)
					listener.onMotionEvent((MotionEvent) event);
				else
					listener.onStateEvent((StateEvent) event);
			}
		};
		if (mHandler != null)
		{
			mHandler.post(call);
		}
		else
		{
			call.run();
		}
		return true;
	}

	// Test hooks: what a MOGA controller does, acting on the latest controller.

	public static void connectForTest()
	{
		s_latest.mConnection = ACTION_CONNECTED;
		s_latest.deliverState();
	}

	public static void disconnectForTest()
	{
		s_latest.mConnection = ACTION_DISCONNECTED;
		s_latest.deliverState();
	}

	/** A button press or release (KeyEvent.ACTION_DOWN / ACTION_UP) with an Android key code; only while connected. */
	public static void sendKey(int keyCode, int action)
	{
		if (s_latest.mConnection == ACTION_CONNECTED)
		{
			s_latest.deliver(new KeyEvent(keyCode, action));
		}
	}

	/** Stick and trigger positions; only while connected. */
	public static void sendMotion(float x, float y, float z, float rz, float lTrigger, float rTrigger)
	{
		if (s_latest.mConnection == ACTION_CONNECTED)
		{
			s_latest.deliver(new MotionEvent(x, y, z, rz, lTrigger, rTrigger));
		}
	}
}
