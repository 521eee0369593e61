package andrei.brusentcov;

import android.app.Activity;
import android.app.Application;

/**
 * The application of each edition; it chooses the extensions every screen gets.
 */
public abstract class MyBaseApp extends Application {

	public static MyBaseApp Get(Activity activity) {
		return (MyBaseApp) activity.getApplication();
	}

	public abstract void AddExtensions(ExtendableActivity activity);
}
