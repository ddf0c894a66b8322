// Stand-in for the MOGA controller SDK's ControllerListener: receives a MOGA controller's events.
package com.bda.controller;

public interface ControllerListener
{
	public void onKeyEvent(KeyEvent event);
	public void onMotionEvent(MotionEvent event);
	public void onStateEvent(StateEvent event);
}
