/*
 * Runs a spelling puzzle: for each unlearnt word of the current lesson, the letters of the word's
 * first translation are spread over ten letter tiles, and the player taps tiles to rebuild that
 * translation in order. onResume loads the settings and the lesson, builds the tiles, then starts
 * a PazzleHost. The host holds the round state (current word, answer typed so far, letters still
 * waiting for a tile) and drives Next, Reset, Backspace and the right/wrong animations. Each
 * PuzzleButton hands its tapped letter to the host, and every state change ends in Update, which
 * redraws the screen and refills free tiles.
 */
package andrei.brusentcov.languagetutor;

import andrei.brusentcov.ExtendableActivity;
import andrei.brusentcov.MyBaseApp;
import andrei.brusentcov.common.android.ActivityHelper;
import andrei.brusentcov.common.android.AndroidStorageProvider;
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
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class PazzleActivity extends ExtendableActivity {

	Lesson Lesson;
	AndroidStorageProvider StorageProvider;
	Settings GameSettings;
	/**
	 * Shared main-thread handler for every delayed step: sound polling, the skip and wrong-answer
	 * delays, the animation fallback and the closing timer.
	 */
	Handler h = new Handler();
	PazzleHost pazzleHost;
	TTSManager ttsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		MyBaseApp.Get(this).AddExtensions(this);
		
		super.onCreate(savedInstanceState);
		
		// Kept so listeners inside PazzleHost, where this is the host, can still pass the activity
		// to Global and Lesson.
		reference = this;
		Global.DisallowLandscapeForPhones(this);
		setContentView(R.layout.activity_pazzle);
	}
	Activity reference;

	@Override
	protected void onResume() {

		findViewById(R.id.rlLoading).setVisibility(View.INVISIBLE);

		StorageProvider = new AndroidStorageProvider(this, Global.preferencesName);
		GameSettings = Settings.Load(StorageProvider);

		Global.ProcessExit(GameSettings, this, false);
		
		// A manager left from an earlier resume is disposed before a new one is created, so only
		// one is held.
		if (ttsManager!=null)
			ttsManager.Dispose();
		
		ttsManager = Global.CreateTTS(this);
		
		LessonInfo info = GameSettings.LessonInfo;
		Lesson = new Lesson(info.File, info.Name, this, StorageProvider, GameSettings.Direction,
				LessonType.Pazzle);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.ToggleLoading(h, reference, true);
				PazzleActivity.this.finish();
			}
		});

		// Must run before pazzleHost.Start, which walks PuzzleButtons to attach itself to each
		// tile; the list is empty until InitButtonHome fills it.
		InitButtonHome();

		pazzleHost = new PazzleHost();
		pazzleHost.Start();

		// Started after the host exists, because the sound button reads pazzleHost.CurrentWord.
		InitSoundLoop();

		GameSettings.Start();

		super.onResume();
	}

	/**
	 * Re-posts itself every 100 ms until text-to-speech reports it is initialised, then wires the
	 * sound button only when speech is enabled and the direction is Foreign2Native; otherwise the
	 * button is hidden.
	 */
	void InitSoundLoop() {
		h.postDelayed(new Runnable() {

			public void run() {

				if (!ttsManager.IsInitialised()) {
					InitSoundLoop();
					return;
				}

				if (ttsManager.IsEnabled() && GameSettings.Direction == TranslationDirection.Foreign2Native)
					InitSound();
				else
					findViewById(R.id.imgBtnSound).setVisibility(View.INVISIBLE);

			}
		}, 100);
	}

	void InitSound() {
		findViewById(R.id.imgBtnSound).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ttsManager.SayIt(pazzleHost.CurrentWord.Word);
			}
		});
	}

	@Override
	protected void onPause() {
		GameSettings.Finish();
		GameSettings.Save(StorageProvider);
		Lesson.Save();
		ttsManager.Dispose();
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Global.ProcessMenu returns true when it handled the item; anything else goes to the
		// default handling.
		boolean isOk = Global.ProcessMenu(item.getItemId(), this, h, GameSettings, StorageProvider);

		if (isOk)
			return true;
		else
			return super.onOptionsItemSelected(item);

	}

	/**
	 * Pazzle is the answer typed so far and Translation the target; PazzleLetters holds the
	 * letters of Translation that are neither on a tile nor already in Pazzle.
	 */
	class PazzleHost {

		WordInfo CurrentWord;
		String Pazzle;
		String Translation;
		ArrayList<Character> PazzleLetters = new ArrayList<Character>();
		Random rnd = new Random();

		public void Start() {
			for (PuzzleButton btn : PuzzleButtons)
				btn.SetHost(this);

			UpdateTotal(Lesson.GetTotalWords());
			UpdateIndex(0);

			Next();

			findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Skip shows the whole translation as the answer and moves on 2 s later; no
					// right or wrong result is recorded, since txtSkip is neither mark id.
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							Next();
						}
					}, 2000);

					Pazzle = Translation;
					Update();
					AnimAlphaShow(R.id.txtSkip);
				}
			});

			findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Reset();
				}
			});

			findViewById(R.id.btnBackspace).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Backspace();
				}
			});

		}

		private void Backspace() {

			if (Pazzle.length() == 0)
				return;

			int total = 0;
			for (PuzzleButton btn : PuzzleButtons)
				if (btn.HasText())
					total++;

			// every button is occupied, so the removed letter has no free slot
			if (total == 10)
				Reset();
			else {
				Character ch = Pazzle.charAt(Pazzle.length() - 1);
				Pazzle = Pazzle.substring(0, Pazzle.length() - 1);
				PazzleLetters.add(ch);

				InitPuzzleButtons();
				Update();
			}
		}

		/**
		 * Starts the word over: the target is the first translation stored for the word, and all
		 * of its characters go back to PazzleLetters before the tiles are cleared and refilled;
		 * "cat" gives the waiting letters c, a, t.
		 */
		public void Reset() {
			Pazzle = "";
			Translation = Lesson.LessonData.get(CurrentWord.Word)[0];
			char[] chars = Translation.toCharArray();
			PazzleLetters.clear();

			for (char c : chars)
				PazzleLetters.add(c);

			for (PuzzleButton btn : PuzzleButtons)
				btn.Clear();

			InitPuzzleButtons();

			Update();

		}

		/**
		 * Fills each empty tile with a random waiting letter. The index is redrawn until it is at
		 * most 9 - j, where j counts tiles filled in this pass, so for a 12-letter word the first
		 * pick is among positions 0 to 9 and the tenth must be 0. For words of ten letters or
		 * fewer the first draw always fits, since after j picks only n - j ≤ 10 - j letters
		 * remain.
		 */
		public void InitPuzzleButtons() {
			int j = 0;
			for (PuzzleButton btn : PuzzleButtons) {

				if (btn.HasText())
					continue;

				if (PazzleLetters.isEmpty())
					break;

				int index = GetRandomIndex();
				while (index > 9 - j)
					index = GetRandomIndex();
				j++;

				Character ch = PazzleLetters.get(index);
				PazzleLetters.remove(index);

				btn.SetText(ch + "");
			}
		}

		/**
		 * A full match marks the word right; a full-length mismatch marks it wrong and restarts
		 * the word 100 ms later. For the target "cat", typing c, t, a reaches length 3 without a
		 * match and triggers the reset.
		 */
		private void PushSymbol(String symbol) {
			Pazzle += symbol;

			if (Pazzle.equals(Translation))
				ShowRight();
			else if (Pazzle.length() == Translation.length()) {
				ShowWrong();

				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						Reset();
					}
				}, 100);
			}

			Update();
		}

		private void ShowRight() {
			AnimAlphaShow(R.id.txtRight);
		}

		private void ShowWrong() {
			AnimAlphaShow(R.id.txtWrong);
		}

		boolean isInAnimation = false;

		/**
		 * At the start of the animation the answer is recorded as right or wrong on the word; at
		 * its end Reset and Skip come back, and a right answer loads the next word.
		 */
		void AnimAlphaShow(final int id) {

			TextView txtMark = (TextView) findViewById(id);
			final Animation anim = AnimationUtils.loadAnimation(txtMark.getContext(), R.anim.show_wrong_right);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					ToggleResetAndSkip(false, id);

					if (id == R.id.txtRight)
						CurrentWord.Right();

					if (id == R.id.txtWrong)
						CurrentWord.Wrong();

					Update();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ToggleResetAndSkip(true, id);

					if (id == R.id.txtRight)
						Next();

					isInAnimation = false;
				}
			});
			txtMark.startAnimation(anim);
			isInAnimation = true;

			// Fallback: if this animation has not ended within 3 s, move on anyway.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isInAnimation && !anim.hasEnded())
						Next();
				}
			}, 3000);
		}

		/**
		 * The mark gets the opposite flag to Reset and Skip, so the mark and the two buttons
		 * switch in opposite directions.
		 */
		void ToggleResetAndSkip(boolean show, int viewId) {
			ActivityHelper.ToggleVisibility(findViewById(viewId), !show);
			ActivityHelper.ToggleVisibility(findViewById(R.id.btnReset), show);
			ActivityHelper.ToggleVisibility(findViewById(R.id.btnSkip), show);
		}

		private int GetRandomIndex() {
			int index = 0;
			// Size 0 or 1 returns 0 without calling nextInt, which rejects a bound of 0.
			if (PazzleLetters.size() == 0)
				index = 0;
			else if (PazzleLetters.size() == 1)
				index = 0;
			else
				index = rnd.nextInt(PazzleLetters.size());
			return index;
		}

		/**
		 * Skips learnt words by recursing until an unlearnt one is drawn, and ends the session
		 * through Finish once the lesson reports it is finished.
		 */
		public void Next() {
			if (Lesson.IsFinished())
				Finish();
			else {
				CurrentWord = Lesson.GetWord();

				if (CurrentWord.IsLearnt())
					Next();
				else {
					Reset();
					Update();
				}
			}

		}

		private void UpdateTotal(int total) {
			TextView txtTotalNum = (TextView) findViewById(R.id.txtTitalNum);
			txtTotalNum.setText(total + "");
		}

		private void UpdateIndex(int index) {
			TextView txtCurrentNum = (TextView) findViewById(R.id.txtCurrentNum);
			txtCurrentNum.setText(index + "");
		}

		/**
		 * Also refills free tiles, so any letter returned to PazzleLetters reaches a tile during
		 * this call.
		 */
		void Update() {
			TextView txtWord = (TextView) findViewById(R.id.txtWord);
			txtWord.setText(CurrentWord.Word);

			TextView txtTranslation = (TextView) findViewById(R.id.txtTranslation);
			txtTranslation.setText(Pazzle);

			findViewById(R.id.txtWrong).setVisibility(View.INVISIBLE);
			findViewById(R.id.txtRight).setVisibility(View.INVISIBLE);

			UpdateIndex(Lesson.GetCurrentProgress());

			InitPuzzleButtons();

			int progress = CurrentWord.GetAccuracy();
			SetFLPercentWidth(R.id.flPazzleProgress, progress);
			TextView txtPazzlePercent = (TextView) findViewById(R.id.txtPazzlePercent);
			txtPazzlePercent.setText(progress + "");
		}

		/**
		 * Width is percent of the parent's layout width, multiplied before dividing to keep
		 * integer precision. The colour runs from rgb(200, 40, 40) at 0 to rgb(70, 200, 62) at
		 * 100; at 50 it is rgb(135, 120, 51).
		 */
		public void SetFLPercentWidth(int id, int percent) {

			FrameLayout fl = (FrameLayout) findViewById(id);
			FrameLayout parent = (FrameLayout) fl.getParent();

			ViewGroup.LayoutParams params = fl.getLayoutParams();
			params.width = (parent.getLayoutParams().width * percent) / 100;
			fl.setLayoutParams(params);

			fl.setBackgroundColor(Color.rgb(200 - (percent * 130) / 100, 40 + (percent * 160) / 100, 40 + (percent * 22) / 100));
		}

		private void Finish() {
			Lesson.Save();
			if (Lesson.IsLearnt()) {
				findViewById(R.id.flResetProgress).setVisibility(View.VISIBLE);
				findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Yes clears the stored entry keyed by lesson file, Pazzle type and
						// direction, sets progress to 0 and rebuilds the lesson before closing.
						StorageProvider.put(
								Global.GetSettingsKey(
										GameSettings.LessonInfo.File + LessonType.Pazzle.toString()
												+ GameSettings.Direction.toString()), null);

						LessonHelper.SetProgress(GameSettings.LessonInfo.File, LessonType.Pazzle,
								StorageProvider, GameSettings.Direction, 0);

						LessonInfo info = GameSettings.LessonInfo;
						Lesson = new Lesson(info.File, info.Name, reference, StorageProvider,
								GameSettings.Direction, LessonType.Pazzle);

						finish();
					}
				});

				findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

			} else {
				findViewById(R.id.flLessonComplete).setVisibility(View.VISIBLE);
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

	/**
	 * Wraps one tile: a FrameLayout whose first child is the TextView holding the letter; empty
	 * text marks a free tile.
	 */
	class PuzzleButton {
		public final FrameLayout fl;
		public final TextView txt;
		private PazzleHost Host;

		public PuzzleButton(int flId) {
			fl = (FrameLayout) findViewById(flId);
			txt = (TextView) fl.getChildAt(0);

			fl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The letter is pushed before Clear, so the Update inside PushSymbol still
					// sees this tile as occupied and does not refill it; it stays free until the
					// next Update.
					Host.PushSymbol(GetText());
					Clear();
				}
			});
		}

		public void SetHost(PazzleHost host) {
			Host = host;
		}

		public void SetText(String text) {
			txt.setText(text);
			// INVISIBLE rather than GONE keeps an empty tile's place, so the other tiles do not
			// shift.
			fl.setVisibility(text.equals("") ? View.INVISIBLE : View.VISIBLE);
		}

		public String GetText() {
			return txt.getText().toString();
		}

		public void Clear() {
			SetText("");
		}

		public boolean HasText() {
			return !GetText().equals("");
		}

		public void SetSize(int size) {
			ViewGroup.LayoutParams params = fl.getLayoutParams();
			params.height = size;
			params.width = params.height;

			fl.setLayoutParams(params);
			// Tiles are square and the letter is 11/16 of the side in pixels; a 120 px tile gets
			// 82 px text after integer division.
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.height * 11 / 16);
		}

	}

	/**
	 * Ten tiles, rebuilt on every resume; the count of 10 in Backspace and the 9 - j bound in the
	 * host both rely on this number.
	 */
	ArrayList<PuzzleButton> PuzzleButtons = new ArrayList<PuzzleButton>();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;
	}

	/**
	 * Each tile side is one sixteenth of the display height, and the tile row is three sides tall
	 * unless less height remains after 340 dp. On a 1920 px display tiles are 120 px and the row
	 * is 360 px, unless the space left is smaller.
	 */
	void InitButtonHome() {

		InitPuzzleButtons();

		android.graphics.Point dimensions = ActivityHelper.GetDisplayDimensions(this);

		int x = dimensions.y / 16;

		int maxHeight = 3 * x;
		int allowedHeight = (int) (dimensions.y - ActivityHelper.convertDpToPixel(340, this));

		LinearLayout buttonshome = (LinearLayout) findViewById(R.id.buttonshome);
		ViewGroup.LayoutParams params = buttonshome.getLayoutParams();
		params.height = maxHeight >= allowedHeight ? allowedHeight : maxHeight;
		buttonshome.setLayoutParams(params);

		for (PuzzleButton btn : PuzzleButtons) {
			btn.SetSize(x);
		}
	}

	private void InitPuzzleButtons() {
		// Cleared first so a repeated resume replaces the tiles instead of adding ten more.
		PuzzleButtons.clear();
		PuzzleButtons.add(new PuzzleButton(R.id.letter1));
		PuzzleButtons.add(new PuzzleButton(R.id.letter2));
		PuzzleButtons.add(new PuzzleButton(R.id.letter3));
		PuzzleButtons.add(new PuzzleButton(R.id.letter4));
		PuzzleButtons.add(new PuzzleButton(R.id.letter5));
		PuzzleButtons.add(new PuzzleButton(R.id.letter6));
		PuzzleButtons.add(new PuzzleButton(R.id.letter7));
		PuzzleButtons.add(new PuzzleButton(R.id.letter8));
		PuzzleButtons.add(new PuzzleButton(R.id.letter9));
		PuzzleButtons.add(new PuzzleButton(R.id.letter10));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (ActivityHelper.ProcessAudioKeys(keyCode, event, this))
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

}
