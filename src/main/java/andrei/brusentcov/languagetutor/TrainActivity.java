/*
 * Runs a typed-translation test over the lesson chosen in the saved settings. onResume loads
 * settings, a fresh speech manager and a Test-type Lesson, then starts the inner TrainHost, which
 * shows one unlearnt word at a time. The user types a translation and presses OK, or presses Skip.
 * A feedback animation records right or wrong on the word, and its end moves to the next word.
 * When the lesson reports finished, TrainHost either offers to reset a fully learnt lesson or
 * shows a completion panel and closes. onPause saves settings and lesson progress and disposes the
 * speech manager.
 */
package andrei.brusentcov.languagetutor;

import andrei.brusentcov.ExtendableActivity;
import andrei.brusentcov.MyBaseApp;
import andrei.brusentcov.common.android.ActivityHelper;
import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.common.android.KeyboardHelper;
import andrei.brusentcov.common.android.TTSManager;
import andrei.brusentcov.languagetutor.logic.Global;
import andrei.brusentcov.languagetutor.logic.Lesson;
import andrei.brusentcov.languagetutor.logic.data.LessonHelper;
import andrei.brusentcov.languagetutor.logic.data.LessonInfo;
import andrei.brusentcov.languagetutor.logic.data.LessonType;
import andrei.brusentcov.languagetutor.logic.data.Settings;
import andrei.brusentcov.languagetutor.logic.data.TranslationDirection;
import andrei.brusentcov.languagetutor.logic.data.WordInfo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class TrainActivity extends ExtendableActivity {

	TTSManager ttsManager;
	Settings GameSettings;
	AndroidStorageProvider StorageProvider;
	Activity reference;
	Lesson Lesson;
	Handler h = new Handler();
	ArrayList<PazzleActivity.PuzzleButton> PuzzleButtons = new ArrayList<PazzleActivity.PuzzleButton>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extensions are registered before super.onCreate, so the base activity's onCreate already
		// sees them.
		MyBaseApp.Get(this).AddExtensions(this);
		super.onCreate(savedInstanceState);
		reference = this;
		Global.DisallowLandscapeForPhones(this);
		setContentView(R.layout.activity_train);
	}

	@Override
	protected void onResume() {
		findViewById(R.id.rlLoading).setVisibility(View.INVISIBLE);
		StorageProvider = new AndroidStorageProvider(this,
				Global.preferencesName);
		GameSettings = Settings.Load(StorageProvider);

		Global.ProcessExit(GameSettings, this, false);

		// Disposes any manager left from an earlier resume before replacing it, so only one is
		// held.
		if (ttsManager != null)
			ttsManager.Dispose();

		ttsManager = Global.CreateTTS(this);
		LessonInfo info = GameSettings.LessonInfo;

		Lesson = new Lesson(info.File, info.Name, this, StorageProvider,
				GameSettings.Direction, LessonType.Test);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Global.ToggleLoading(h, reference, true);
				finish();
			}
		});

		// A new TrainHost on every resume re-binds the buttons and draws the next word from the
		// freshly built Lesson.
		TrainHost = new TrainHost();
		TrainHost.Start();

		InitSoundLoop();

		GameSettings.Start();
		super.onResume();
	}

	/**
	 * Polls every 100 ms until speech is initialised. The sound button works only when speech is
	 * enabled and the direction is Foreign2Native; otherwise it is hidden.
	 */
	void InitSoundLoop() {
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!ttsManager.IsInitialised())
					InitSoundLoop();
				else if (ttsManager.IsEnabled()
						&& GameSettings.Direction == TranslationDirection.Foreign2Native)
					InitSound();
				else
					findViewById(R.id.imgBtnSound).setVisibility(
							View.INVISIBLE);
			}
		}, 100);
	}

	void InitSound() {
		findViewById(R.id.imgBtnSound).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ttsManager.SayIt(TrainHost.CurrentWord.Word);
					}
				});
	}

	@Override
	protected void onPause() {
		// Finish pairs with the Start call in onResume. Settings and lesson are saved on every
		// pause, so progress survives leaving the screen.
		GameSettings.Finish();
		GameSettings.Save(StorageProvider);
		Lesson.Save();
		ttsManager.Dispose();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOk = Global.ProcessMenu(item.getItemId(), this, h,
				GameSettings, StorageProvider);

		if (isOk)
			return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (ActivityHelper.ProcessAudioKeys(keyCode, event, this))
			return true;

		return super.onKeyDown(keyCode, event);
	}

	TrainHost TrainHost;

	class TrainHost {

		WordInfo CurrentWord;
		String Pazzle;
		String Translation;

		Random rnd = new Random();

		public void Start() {
			int totalWords = Lesson.GetTotalWords();
			UpdateTotal(totalWords);
			UpdateIndex(0);
			Next();

			findViewById(R.id.btnSkip).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// This reveals the answer without calling Right or Wrong, so the
							// word's score is unchanged. The txtSkip animation still ends in Next.
							Pazzle = Translation;
							Update();
							AnimAlphaShow(R.id.txtSkip);
						}
					});

			findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The answer is shown after either outcome. The match is exact and
					// case-sensitive, so any extra space counts as wrong.
					Pazzle = Translation;
					EditText edit = (EditText) findViewById(R.id.txtTranslation);
					String txt = edit.getText().toString();
					if (txt.equals(Translation))
						ShowRight();
					else
						ShowWrong();
				}
			});

		}

		public void Reset() {
			Pazzle = "";
			// The expected answer is the first entry of the word's value array in the lesson data.
			Translation = Lesson.LessonData.get(CurrentWord.Word)[0];
			Update();
		}

		private void ShowRight() {
			AnimAlphaShow(R.id.txtRight);
		}

		private void ShowWrong() {
			AnimAlphaShow(R.id.txtWrong);
		}

		void AnimAlphaShow(final int viewId) {
			final EditText edit = (EditText) findViewById(R.id.txtTranslation);
			final TextView txtMark = (TextView) findViewById(viewId);
			final Animation anim = AnimationUtils.loadAnimation(
					txtMark.getContext(), R.anim.show_wrong_right);

			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// At animation start the keyboard closes, OK and Skip are hidden and the score
					// is recorded once. At the end the buttons return and the next word loads, so
					// no input is taken during the animation.
					KeyboardHelper.Hide(edit.getContext(), edit);

					ToggleResetAndSkip(false, viewId);

					if (viewId == R.id.txtRight)
						CurrentWord.Right();

					if (viewId == R.id.txtWrong)
						CurrentWord.Wrong();
					Update();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ToggleResetAndSkip(true, viewId);
					Next();
				}
			});
			txtMark.startAnimation(anim);
		}

		void ToggleResetAndSkip(boolean value, int viewId) {
			ActivityHelper
					.ToggleVisibility(findViewById(viewId), !value);
			ActivityHelper.ToggleVisibility(findViewById(R.id.btnSkip), value);
			ActivityHelper.ToggleVisibility(findViewById(R.id.btnOk), value);
		}

		public void Next() {
			if (Lesson.IsFinished())
				Finish();
			else {
				boolean isFirst;
				if (CurrentWord == null)
					isFirst = true;
				else
					isFirst = false;
				// Learnt words are skipped by recursing until an unlearnt word comes up or the
				// lesson reports finished.
				CurrentWord = Lesson.GetWord();
				if (CurrentWord.IsLearnt())
					Next();
				else {
					Reset();
					Update();

					final EditText edit = (EditText) findViewById(R.id.txtTranslation);
					// The keyboard opens after 2000 ms for the first word of this TrainHost and
					// after 1500 ms for later words.
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							KeyboardHelper.Show(edit.getContext(), edit);
						}
					}, isFirst ? 2000 : 1500);
				}
			}
		}

		private void UpdateTotal(int total) {
			TextView txtTotalNum = (TextView) findViewById(R.id.txtTitalNum);
			txtTotalNum.setText("" + total);
		}

		private void UpdateIndex(int index) {
			TextView txtCurrentNum = (TextView) findViewById(R.id.txtCurrentNum);
			txtCurrentNum.setText("" + index);
		}

		void Update() {
			TextView txtWord = (TextView) findViewById(R.id.txtWord);
			txtWord.setText(CurrentWord.Word);

			TextView txtTranslation = (TextView) findViewById(R.id.txtTranslation);
			txtTranslation.setText(Pazzle);

			findViewById(R.id.txtWrong).setVisibility(View.INVISIBLE);
			findViewById(R.id.txtRight).setVisibility(View.INVISIBLE);

			// The counter shows the Lesson's progress, replacing the 0 set in Start.
			UpdateIndex(Lesson.GetCurrentProgress());

			int progress = CurrentWord.GetAccuracy();
			SetFLPercentWidth(R.id.flPazzleProgress, progress);
			TextView txtPazzlePercent = (TextView) findViewById(R.id.txtPazzlePercent);
			txtPazzlePercent.setText("" + progress);
		}

		public void SetFLPercentWidth(int id, int percent) {
			FrameLayout fl = (FrameLayout) findViewById(id);
			FrameLayout parent = (FrameLayout) fl.getParent();

			ViewGroup.LayoutParams params = fl.getLayoutParams();

			// Scales the bar from the parent's declared layout width: a 300 px parent at 50
			// percent gives 150 px.
			params.width = parent.getLayoutParams().width * percent / 100;
			fl.setLayoutParams(params);
			// Colour shifts from red to green with accuracy: 0 percent gives rgb(200, 40, 40) and
			// 100 percent gives rgb(70, 200, 62).
			fl.setBackgroundColor(Color.rgb(200 - (percent * 130 / 100),
					(percent * 160 / 100) + 40, (percent * 22 / 100) + 40));
		}

		private void Finish() {
			Lesson.Save();
			// For a fully learnt lesson, Yes clears the stored key built from file, lesson type
			// and direction, sets progress to 0 and rebuilds the Lesson before closing; No only
			// closes.
			if (Lesson.IsLearnt()) {
				findViewById(R.id.flResetProgress).setVisibility(View.VISIBLE);
				findViewById(R.id.btnYes).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								StorageProvider
										.put(Global.GetSettingsKey(GameSettings.LessonInfo.File
												+ GameSettings.LessonInfo.lessonType
														.toString()
												+ GameSettings.Direction
														.toString()), null);

								LessonHelper.SetProgress(
										GameSettings.LessonInfo.File,
										GameSettings.LessonInfo.lessonType,
										StorageProvider,
										GameSettings.Direction, 0);

								LessonInfo info = GameSettings.LessonInfo;
								Lesson = new Lesson(info.File, info.Name,
										reference, StorageProvider,
										GameSettings.Direction, LessonType.Test);
								finish();
							}
						});
				findViewById(R.id.btnNo).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
			} else {
				findViewById(R.id.flLessonComplete)
						.setVisibility(View.VISIBLE);
				// Otherwise the completion panel stays for 3000 ms before the activity closes.
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						Global.ToggleLoading(h, reference, true);
						finish();
					}
				}, 3000);
			}
		}
	}
}
