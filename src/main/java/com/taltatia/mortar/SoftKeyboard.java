package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * A hidden, focusable input view in the game activity that the soft keyboard types into. Text the
 * keyboard commits goes to the TextInputListener, with the positions in the view's buffer after the
 * commit. Keys the keyboard sends fall through to the activity as usual.
 */
public class SoftKeyboard
{
	private static TextInputListener s_listener = null;

	public static void setTextInputListener(TextInputListener listener)
	{
		s_listener = listener;
	}

	/**
	 * Must run on the UI thread after MortarGameActivity.sActivity is set.
	 */
	public static void Prepare()
	{
		Activity activity = MortarGameActivity.GetActivity();
		activity.addContentView(new InputView(activity), new ViewGroup.LayoutParams(1, 1));
	}

	private static class InputView extends View
	{
		public InputView(Context context)
		{
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override
		public boolean onCheckIsTextEditor()
		{
			return true;
		}

		@Override
		public InputConnection onCreateInputConnection(EditorInfo outAttrs)
		{
			outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
			outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
			return new BaseInputConnection(this, true)
			{
				@Override
				public boolean commitText(CharSequence text, int newCursorPosition)
				{
					boolean result = super.commitText(text, newCursorPosition);
					Editable buffer = getEditable();
					if (s_listener != null)
					{
						s_listener.onCommitText(text == null ? null : text.toString(), newCursorPosition,
								Selection.getSelectionStart(buffer),
								getComposingSpanStart(buffer), getComposingSpanEnd(buffer));
					}
					return result;
				}
			};
		}
	}
}
