/*
 * Counts a screen as a tablet when the size bits masked out of screenLayout are large or extra
 * large.
 */
package andrei.brusentcov.common.android;

import android.app.Activity;
import android.content.res.Configuration;

public class PhoneHelper {

	public static boolean isTablet(Activity activity) {
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
