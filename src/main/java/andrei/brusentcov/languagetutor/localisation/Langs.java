/*
 * Maps a language code to a flag drawable through a chain of exact, case-sensitive string
 * comparisons.
 */
package andrei.brusentcov.languagetutor.localisation;

import andrei.brusentcov.languagetutor.R;

public class Langs {
    public static int GetFlag(String code) {

		// Codes are compared with equals on code, so a null code throws NullPointerException, and
		// any unmatched code, such as "EN" or "el", falls back to the English flag. Hebrew is
		// looked up under "iw", and "ja" maps to the jp drawable.
		return
		code.equals("cs") ? R.drawable.cs :
		code.equals("da") ? R.drawable.da :
		code.equals("de") ? R.drawable.de :
		code.equals("en") ? R.drawable.en :
		code.equals("es") ? R.drawable.es :
		code.equals("fa") ? R.drawable.fa :
		code.equals("fi") ? R.drawable.fi :
		code.equals("fr") ? R.drawable.fr :
		code.equals("iw") ? R.drawable.he :
		code.equals("hi") ? R.drawable.hi :
		code.equals("hu") ? R.drawable.hu :
		code.equals("id") ? R.drawable.id :
		code.equals("it") ? R.drawable.it :
		code.equals("ja") ? R.drawable.jp :
		code.equals("ko") ? R.drawable.ko :
		code.equals("ms") ? R.drawable.ms :
		code.equals("nl") ? R.drawable.nl :
		code.equals("no") ? R.drawable.no :
		code.equals("pl") ? R.drawable.pl :
		code.equals("pt") ? R.drawable.pt :
		code.equals("ro") ? R.drawable.ro :
		code.equals("ru") ? R.drawable.ru :
		code.equals("sv") ? R.drawable.sv :
		code.equals("th") ? R.drawable.th :
		code.equals("tr") ? R.drawable.tr :
		code.equals("zh") ? R.drawable.zh :
		code.equals("ar") ? R.drawable.ar :
		R.drawable.en;
	}
}
