/*
 * Lets an activity carry Extension objects that receive its onCreate, onStart, onRestart and
 * onConfigurationChanged calls, each extension in the order it was added.
 */
package andrei.brusentcov;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Hands onCreate, onStart, onRestart and onConfigurationChanged on to each added extension, after
 * the activity's own handling.
 */
public class ExtendableActivity extends Activity {

	/**
	 * An extension receives only the callbacks that arrive after it is added, so one added after
	 * onCreate never gets onCreate. Nothing ever removes entries.
	 */
	final ArrayList<Extension> extensions = new ArrayList<Extension>();

	public void AddExtension(Extension extension) {
		extensions.add(extension);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (Extension extension : extensions)
			extension.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (Extension extension : extensions)
			extension.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (Extension extension : extensions)
			extension.onRestart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for (Extension extension : extensions)
			extension.onConfigurationChanged(newConfig);
	}
}
