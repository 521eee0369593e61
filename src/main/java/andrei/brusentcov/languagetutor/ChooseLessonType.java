package andrei.brusentcov.languagetutor;

import andrei.brusentcov.ExtendableActivity;
import andrei.brusentcov.MyBaseApp;
import andrei.brusentcov.common.android.ActivityHelper;
import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.common.android.ResourcesHelper;
import andrei.brusentcov.languagetutor.logic.Global;
import andrei.brusentcov.languagetutor.logic.data.LessonHelper;
import andrei.brusentcov.languagetutor.logic.data.LessonType;
import andrei.brusentcov.languagetutor.logic.data.Settings;
import andrei.brusentcov.languagetutor.logic.data.TranslationDirection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Locale;

public class ChooseLessonType extends ExtendableActivity {

	AndroidStorageProvider StorageProvider;
	Settings GameSettings;

	Handler h = new Handler();

	/**
	 * On create callback that is always invoked when activity is shown for the
	 * first time
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyBaseApp.Get(this).AddExtensions(this);

		super.onCreate(savedInstanceState);

		// disallow landscape on phones
		Global.DisallowLandscapeForPhones(this);

		setContentView(R.layout.activity_choose_lesson_type);

		StorageProvider = new AndroidStorageProvider(this,
				Global.preferencesName);
		// Settings are read again in onResume; the click handlers use whatever was loaded last.
		GameSettings = Settings.Load(StorageProvider);

		final FrameLayout flRate = (FrameLayout) findViewById(R.id.flRate);
		View flRateContainer = findViewById(R.id.flRateContainer);
		ActivityHelper.ToggleVisibility(flRateContainer,
				GameSettings.CanRate());
		flRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Activity activity = (Activity) v.getContext();
				Global.ToggleLoading(h, activity,
						Global.Rate(activity));
			}
		});

		View flBuyPRO = findViewById(R.id.flBuyPro);
		// don't show buy button for pro application
		if (this.getPackageName().contains("pro"))
			flBuyPRO.setVisibility(View.GONE);
		else
			flBuyPRO.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Activity activity = (Activity) v.getContext();
					Global.ToggleLoading(h, activity,
							Global.Buy(activity));
				}
			});

		View flLearn = findViewById(R.id.flLearn);
		flLearn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartLesson(LessonType.Learn);
			}
		});

		View flTrain = findViewById(R.id.flTrain);
		flTrain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartLesson(LessonType.Test);
			}
		});

		View flPazzle = findViewById(R.id.flPazzle);
		flPazzle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartLesson(LessonType.Pazzle);
			}
		});

		View flChangeDirection = findViewById(R.id.flChangeDirection);
		flChangeDirection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChangeTranslationDirection();
			}
		});

		View flResetProgress = findViewById(R.id.flResetProgress);
		flResetProgress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ResetProgress();
			}
		});

		View flBack = findViewById(R.id.flBack);
		flBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// this activity just returns to previous activity
				Global.ToggleLoading(h, ChooseLessonType.this, true);
				finish();
			}
		});
	}

	// Called each time the activity comes to the foreground
	@Override
	protected void onResume() {
		super.onResume();

		// hide loading indicator
		findViewById(R.id.rlLoading).setVisibility(View.INVISIBLE);

		// Reload on every resume to pick up changes saved by other screens. ProcessExit must come
		// after the reload so it sees the current ToExit.
		StorageProvider = new AndroidStorageProvider(this,
				Global.preferencesName);
		GameSettings = Settings.Load(StorageProvider);

		// invoke exit if GameSettings.ToExit
		Global.ProcessExit(GameSettings, this, false);
	}

	// Called when the activity goes to background
	@Override
	protected void onPause() {
		super.onPause();

		// save settings
		GameSettings.Save(StorageProvider);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;
	}

	// When a menu item is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOk = Global.ProcessMenu(item.getItemId(), this, h,
				GameSettings, StorageProvider);
		return isOk ? true : super.onOptionsItemSelected(item);
	}

	// This method resets lesson progress for current direction
	void ResetProgress() {
		// reset results for each game operation (in order to get back to
		// start position)
		StorageProvider.put(Global.GetSettingsKey(GameSettings.LessonInfo.File
				+ LessonType.Pazzle.toString()
				+ GameSettings.Direction.toString()), null);
		// These keys join lesson file, type name and direction name. For example, file "x" with
		// Test and Foreign2Native gives GetSettingsKey("xTestForeign2Native"). Only the current
		// direction is cleared, and Learn has no stored results here.
		StorageProvider.put(Global.GetSettingsKey(GameSettings.LessonInfo.File
				+ LessonType.Test.toString()
				+ GameSettings.Direction.toString()), null);

		// The lesson list reads these percentages through GetProgress, so they are zeroed along
		// with the stored results.
		LessonHelper.SetProgress(GameSettings.LessonInfo.File,
				LessonType.Pazzle, StorageProvider, GameSettings.Direction, 0);
		LessonHelper.SetProgress(GameSettings.LessonInfo.File, LessonType.Test,
				StorageProvider, GameSettings.Direction, 0);

		// inform user about this operation
		Global.ShowToast(this, "Progress has been reset");
	}

	// This method changes direction and show user about this message via toast
	public void ChangeTranslationDirection() {
		String msg = ResourcesHelper.GetStringResource(this,
				R.string.direction_was_changed_message)
				+ "\n";
		// Any direction other than Foreign2Native switches to Foreign2Native.
		if (GameSettings.Direction == TranslationDirection.Foreign2Native) {
			GameSettings.Direction = TranslationDirection.Native2Foreign;
			// The toast names the new direction. With foreign "de" and native "en", Native2Foreign
			// shows "EN-DE". An English locale keeps the upper-casing the same on every device.
			msg += GetDirections(GameSettings.ForeignLanguage,
					GameSettings.NativeLanguage)[1].toUpperCase(new Locale("en"));
		} else {
			GameSettings.Direction = TranslationDirection.Foreign2Native;
			msg += GetDirections(GameSettings.ForeignLanguage,
					GameSettings.NativeLanguage)[0].toUpperCase(new Locale("en"));
		}
		Global.ShowToast(this, msg);
	}

	public void StartLesson(LessonType lessonType) {
		// Saved before the lesson starts so the chosen type is in storage when the next screen
		// loads settings.
		GameSettings.LessonInfo.lessonType = lessonType;
		GameSettings.Save(StorageProvider);
		Class<?> cls;
		switch (lessonType) {
		case Pazzle:
			cls = PazzleActivity.class;
			break;
		case Learn:
			cls = RemeberActivity.class;
			break;
		case Test:
			cls = TrainActivity.class;
			break;
		// Any unlisted type opens the Learn screen.
		default:
			cls = RemeberActivity.class;
		}
		// shows loading and start activity
		Global.ToggleLoading(h, this, Global.StartLesson(cls, this));
	}

	// returns directions
	public static String[] GetDirections(String targetLanguage,
			String anotherLanguage) {
		// [0] is target-another and [1] is the reverse. For example, ("de", "en") gives {"de-en",
		// "en-de"}.
		String directions[] = new String[2];
		directions[0] = targetLanguage + "-" + anotherLanguage;
		directions[1] = anotherLanguage + "-" + targetLanguage;
		return directions;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (ActivityHelper
				.ProcessAudioKeys(keyCode, keyEvent, this))
			return true;

		return super.onKeyDown(keyCode, keyEvent);
	}

}
