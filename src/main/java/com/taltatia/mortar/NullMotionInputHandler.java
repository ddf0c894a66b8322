package com.taltatia.mortar;

import android.view.MotionEvent;

/**
 * Used when MotionInputHandler cannot be created: every event is ignored.
 */
public class NullMotionInputHandler extends MotionInputHandler
{
	@Override
	public boolean onMotionEvent(MotionEvent event)
	{
		return false;
	}
}
