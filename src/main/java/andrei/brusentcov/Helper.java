/*
 * Checks installation by asking PackageManager for the package's info, and maps
 * NameNotFoundException to false.
 */
package andrei.brusentcov;

import android.content.Context;
import android.content.pm.PackageManager;

public class Helper {

	public static boolean IsAppInstalled(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
