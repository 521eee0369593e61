/*
 * Shows or hides the soft keyboard for a view through the system InputMethodManager.
 */
package andrei.brusentcov.common.android;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

	public static void Show(Context context, View view) {
		// Focus comes first because showSoftInput serves the focused view.
		view.requestFocus();
		GetInputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void Hide(Context context, View view) {
		// Hiding goes by the view's window token, so any view in that window will do.
		GetInputMethodManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	static InputMethodManager GetInputMethodManager(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
