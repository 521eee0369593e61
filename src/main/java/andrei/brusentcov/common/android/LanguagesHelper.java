/*
 * Switches the locale of a context's resources in place, so that context's later resource lookups
 * use the given language code.
 */
package andrei.brusentcov.common.android;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguagesHelper {

	/**
	 * The context's resources switch to the language of the code.
	 */
	public static void SetLanguage(String code, Context context) {
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		// new Locale(code) takes a bare language such as "fr", with no country.
		configuration.setLocale(new Locale(code));
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
