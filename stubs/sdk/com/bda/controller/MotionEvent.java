// Stand-in for the MOGA controller SDK's MotionEvent: the sticks' and triggers' axis values.
package com.bda.controller;

public class MotionEvent
{
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 11;
	public static final int AXIS_RZ = 14;
	public static final int AXIS_LTRIGGER = 17;
	public static final int AXIS_RTRIGGER = 18;

	private final float[] mValues;

	public MotionEvent(float x, float y, float z, float rz, float lTrigger, float rTrigger)
	{
		mValues = new float[] { x, y, z, rz, lTrigger, rTrigger };
	}

	public float getAxisValue(int axis)
	{
		switch (axis)
		{
		case AXIS_X: return mValues[0];
		case AXIS_Y: return mValues[1];
		case AXIS_Z: return mValues[2];
		case AXIS_RZ: return mValues[3];
		case AXIS_LTRIGGER: return mValues[4];
		case AXIS_RTRIGGER: return mValues[5];
		default: return 0.0f;
		}
	}
}
