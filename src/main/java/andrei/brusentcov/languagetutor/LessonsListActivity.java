/*
 * Shows lessons in three tabs (elementary, intermediate, advanced), each built from a pair of
 * parallel string arrays: lesson files and display names. Every resume reloads settings, may exit,
 * rewires the back button and reselects the elementary tab. Tapping a row stores that file and
 * name as the current LessonInfo, saves settings and opens the lesson-type chooser. The nested
 * adapter draws each row with its Pazzle and Test progress for the current direction, both as
 * numbers and as coloured bars.
 */
package andrei.brusentcov.languagetutor;

import andrei.brusentcov.ExtendableActivity;
import andrei.brusentcov.MyBaseApp;
import andrei.brusentcov.common.android.ActivityHelper;
import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.common.android.LanguagesHelper;
import andrei.brusentcov.languagetutor.logic.Global;
import andrei.brusentcov.languagetutor.logic.data.LessonHelper;
import andrei.brusentcov.languagetutor.logic.data.LessonInfo;
import andrei.brusentcov.languagetutor.logic.data.LessonType;
import andrei.brusentcov.languagetutor.logic.data.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class LessonsListActivity extends ExtendableActivity {
	
	AndroidStorageProvider StorageProvider;
	Activity reference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyBaseApp.Get(this).AddExtensions(this);
		
		StorageProvider = new AndroidStorageProvider(this,
				Global.preferencesName);
		// Settings are loaded before setContentView so that LanguagesHelper.SetLanguage has
		// already run when the layout is inflated.
		GameSettings = Settings.Load(StorageProvider);
		
		LanguagesHelper.SetLanguage(GameSettings.NativeLanguage, this);
		
		super.onCreate(savedInstanceState);

		reference = this;
		// disallow landscape on phones
		Global.DisallowLandscapeForPhones(this);

		setContentView(R.layout.activity_lessons_list);

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// hide loading indicator
		findViewById(R.id.rlLoading).setVisibility(View.INVISIBLE);
		
		// Settings are reloaded on every resume because other activities save changes to storage
		// when they pause. The Direction field in particular decides which progress the adapter
		// shows.
		StorageProvider = new AndroidStorageProvider(this,
				Global.preferencesName);
		GameSettings = Settings.Load(StorageProvider);

		// invoke exit if GameSettings.ToExit
		Global.ProcessExit(GameSettings, this, false);

		Button btnMenu = (Button) findViewById(R.id.btnMenu);
		// findViewById returns null when the current layout has no btnMenu, so the listener is
		// attached only if the button exists.
		if (btnMenu != null) {
			btnMenu.setOnClickListener(new View.OnClickListener() {
				// launch back activity
				public void onClick(View v) {
					Global.ToggleLoading(h, reference, true);
					finish();
				}
			});
		}

		// Listeners are reattached and the elementary tab is reselected on each resume. Returning
		// here therefore always shows the elementary list with freshly read progress, even if
		// another tab was open before.
		InitTab();
		TabElementary(findViewById(R.id.flElementary));
	}
	
	// Called when the activity goes to background
	@Override
	protected void onPause() {
		super.onPause();

		// save settings
		GameSettings.Save(StorageProvider);
	}

	/**
	 * Shared with the inner adapter, which reads Direction from it in getView.
	 */
	Settings GameSettings;
	Handler h = new Handler();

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

	/**
	 * Resets every tab background, highlights the tapped view and fills the list with the
	 * elementary arrays.
	 */
	private void TabElementary(View v) {
		RestoreDefaultTab();
		v.setBackgroundResource(R.drawable.lessons_tab_elementary_bg);
		// init list for elementary lessons
		Resources resources = this.getResources();
		// Entry i of the files array pairs with entry i of the names array. The list size comes
		// from the names array and a click indexes into Files, so the two arrays must have the
		// same length.
		String[] resourcesLessons = resources
				.getStringArray(R.array.lessons_elementary);
		String[] resourcesLessonsNames = resources
				.getStringArray(R.array.lessons_elementary_names);
		InitLessonsList(resourcesLessons, resourcesLessonsNames);
	}

	private void InitTab() {
		findViewById(R.id.flElementary).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TabElementary(v);
					}
				});
		findViewById(R.id.flIntermidiate).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RestoreDefaultTab();
						v.setBackgroundResource(R.drawable.lessons_tab_intermediate_bg);
						// init list for intermidiate lessons
						Resources resources = LessonsListActivity.this
								.getResources();
						String[] resourcesLessons = resources
								.getStringArray(R.array.lessons_intermidiate);
						String[] resourcesLessonsNames = resources
								.getStringArray(R.array.lessons_intermidiate_names);
						InitLessonsList(resourcesLessons, resourcesLessonsNames);
					}
				});
		findViewById(R.id.flAdvanced).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RestoreDefaultTab();
						v.setBackgroundResource(R.drawable.lessons_tab_advanced_bg);
						// init list for advanced lessons
						Resources resources = LessonsListActivity.this
								.getResources();
						String[] resourcesLessons = resources
								.getStringArray(R.array.lessons_advanced);
						String[] resourcesLessonsNames = resources
								.getStringArray(R.array.lessons_advanced_names);
						InitLessonsList(resourcesLessons, resourcesLessonsNames);
					}
				});
	}

	/**
	 * Replaced on each tab switch. The click listener reads this field at click time, so it always
	 * uses the arrays of the tab currently shown.
	 */
	LessonsArrayAdapter LessonsAdapter;

	private void InitLessonsList(String[] lessonsFiles, String[] lessonsNames) {
		LessonsAdapter = new LessonsArrayAdapter(
				this, lessonsFiles, lessonsNames, StorageProvider);
		ListView listLessons = (ListView) findViewById(R.id.listLessons);
		listLessons.setAdapter(LessonsAdapter);
		listLessons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A fresh LessonInfo replaces the previous one; ChooseLessonType later fills in
				// its lessonType.
				LessonInfo li = new LessonInfo();
				li.File = LessonsAdapter.Files[position];
				li.Name = LessonsAdapter.Names[position];
				GameSettings.LessonInfo = li;
				ShowLessonChoices();
			}
		});
	}

	private void ShowLessonChoices() {
		Global.ToggleLoading(h, reference, true);
		// Settings are saved before the chooser starts because it loads them from storage in its
		// onCreate.
		GameSettings.Save(StorageProvider);
		Global.StartChooseLessonTypeActivity(LessonsListActivity.this);
	}

	public void RestoreDefaultTab() {
		findViewById(R.id.flElementary).setBackgroundResource(
				R.drawable.lessons_tab_normal_bg);
		findViewById(R.id.flIntermidiate).setBackgroundResource(
				R.drawable.lessons_tab_normal_bg);
		findViewById(R.id.flAdvanced).setBackgroundResource(
				R.drawable.lessons_tab_normal_bg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (ActivityHelper
				.ProcessAudioKeys(keyCode, keyEvent, this))
			return true;

		return super.onKeyDown(keyCode, keyEvent);
	}
	
	// Used to customize list view behaviour
	class LessonsArrayAdapter extends ArrayAdapter<String> {

		public final String[] Files;
		public final String[] Names;
		public final AndroidStorageProvider StorageProvider;

		public LessonsArrayAdapter(Context context, String[] files,
				String[] names, AndroidStorageProvider storageProvider) {
			// The names array supplies the row count and the text of txtLessonName.
			super(context, R.layout.lesson_list_item, R.id.txtLessonName, names);
			this.Files = files;
			this.Names = names;
			this.StorageProvider = storageProvider;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView may hand back a recycled convertView, so the text, width and colour of
			// every row must be set again here.
			View result = super.getView(position, convertView, parent);

			TextView txtLessonName = (TextView) result
					.findViewById(R.id.txtLessonName);
			txtLessonName.setText(Names[position]);

			// get progress
			int pazzleProgress, trainProgress;
			// Progress is keyed by file, lesson type and current direction, the same keys that
			// ChooseLessonType.ResetProgress sets to 0.
			pazzleProgress = LessonHelper.GetProgress(Files[position],
					LessonType.Pazzle, StorageProvider, GameSettings.Direction);
			trainProgress = LessonHelper.GetProgress(Files[position],
					LessonType.Test, StorageProvider, GameSettings.Direction);

			// set progress numbers
			TextView txtPazzlePercent = (TextView) result
					.findViewById(R.id.txtPazzlePercent);
			TextView txtTrainPercent = (TextView) result
					.findViewById(R.id.txttrainPercent);
			txtPazzlePercent.setText(pazzleProgress + "");
			txtTrainPercent.setText(trainProgress + "");

			// set progress bars percentages
			SetFLPercentWidth(R.id.flPazzleProgress, pazzleProgress, result);
			SetFLPercentWidth(R.id.flTrainProgress, trainProgress, result);

			return result;
		}

		/**
		 * The bar width is the parent's declared layout width times progress / 100, using integer
		 * maths. For example, a parent width of 300 with progress 45 gives 135. The result depends
		 * on the declared width in the parent's layout params, not on its measured size.
		 */
		public void SetFLPercentWidth(int flProgressId, int progress,
				View result) {
			FrameLayout flPercent = (FrameLayout) result
					.findViewById(flProgressId);
			ViewGroup.LayoutParams lp = flPercent.getLayoutParams();
			FrameLayout par = (FrameLayout) flPercent.getParent();
			lp.width = par.getLayoutParams().width * progress / 100;
			flPercent.setLayoutParams(lp);
			// change color of progress from red to green
			int r = 200 - progress * 130 / 100;
			int g = 40 + progress * 160 / 100;
			int b = 40 + progress * 22 / 100;
			flPercent.setBackgroundColor(Color.rgb(r, g, b));
		}

	}

}
