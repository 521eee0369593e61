package andrei.brusentcov.common.android.localisation;

import java.util.Locale;

public class LanguageCodes {

	/**
	 * The languages a learner may speak; each has its flag in Langs.GetFlag.
	 */
	public static final String[] NativeLanguages = { "ar", "cs", "da", "de", "en", "es", "fa", "fi", "fr",
			"iw", "hi", "hu", "id", "it", "ja", "ko", "ms", "nl", "no", "pl", "pt", "ro", "ru", "sv", "th", "tr",
			"zh" };

	/**
	 * The language this app teaches.
	 */
	public static final String[] ForeignLanguages = { "en" };

	public static String GetPhoneLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The language's own name for itself, e.g. "français" for "fr".
	 */
	public static String GetName(String code) {
		Locale locale = new Locale(code);
		return locale.getDisplayLanguage(locale);
	}
}
