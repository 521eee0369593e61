/*
 * Lists every word of the current lesson with its first translation, so the words can be studied
 * before the puzzle. A position counter follows the list: scrolling sets it to the first visible
 * row, while the up and down buttons step it by one and jump the list there. The clicked flag lets
 * the down button's own jump keep the stepped position instead of being overwritten. The Next
 * button, when the layout has one, opens PazzleActivity and closes this screen.
 */
package andrei.brusentcov.languagetutor;

import andrei.brusentcov.ExtendableActivity;
import andrei.brusentcov.MyBaseApp;
import andrei.brusentcov.common.android.ActivityHelper;
import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.languagetutor.logic.Global;
import andrei.brusentcov.languagetutor.logic.Lesson;
import andrei.brusentcov.languagetutor.logic.data.LessonInfo;
import andrei.brusentcov.languagetutor.logic.data.Settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public class RemeberActivity extends ExtendableActivity {

	Lesson Lesson;
	AndroidStorageProvider StorageProvider;
	Settings GameSettings;
	Handler h = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		MyBaseApp.Get(this).AddExtensions(this);
		
		super.onCreate(savedInstanceState);
		
		Global.DisallowLandscapeForPhones(this);
		setContentView(R.layout.activity_remeber);
	}

	@Override
	protected void onResume() {
		
		findViewById(R.id.rlLoading).setVisibility(View.INVISIBLE);

		StorageProvider = new AndroidStorageProvider(this, Global.preferencesName);
		GameSettings = Settings.Load(StorageProvider);

		Global.ProcessExit(GameSettings, this, false);

		LessonInfo info = GameSettings.LessonInfo;
		// The lesson is opened with the type stored in the lesson info, not a fixed type.
		Lesson = new Lesson(info.File, info.Name, this, StorageProvider, GameSettings.Direction,
				info.lessonType);
		
		TextView txtTotal = (TextView)findViewById(R.id.txtTotal);
		txtTotal.setText(""+Lesson.GetWords().length);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.ToggleLoading(h, RemeberActivity.this, true);
				RemeberActivity.this.finish();
			}
		});

		InitUpDownButtons();
		
		InitListLoop();

		Button btnNext = (Button)findViewById(R.id.btnNext);
		// A layout without this button simply gets no Next action.
		if (btnNext!=null)
			btnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Global.StartLesson(PazzleActivity.class, RemeberActivity.this);
					findViewById(R.id.rlLoading).setVisibility(View.VISIBLE);
					Global.ToggleLoading(h, RemeberActivity.this, true);
					finish();
					
				}
			});

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isOk = Global.ProcessMenu(item.getItemId(), this, h, GameSettings, StorageProvider);

		if (isOk)
			return true;
		else
			return super.onOptionsItemSelected(item);

	}

	boolean clicked = false;
	
	void InitListLoop(){
		InitList();
	}
	
	/**
	 * Failures while wiring or stepping are swallowed; getChildAt(0) returns null when the list
	 * shows no rows, so a step then throws inside the try.
	 */
	private void InitUpDownButtons(){
		try {
		findViewById(R.id.flDown).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The position changes before the list jump. The clicked flag then makes the
					// onScroll of that jump skip resetting the position.
					currentposition++;
					UpdateCurrentPosition();
					clicked=true;
					
					ListView words = (ListView) findViewById(R.id.lvWords);
					// Reuses the current top row's offset, so the new row sits where the old one
					// did.
					words.setSelectionFromTop(currentposition, words.getChildAt(0).getTop());
				} catch (Throwable e) {
				}
			}
		});
		findViewById(R.id.flUp).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					currentposition--;
					UpdateCurrentPosition();
					ListView words = (ListView)findViewById(R.id.lvWords);
					words.setSelectionFromTop(currentposition, words.getChildAt(0).getTop());
				} catch (Throwable e) {
					// Undoes the step when the jump fails, for example when there is no row to
					// take the offset from.
					currentposition++;
				}
			}
		});
		}
		 catch (Throwable e) {
		}
	}
	
	void InitList(){
		ListView words = (ListView) findViewById(R.id.lvWords);
		words.setAdapter(new WordsArrayAdapter(this));
		
		words.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// scrolling caused by the down button must not overwrite its position
				if (clicked){
					clicked=false;
					return;
				}
				ListView words = (ListView) findViewById(R.id.lvWords);
				currentposition = words.getFirstVisiblePosition();
				UpdateCurrentPosition();
			}
		});
	}
	
	int currentposition = 0;
	/**
	 * Clamps the position to the word range and shows it one-based; with 5 words, a position of 7
	 * becomes 4 and shows 5. With no words the second clamp leaves -1 and the counter shows 0.
	 */
	void UpdateCurrentPosition(){
		if (currentposition < 0)
			currentposition = 0;
		if (currentposition > Lesson.GetWords().length-1)
			currentposition = Lesson.GetWords().length-1;
		TextView txtCurrent = (TextView)findViewById(R.id.txtCurrent);
		txtCurrent.setText((currentposition+1)+"");
	}

	/**
	 * Rows use word_card; the base adapter binds txtWord, and getView also sets the translation
	 * and hides the sound button.
	 */
	class WordsArrayAdapter extends ArrayAdapter<String> {

		/**
		 * getView indexes this array with the adapter's own row position, so it must hold the
		 * words in the same order as the list given to super.
		 */
		public final String[] words = Lesson.GetWords();

		public WordsArrayAdapter(Context context) {
			super(context, R.layout.word_card, R.id.txtWord, Lesson.GetWords());
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			View result = super.getView(position, convertView, parent);

			TextView txtWord = (TextView) result.findViewById(R.id.txtWord);
			TextView txtTranslation = (TextView) result.findViewById(R.id.txtTranslation);

			txtWord.setText(words[position]);
			txtTranslation.setText(Lesson.LessonData.get(words[position])[0]);

			ImageButton imgBtnSound = (ImageButton) result.findViewById(R.id.imgBtnSound);
			// GONE also removes the button's space from the row.
			imgBtnSound.setVisibility(View.GONE);

			return result;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (ActivityHelper.ProcessAudioKeys(keyCode, event, this))
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
}
