package andrei.brusentcov;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A part of a screen that follows its life cycle; ExtendableActivity hands each call on.
 */
public class Extension {

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}
}
