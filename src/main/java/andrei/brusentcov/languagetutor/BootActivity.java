package andrei.brusentcov.languagetutor;

import andrei.brusentcov.common.android.ActivityHelper;
import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.languagetutor.logic.Global;
import andrei.brusentcov.languagetutor.logic.data.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

public class BootActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// for runnable tasks in UI thread
		reference = this;

		Global.DisallowLandscapeForPhones(this);

		this.setContentView(R.layout.activity_boot);
	}

	protected void onStart() {
		// show loader for 2 seconds, while showing the logo
		h.postDelayed(new Runnable() {

			public void run() {
				// init storage provider
				StorageProvider = new AndroidStorageProvider(reference,
						Global.preferencesName);

				// load settings
				GameSettings = Settings.Load(StorageProvider);
				// ToExit is cleared and saved before anything else starts, because later
				// activities read it in onResume to decide whether to exit.
				GameSettings.ToExit = false;
				GameSettings.Save(StorageProvider);

				// start notification service
				Intent serv = new Intent(reference,
						StartNotificationService.class);
				serv.putExtra("isInitial", true);
				startService(serv);

				// start menu activity
				ActivityHelper.StartActivity(MenuActivity.class, reference);
			}
		}, 2000);

		super.onStart();
	}

	AndroidStorageProvider StorageProvider;
	Settings GameSettings;
	Activity reference;
	/**
	 * Created with the activity on the UI thread, so posted runnables run there.
	 */
	Handler h = new Handler();

	@Override
	public void onBackPressed() {

		// User can't navigate back from this activity
		// nothing to do here
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (ActivityHelper
				.ProcessAudioKeys(keyCode, keyEvent, this))
			return true;

		return super.onKeyDown(keyCode, keyEvent);
	}

}
