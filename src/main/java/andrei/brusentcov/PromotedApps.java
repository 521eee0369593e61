/*
 * Builds the three entries for MoreAppsDialog from string resources, and checks whether the
 * phone's language code appears in a given list.
 */
package andrei.brusentcov;

import andrei.brusentcov.common.android.localisation.LanguageCodes;
import andrei.brusentcov.languagetutor.R;

import android.content.Context;

import java.util.Arrays;

public class PromotedApps {

	public static MoreAppsDialog.AppAdData[] getPromotedApps(Context context) {
		return new MoreAppsDialog.AppAdData[] {
				new MoreAppsDialog.AppAdData(context.getString(R.string.eye_exercises_app_name),
						context.getString(R.string.eye_exercises_app_id)),
				new MoreAppsDialog.AppAdData(context.getString(R.string.kings_square_app_name),
						context.getString(R.string.kings_square_id)),
				new MoreAppsDialog.AppAdData(context.getString(R.string.pro_app_name),
						context.getString(R.string.ProVersionAppId)) };
	}

	public static boolean CheckIfCurrentLanguageIsAccepted(String[] acceptedLanguages) {
		// The match is exact on the bare code that Locale.getLanguage returns, such as "fr", so an
		// entry like "fr_FR" never matches. An empty array gives false.
		return Arrays.asList(acceptedLanguages).contains(LanguageCodes.GetPhoneLanguage());
	}
}
