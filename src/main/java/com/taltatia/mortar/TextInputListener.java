package com.taltatia.mortar;

/**
 * Receives the text that the soft keyboard commits through SoftKeyboard's input view, with the
 * cursor, selection and composing positions in the view's buffer (-1 when there is none).
 */
public interface TextInputListener
{
	public void onCommitText(String text, int newCursorPosition, int selBegin, int compBegin, int compEnd);
}
