package andrei.brusentcov.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

public class ActivityHelper {

	/**
	 * Starts the activity and finishes the caller, so that it does not come back.
	 */
	public static void StartActivity(Class<?> cls, Activity activity) {
		StartActivity(cls, activity, true);
	}

	public static void StartActivity(Class<?> cls, Activity activity, boolean finishCaller) {
		StartActivity(cls, activity, finishCaller, true);
	}

	/**
	 * Without animation the screens switch with no transition.
	 */
	public static void StartActivity(Class<?> cls, Activity activity, boolean finishCaller, boolean animate) {
		activity.startActivity(new Intent(activity, cls));
		if (finishCaller)
			activity.finish();
		if (!animate)
			activity.overridePendingTransition(0, 0);
	}

	/**
	 * Volume keys change the media stream, the one text-to-speech plays on.
	 */
	public static boolean ProcessAudioKeys(int keyCode, KeyEvent keyEvent, Activity activity) {
		int direction;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			direction = AudioManager.ADJUST_RAISE;
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			direction = AudioManager.ADJUST_LOWER;
		else
			return false;

		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
		return true;
	}

	public static void ToggleVisibility(View view, boolean show) {
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns null when the link was opened, else what prevented it (no app for it, say).
	 */
	public static Throwable OpenLinkSafe(String url, Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return null;
		} catch (Throwable e) {
			return e;
		}
	}

	public static Point GetDisplayDimensions(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}
}
