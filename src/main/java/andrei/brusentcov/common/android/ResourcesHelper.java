/*
 * Reads a string or decodes a bitmap by resource ID from the context's resources. Each bitmap call
 * decodes the resource again.
 */
package andrei.brusentcov.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourcesHelper {

	public static String GetStringResource(Context context, int id) {
		return context.getResources().getString(id);
	}

	public static Bitmap GetBitmapResource(Context context, int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}
}
