// Stand-in for the MOGA controller SDK's KeyEvent: a button press or release (Android key codes).
package com.bda.controller;

public class KeyEvent
{
	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;

	private final int mKeyCode;
	private final int mAction;

	public KeyEvent(int keyCode, int action)
	{
		mKeyCode = keyCode;
		mAction = action;
	}

	public int getKeyCode()
	{
		return mKeyCode;
	}

	public int getAction()
	{
		return mAction;
	}
}
