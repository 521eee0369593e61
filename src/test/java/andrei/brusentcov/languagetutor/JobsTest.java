/*
 * Runs the app's jobs end to end under Robolectric. The helpers start at BootActivity from the
 * launcher intent and walk forward by reading the intent each screen sent and building the
 * activity it names, so every screen is reached through the taps a user makes. Tests then click
 * views and advance the main looper with idle so delayed work runs. They check views, toasts,
 * started intents, alarms, notifications and what the app stored. State is seeded and read back
 * through an AndroidStorageProvider over the app's own preferences name.
 */
package andrei.brusentcov.languagetutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andrei.brusentcov.MoreAppsDialog;
import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.languagetutor.logic.Global;
import andrei.brusentcov.languagetutor.logic.data.LessonHelper;
import andrei.brusentcov.languagetutor.logic.data.LessonSettings;
import andrei.brusentcov.languagetutor.logic.data.LessonType;
import andrei.brusentcov.languagetutor.logic.data.Settings;
import andrei.brusentcov.languagetutor.logic.data.TranslationDirection;
import andrei.brusentcov.languagetutor.logic.data.WordInfo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, run through its screens as Android joins them. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * The Robolectric application is the context for storage, system services and their shadows in
	 * every test.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Opens the same preferences file as the app, so a test can seed Settings or progress before a
	 * screen loads and read what it saved after a pause.
	 */
	final AndroidStorageProvider storage = new AndroidStorageProvider(app, Global.preferencesName);

	/**
	 * Runs the main-looper tasks that fall due within ms of simulated time. Delayed work such as
	 * the boot wait or answer feedback happens only inside these calls.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Pauses the screen and builds the one it started from the intent it sent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> next(ActivityController<?> from) throws Exception {
		// getNextStartedActivity takes the intent off the queue, so each started screen is
		// followed once. If nothing was started, the class lookup below fails.
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		// Pauses the old screen before the new one starts, as Android does. Several tests read
		// saved Settings only after a pause.
		from.pause();
		// Only explicit intents work here, since the class name comes from the intent's component.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup takes the new activity through create, start, resume and becoming visible, and
		// passes the sent intent so its extras arrive.
		ActivityController<T> to = Robolectric.buildActivity(cls, intent).setup();
		// idle(0) runs the tasks already due, so any work the new screen posted while starting is
		// done before the checks.
		idle(0);
		return to;
	}

	ActivityController<BootActivity> boot() {
		// Uses the package's launcher intent, so BootActivity starts as it would from the home
		// screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(BootActivity.class, launch).setup();
	}

	ActivityController<MenuActivity> menu() throws Exception {
		ActivityController<BootActivity> boot = boot();
		// Two seconds covers the boot delay. The first test pins the menu start between 1900 and
		// 2000 ms.
		idle(2000);
		return next(boot);
	}

	ActivityController<LessonsListActivity> lessons() throws Exception {
		ActivityController<MenuActivity> menu = menu();
		menu.get().findViewById(R.id.flStart).performClick();
		return next(menu);
	}

	ActivityController<ChooseLessonType> choose(int tabId) throws Exception {
		ActivityController<LessonsListActivity> lessons = lessons();
		// tabId selects the elementary or the advanced tab, and the first lesson row of that tab
		// is then opened.
		lessons.get().findViewById(tabId).performClick();
		clickRow((ListView) lessons.get().findViewById(R.id.listLessons), 0);
		return next(lessons);
	}

	<T extends Activity> ActivityController<T> lesson(int tabId, int buttonId) throws Exception {
		ActivityController<ChooseLessonType> choose = choose(tabId);
		// buttonId picks the exercise: flLearn, flTrain or flPazzle.
		choose.get().findViewById(buttonId).performClick();
		return next(choose);
	}

	static void clickRow(ListView list, int position) {
		// performItemClick needs a row view, so a fresh one is built with getView. The position
		// also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int image(View view) {
		// The shadow records which resource a drawable came from, so images can be compared with
		// R.drawable IDs.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	static String link(Activity activity) {
		// The next started activity must be an ACTION_VIEW, which is what OpenLinkSafe sends. Its
		// data string is the link.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	static String answer(PazzleActivity puzzle) {
		// LessonData maps the word on screen to its translations, and the first translation is
		// taken as the expected answer.
		return puzzle.Lesson.LessonData.get(text(puzzle, R.id.txtWord))[0];
	}

	/** Taps the letter buttons that spell the text. */
	static void type(PazzleActivity puzzle, String text) {
		// For each character, the first button showing it is clicked. A character with no button
		// is skipped without failing, so a misspelling only shows up in later checks.
		for (char c : text.toCharArray())
			for (PazzleActivity.PuzzleButton button : puzzle.PuzzleButtons)
				if (button.GetText().equals(c + "")) {
					button.fl.performClick();
					break;
				}
	}

	static void answerTest(TrainActivity train, String text) {
		((EditText) train.findViewById(R.id.txtTranslation)).setText(text);
		// 1500 ms lets the answer's feedback finish and the next word load before the caller
		// checks.
		train.findViewById(R.id.btnOk).performClick();
		idle(1500);
	}

	int volume() {
		// STREAM_MUSIC is the stream that ActivityHelper.ProcessAudioKeys changes.
		return ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/** The speech engine answers the app's text-to-speech. */
	static TextToSpeech speechReady() {
		// Takes the engine the screen created last. The test reports a successful init to its
		// listener itself, then waits 200 ms for the screen to react.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle(200);
		return tts;
	}

	ShadowAlarmManager alarms() {
		// These are the alarms the app scheduled, checked by trigger time and by the intent behind
		// each PendingIntent.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void bootOpensTheMenuAndStartsTheReminderChain() throws Exception {
		// ToExit is seeded as true so the test can show that booting clears it.
		Settings settings = Settings.Load(storage);
		settings.ToExit = true;
		settings.Save(storage);

		ActivityController<BootActivity> boot = boot();
		// Nothing is started at 1900 ms but the menu is started by 2000 ms, which pins the boot
		// delay into that window.
		idle(1900);
		assertNull(shadowOf(boot.get()).getNextStartedActivity());
		idle(100);
		assertTrue(boot.get().isFinishing());
		assertTrue(next(boot).get() instanceof MenuActivity);
		assertFalse(Settings.Load(storage).ToExit);

		// Boot also starts the notification service. Running its first command should schedule an
		// alarm at now plus 10 × 60 × 1000 ms, ten minutes, within one second.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(StartNotificationService.class.getName(), service.getComponent().getClassName());
		long now = System.currentTimeMillis();
		Robolectric.buildService(StartNotificationService.class, service).create().startCommand(0, 1);
		assertEquals(now + 10 * 60 * 1000, alarms().getNextScheduledAlarm().triggerAtTime, 1000);
	}

	@Test
	public void menuChoosesLanguagesDirectionAndReminder() throws Exception {
		ActivityController<MenuActivity> controller = menu();
		MenuActivity menu = controller.get();
		// Expected defaults in this setup: native code es, foreign code en, reminder time 10:31.
		assertEquals("es", text(menu, R.id.txtNativeLangDD));
		assertEquals("en", text(menu, R.id.txtForeignLangDD));
		assertEquals(R.drawable.es, image(menu.findViewById(R.id.imgNativeLangDD)));
		assertEquals(R.drawable.en, image(menu.findViewById(R.id.imgForeignLangDD)));
		assertEquals("10:31", text(menu, R.id.txtRemindTime));
		// One list serves the foreign, direction and native dropdowns, and its contents change
		// with the dropdown opened.
		ListView list = (ListView) menu.findViewById(R.id.listLanguages);

		menu.findViewById(R.id.llForeignLanguage).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		// There is one entry because ForeignLanguages holds only en. Choosing it hides the list
		// again.
		assertEquals(1, list.getCount());
		clickRow(list, 0);
		assertEquals(View.INVISIBLE, list.getVisibility());

		menu.findViewById(R.id.llDirectionsDD).performClick();
		assertEquals(2, list.getCount());
		// Row 1 of the two directions puts the native language first, shown as es then en.
		clickRow(list, 1);
		assertEquals("es", text(menu, R.id.txtDir1));
		assertEquals("en", text(menu, R.id.txtDir2));

		((CheckBox) menu.findViewById(R.id.cbRemind)).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.llRemind).getVisibility());
		menu.findViewById(R.id.btnChangeTime).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.flTimePicker).getVisibility());
		TimePicker picker = (TimePicker) menu.findViewById(R.id.timePicker);
		picker.setHour(7);
		picker.setMinute(5);
		// The label follows the picker, with the hour unpadded and the minute padded: 7 and 5 give
		// 7:05.
		assertEquals("7:05", text(menu, R.id.txtRemindTime));
		menu.findViewById(R.id.btnCloseTimePicker).performClick();

		menu.findViewById(R.id.llnativeLanguage).performClick();
		// French's row is found by its index in the adapter's language codes, not at a fixed
		// position.
		int french = java.util.Arrays.asList(menu.LanguagesAdapter.langs).indexOf("fr");
		View row = list.getAdapter().getView(french, null, list);
		// Each row shows the language's own name, as LanguageCodes.GetName gives it, together with
		// its flag.
		assertEquals("français", ((TextView) row.findViewById(R.id.txtCountry)).getText().toString());
		assertEquals(R.drawable.fr, image(row.findViewById(R.id.imgCountry)));
		clickRow(list, french);
		// Choosing a native language finishes the menu. The menu it starts shows the new language
		// and has a French locale on its resources.
		assertTrue(menu.isFinishing());

		// The explicit type argument makes the generic next return a MenuActivity controller.
		MenuActivity restarted = JobsTest.<MenuActivity>next(controller).get();
		assertEquals("fr", text(restarted, R.id.txtNativeLangDD));
		assertEquals("fr", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
		// The direction, reminder flag and time chosen above must all be saved by now.
		Settings saved = Settings.Load(storage);
		assertEquals(TranslationDirection.Native2Foreign, saved.Direction);
		assertTrue(saved.IsReminderActive);
		Calendar alarm = Calendar.getInstance();
		// Several alarms can be pending, so the reminder is found by its PendingIntent targeting
		// StartTrainingReceiver. It must fall at 7:05 local time.
		alarm.setTimeInMillis(alarms().getScheduledAlarms().stream()
				.filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
						.equals(StartTrainingReceiver.class.getName()))
				.findFirst().get().triggerAtTime);
		assertEquals(7, alarm.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, alarm.get(Calendar.MINUTE));
	}

	@Test
	public void lessonsListShowsTabsProgressAndOpensALesson() throws Exception {
		// Seeds 50% puzzle progress for the first elementary lesson in Foreign2Native, the
		// direction the list shows by default.
		LessonHelper.SetProgress("elementary_animals.txt", LessonType.Pazzle, storage,
				TranslationDirection.Foreign2Native, 50);
		ActivityController<LessonsListActivity> controller = lessons();
		LessonsListActivity lessons = controller.get();
		ListView list = (ListView) lessons.findViewById(R.id.listLessons);
		// The elementary tab lists two lessons. The first row shows the seeded 50 for puzzle and 0
		// for training.
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Animals", ((TextView) row.findViewById(R.id.txtLessonName)).getText().toString());
		assertEquals("50", ((TextView) row.findViewById(R.id.txtPazzlePercent)).getText().toString());
		assertEquals("0", ((TextView) row.findViewById(R.id.txttrainPercent)).getText().toString());
		View bar = row.findViewById(R.id.flPazzleProgress);
		// The puzzle bar is half as wide as its parent, matching 50%.
		assertEquals(((View) bar.getParent()).getLayoutParams().width / 2, bar.getLayoutParams().width);
		assertEquals(android.graphics.Color.rgb(135, 120, 51), ((ColorDrawable) bar.getBackground()).getColor());

		// Switching to the advanced tab swaps the tab backgrounds and lists its single lesson,
		// whose list item is the plain name string.
		lessons.findViewById(R.id.flAdvanced).performClick();
		assertEquals(R.drawable.lessons_tab_advanced_bg,
				shadowOf(lessons.findViewById(R.id.flAdvanced).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.lessons_tab_normal_bg,
				shadowOf(lessons.findViewById(R.id.flElementary).getBackground()).getCreatedFromResId());
		assertEquals(1, list.getCount());
		assertEquals("Travel", list.getItemAtPosition(0));
		clickRow(list, 0);
		assertTrue(next(controller).get() instanceof ChooseLessonType);
		// Opening a lesson shows the loading overlay and stores the chosen file in
		// Settings.LessonInfo.
		assertEquals(View.VISIBLE, lessons.findViewById(R.id.rlLoading).getVisibility());
		assertEquals("advanced_travel.txt", Settings.Load(storage).LessonInfo.File);
	}

	@Test
	public void lessonTypeOpensEachExerciseChangesDirectionAndResetsProgress() throws Exception {
		ActivityController<ChooseLessonType> controller = choose(R.id.flElementary);
		ChooseLessonType choose = controller.get();
		// buttons[i] should start screens[i]. Each click is checked by the intent it queued,
		// without building the screen.
		int[] buttons = { R.id.flLearn, R.id.flTrain, R.id.flPazzle };
		Class<?>[] screens = { RemeberActivity.class, TrainActivity.class, PazzleActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			choose.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(choose).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}

		choose.findViewById(R.id.flChangeDirection).performClick();
		// The toast names the new direction. The direction is saved by the time the screen pauses,
		// and resume brings the screen back for the rest of the test.
		assertEquals("The direction was changed:\nES-EN", ShadowToast.getTextOfLatestToast());
		controller.pause();
		assertEquals(TranslationDirection.Native2Foreign, Settings.Load(storage).Direction);
		controller.resume();

		String file = "elementary_animals.txt";
		// Per-lesson keys join file, lesson type and direction, e.g. elementary_animals.txt +
		// Pazzle + Native2Foreign.
		String stateKey = Global.GetSettingsKey(file + "Pazzle" + "Native2Foreign");
		// Seeds saved puzzle state and 70% test progress in the current direction, so reset has
		// something to remove.
		LessonSettings.GetEmpty(file + "Pazzle" + "Native2Foreign").Save(storage);
		LessonHelper.SetProgress(file, LessonType.Test, storage, TranslationDirection.Native2Foreign, 70);
		choose.findViewById(R.id.flResetProgress).performClick();
		assertEquals("Progress has been reset", ShadowToast.getTextOfLatestToast());
		// Reset removes the stored lesson state and sets the progress back to 0.
		assertNull(storage.get(stateKey, LessonSettings.class));
		assertEquals(0, LessonHelper.GetProgress(file, LessonType.Test, storage, TranslationDirection.Native2Foreign));

		choose.findViewById(R.id.flBack).performClick();
		assertTrue(choose.isFinishing());
	}

	@Test
	public void learnListsTheWordsAndStepsThroughThem() throws Exception {
		// The advanced tab's single lesson has six words.
		ActivityController<RemeberActivity> controller = lesson(R.id.flAdvanced, R.id.flLearn);
		RemeberActivity learn = controller.get();
		assertEquals("6", text(learn, R.id.txtTotal));
		ListView words = (ListView) learn.findViewById(R.id.lvWords);
		assertEquals(6, words.getCount());
		// getPosition finds the row for "car" whatever the word order, and that row's translation
		// reads voiture.
		int car = ((android.widget.ArrayAdapter<String>) words.getAdapter()).getPosition("car");
		View row = words.getAdapter().getView(car, null, words);
		assertEquals("voiture", ((TextView) row.findViewById(R.id.txtTranslation)).getText().toString());

		// Each arrow moves one word, updates the counter and scrolls the list. 100 ms lets the
		// scroll settle.
		learn.findViewById(R.id.flDown).performClick();
		idle(100);
		assertEquals("2", text(learn, R.id.txtCurrent));
		assertEquals(1, words.getFirstVisiblePosition());
		learn.findViewById(R.id.flUp).performClick();
		idle(100);
		assertEquals("1", text(learn, R.id.txtCurrent));

		// btnNext finishes the word list and goes on to the puzzle.
		learn.findViewById(R.id.btnNext).performClick();
		assertTrue(learn.isFinishing());
		assertTrue(next(controller).get() instanceof PazzleActivity);
	}

	@Test
	public void puzzleCountsRightAndWrongAnswers() throws Exception {
		PazzleActivity puzzle = this.<PazzleActivity>lesson(R.id.flElementary, R.id.flPazzle).get();
		assertEquals("6", text(puzzle, R.id.txtTitalNum));
		assertEquals("1", text(puzzle, R.id.txtCurrentNum));

		WordInfo word = puzzle.pazzleHost.CurrentWord;
		String answer = answer(puzzle);
		// Types the answer rotated by one letter, e.g. vache becomes achev: the right letters in
		// the wrong order.
		type(puzzle, answer.substring(1) + answer.charAt(0));
		idle(200);
		// A wrong attempt counts once, clears the typed text and keeps the same word.
		assertEquals(1, word.GetWrong());
		assertEquals("", text(puzzle, R.id.txtTranslation));
		assertEquals(word, puzzle.pazzleHost.CurrentWord);

		// After the right answer and 1500 ms, the attempt is counted right, the next word is shown
		// and the counter is at 2.
		type(puzzle, answer);
		idle(1500);
		assertEquals(1, word.GetRight());
		assertNotEquals(word, puzzle.pazzleHost.CurrentWord);
		assertEquals("2", text(puzzle, R.id.txtCurrentNum));
	}

	@Test
	public void puzzleBackspaceResetAndSkip() throws Exception {
		// The screen goes through a pause and a resume before typing, so the lesson must still
		// work after one.
		PazzleActivity puzzle = this.<PazzleActivity>lesson(R.id.flElementary, R.id.flPazzle).pause().resume().get();
		String answer = answer(puzzle);
		type(puzzle, answer.substring(0, 2));
		// Typing two letters shows them, backspace drops the last one, and reset clears them all.
		assertEquals(answer.substring(0, 2), text(puzzle, R.id.txtTranslation));
		puzzle.findViewById(R.id.btnBackspace).performClick();
		assertEquals(answer.substring(0, 1), text(puzzle, R.id.txtTranslation));
		puzzle.findViewById(R.id.btnReset).performClick();
		assertEquals("", text(puzzle, R.id.txtTranslation));
		StringBuilder letters = new StringBuilder();
		for (PazzleActivity.PuzzleButton button : puzzle.PuzzleButtons)
			letters.append(button.GetText());
		// After reset the buttons together hold as many letters as the answer, so every tapped
		// letter is back.
		assertEquals(answer.length(), letters.length());

		WordInfo word = puzzle.pazzleHost.CurrentWord;
		puzzle.findViewById(R.id.btnSkip).performClick();
		// Skip shows the answer, moves on within 2500 ms and records no attempt for the skipped
		// word.
		assertEquals(answer, text(puzzle, R.id.txtTranslation));
		idle(2500);
		assertNotEquals(word, puzzle.pazzleHost.CurrentWord);
		assertEquals(0, word.GetTotalAttempts());
	}

	@Test
	public void puzzleEndsWithTheCompletionBanner() throws Exception {
		PazzleActivity puzzle = this.<PazzleActivity>lesson(R.id.flElementary, R.id.flPazzle).get();
		String answer = answer(puzzle);
		// One wrong try comes first. Then six right answers, each given 1500 ms, run past all six
		// words.
		type(puzzle, answer.substring(1) + answer.charAt(0));
		idle(200);
		for (int i = 0; i < 6; i++) {
			type(puzzle, answer(puzzle));
			idle(1500);
		}
		// The completion banner shows while the reset prompt stays hidden in this run, and 3000 ms
		// later the screen closes itself.
		assertEquals(View.VISIBLE, puzzle.findViewById(R.id.flLessonComplete).getVisibility());
		assertEquals(View.INVISIBLE, puzzle.findViewById(R.id.flResetProgress).getVisibility());
		idle(3000);
		assertTrue(puzzle.isFinishing());
	}

	@Test
	public void puzzleFromLearnSkipsLearntWordsAndResetsALearntLesson() throws Exception {
		// The state key joins file, type and direction. Five words marked right once count as
		// learnt, which leaves cow as the only word.
		String key = "elementary_animals.txtPazzleForeign2Native";
		LessonSettings learnt = LessonSettings.Load(storage, key);
		for (String word : new String[] { "cat", "dog", "bird", "horse", "fish" })
			learnt.AddOrFind(word).Right();
		learnt.Save(storage);
		ActivityController<RemeberActivity> learn = lesson(R.id.flElementary, R.id.flLearn);
		// Going from Learn straight to the puzzle skips the learnt words, so the count is 1.
		learn.get().findViewById(R.id.btnNext).performClick();
		ActivityController<PazzleActivity> controller = next(learn);
		PazzleActivity puzzle = controller.get();
		assertEquals("1", text(puzzle, R.id.txtTitalNum));
		assertEquals("cow", text(puzzle, R.id.txtWord));
		type(puzzle, "vache");
		idle(1500);
		// Answering the last word makes the whole lesson learnt and brings up the reset prompt.
		assertEquals(View.VISIBLE, puzzle.findViewById(R.id.flResetProgress).getVisibility());

		// Yes resets the lesson: the screen closes, and after its pause the progress and the
		// lesson's average are both 0.
		puzzle.findViewById(R.id.btnYes).performClick();
		assertTrue(puzzle.isFinishing());
		controller.pause();
		assertEquals(0, LessonHelper.GetProgress("elementary_animals.txt", LessonType.Pazzle, storage,
				TranslationDirection.Foreign2Native));
		assertEquals(0, LessonSettings.Load(storage, key).GetAverage());
	}

	@Test
	public void testChecksTypedAnswersSkipsAndShowsTheKeyboard() throws Exception {
		TrainActivity train = this.<TrainActivity>lesson(R.id.flElementary, R.id.flTrain).get();
		InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		// After 2000 ms the soft keyboard is up for the answer field.
		idle(2000);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		WordInfo word = train.TrainHost.CurrentWord;
		String answer = train.Lesson.LessonData.get(word.Word)[0];
		// A trailing x makes the answer wrong. Unlike the puzzle, the test exercise still moves on
		// to another word.
		answerTest(train, answer + "x");
		assertEquals(1, word.GetWrong());
		assertNotEquals(word, train.TrainHost.CurrentWord);

		word = train.TrainHost.CurrentWord;
		answerTest(train, train.Lesson.LessonData.get(word.Word)[0]);
		assertEquals(1, word.GetRight());
		// After two answers, the counter reads 3.
		assertEquals("3", text(train, R.id.txtCurrentNum));

		word = train.TrainHost.CurrentWord;
		// Skip moves on and records no attempt.
		train.findViewById(R.id.btnSkip).performClick();
		idle(1500);
		assertEquals(0, word.GetTotalAttempts());
		assertNotEquals(word, train.TrainHost.CurrentWord);
	}

	@Test
	public void testEndsWithTheResetPromptForALearntLesson() throws Exception {
		ActivityController<TrainActivity> controller = lesson(R.id.flElementary, R.id.flTrain);
		TrainActivity train = controller.get();
		// Right answers to all six words give 100% and bring up the reset prompt.
		for (int i = 0; i < 6; i++)
			answerTest(train, train.Lesson.LessonData.get(train.TrainHost.CurrentWord.Word)[0]);
		assertEquals(View.VISIBLE, train.findViewById(R.id.flResetProgress).getVisibility());
		assertEquals(100, LessonHelper.GetProgress("elementary_animals.txt", LessonType.Test, storage,
				TranslationDirection.Foreign2Native));

		// Yes closes the screen, and by its pause the progress and the average in storage are
		// zero.
		train.findViewById(R.id.btnYes).performClick();
		assertTrue(train.isFinishing());
		controller.pause();
		assertEquals(0, LessonHelper.GetProgress("elementary_animals.txt", LessonType.Test, storage,
				TranslationDirection.Foreign2Native));
		assertEquals(0, LessonSettings.Load(storage, "elementary_animals.txtTestForeign2Native").GetAverage());
	}

	@Test
	public void progressIsSavedPerFileTypeAndDirectionAndShownInTheList() throws Exception {
		ActivityController<PazzleActivity> controller = lesson(R.id.flElementary, R.id.flPazzle);
		type(controller.get(), answer(controller.get()));
		idle(1500);
		controller.pause();
		String file = "elementary_animals.txt";
		// One right answer out of the six words is expected to give 16. The other type, the other
		// direction and another file stay at 0.
		assertEquals(16, LessonHelper.GetProgress(file, LessonType.Pazzle, storage, TranslationDirection.Foreign2Native));
		assertEquals(0, LessonHelper.GetProgress(file, LessonType.Test, storage, TranslationDirection.Foreign2Native));
		assertEquals(0, LessonHelper.GetProgress(file, LessonType.Pazzle, storage, TranslationDirection.Native2Foreign));
		assertEquals(0, LessonHelper.GetProgress("elementary_food.txt", LessonType.Pazzle, storage,
				TranslationDirection.Foreign2Native));

		// A fresh chain from boot reads the stored progress back into the list row.
		ListView list = (ListView) lessons().get().findViewById(R.id.listLessons);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("16", ((TextView) row.findViewById(R.id.txtPazzlePercent)).getText().toString());
	}

	@Test
	public void optionsMenuOpensStoreLinksAndUnwindsOrExits() throws Exception {
		ActivityController<MenuActivity> menuController = menu();
		MenuActivity menu = menuController.get();
		// Buy, rate and the Pro button each send a store link, checked one at a time because link
		// consumes each intent.
		shadowOf(menu).clickMenuItem(R.id.menu_buy);
		assertEquals("market://details?id=andrei.brusentcov.languagetutor.pro", link(menu));
		shadowOf(menu).clickMenuItem(R.id.menu_rate);
		assertEquals("market://details?id=andrei.brusentcov.languagetutor", link(menu));
		menu.findViewById(R.id.flBuyPro).performClick();
		assertEquals("market://details?id=andrei.brusentcov.languagetutor.pro", link(menu));
		// The rate row starts hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.llRate).getVisibility());

		menu.findViewById(R.id.flStart).performClick();
		ActivityController<LessonsListActivity> lessons = next(menuController);
		lessons.get().findViewById(R.id.flElementary).performClick();
		clickRow((ListView) lessons.get().findViewById(R.id.listLessons), 0);
		ActivityController<ChooseLessonType> choose = next(lessons);
		choose.get().findViewById(R.id.flPazzle).performClick();
		ActivityController<PazzleActivity> puzzle = next(choose);

		// menu_menu finishes the puzzle. Each screen below it then finishes on resume, down to the
		// menu, which stays open.
		shadowOf(puzzle.get()).clickMenuItem(R.id.menu_menu);
		assertTrue(puzzle.get().isFinishing());
		puzzle.pause();
		assertTrue(choose.resume().get().isFinishing());
		assertTrue(lessons.resume().get().isFinishing());
		assertFalse(menuController.resume().get().isFinishing());

		// Sixteen minutes total in the app (16 × 60 × 1000 ms), saved while the menu is paused,
		// make the rate row show on resume.
		menuController.pause();
		Settings settings = Settings.Load(storage);
		settings.TimeInAppTotal = 16 * 60 * 1000;
		settings.Save(storage);
		menuController.resume();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.llRate).getVisibility());
		menu.findViewById(R.id.flRate).performClick();
		assertEquals("market://details?id=andrei.brusentcov.languagetutor", link(menu));

		ActivityController<TrainActivity> train = lesson(R.id.flElementary, R.id.flTrain);
		// With the menu paused behind it, menu_exit finishes the training screen, and the menu
		// finishes as soon as it resumes.
		menuController.pause();
		shadowOf(train.get()).clickMenuItem(R.id.menu_exit);
		assertTrue(train.get().isFinishing());
		train.pause();
		assertTrue(menuController.resume().get().isFinishing());
	}

	@Test
	public void moreAppsDialogListsThePromotedAppsAndOpensOne() throws Exception {
		MenuActivity menu = menu().get();
		shadowOf(menu).clickMenuItem(R.id.menu_more_apps);
		MoreAppsDialog dialog = (MoreAppsDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's content frame holds only the ListView that MoreAppsDialog set.
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The list holds the three promoted apps, and row 1 opens its store page.
		assertEquals(3, list.getCount());
		assertEquals("King's Square", list.getItemAtPosition(1).toString());
		clickRow(list, 1);
		assertEquals("market://details?id=com.example.tutorapps.kingssquare", link(menu));
	}

	@Test
	public void reminderAlarmPostsANotificationThatOpensTheLessons() throws Exception {
		// The reminder is set to the current hour and minute, and SetAlarm schedules it.
		Calendar now = Calendar.getInstance();
		Settings settings = Settings.Load(storage);
		settings.IsReminderActive = true;
		settings.Hour = now.get(Calendar.HOUR_OF_DAY);
		settings.Minute = now.get(Calendar.MINUTE);
		settings.Save(storage);
		StartTrainingReceiver.SetAlarm(app);
		Intent alarm = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();

		// Delivering the alarm intent takes a wake lock, schedules another alarm and starts the
		// service with isInitial set to false.
		new StartTrainingReceiver().onReceive(app, alarm);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNotNull(alarms().peekNextScheduledAlarm());
		Intent service = shadowOf(app).getNextStartedService();
		assertFalse(service.getBooleanExtra("isInitial", true));
		// Running the service releases the wake lock and posts notification 0.
		Robolectric.buildService(StartNotificationService.class, service).create().startCommand(0, 1);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("Time to learn words", shadowOf(notification).getContentTitle().toString());
		// Tapping the notification opens the lessons list.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LessonsListActivity.class.getName(), open.getComponent().getClassName());

		// With the reminder off, another run of the service posts nothing.
		settings.IsReminderActive = false;
		settings.Save(storage);
		manager.cancelAll();
		Robolectric.buildService(StartNotificationService.class, service).create().startCommand(0, 2);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}

	static View houseAd(Activity activity) {
		// The banner container must hold exactly one view, and that view is returned.
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.flAdContainerMain);
		assertEquals(1, container.getChildCount());
		return container.getChildAt(0);
	}

	@Test
	public void bannerShowsTheHouseAdOnlineAndOffline() throws Exception {
		MenuActivity menu = menu().get();
		View banner = houseAd(menu);
		String name = ((TextView) banner.findViewById(R.id.txtAdAppName)).getText().toString();
		banner.performClick();
		// The banner may show any promoted app, so the expected link follows from the name it
		// shows.
		String id = name.equals("King's Square") ? "com.example.tutorapps.kingssquare"
				: name.equals("Eye Exercises") ? "com.example.tutorapps.eyeexercises"
						: "com.example.tutorapps.languagetutor.fr.pro";
		assertEquals("market://details?id=" + id, link(menu));

		// With no active network, a fresh menu's banner click starts nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MenuActivity offline = Robolectric.buildActivity(MenuActivity.class).setup().get();
		houseAd(offline).performClick();
		assertNull(shadowOf(offline).getNextStartedActivity());
	}

	@Test
	public void noBannerWhenTheProVersionIsInstalled() throws Exception {
		// Once the pro package is present, the menu adds no banner.
		PackageInfo pro = new PackageInfo();
		pro.packageName = "com.example.tutorapps.languagetutor.fr.pro";
		shadowOf(app.getPackageManager()).installPackage(pro);
		MenuActivity menu = menu().get();
		assertEquals(0, ((ViewGroup) menu.findViewById(R.id.flAdContainerMain)).getChildCount());
	}

	@Test
	public void soundButtonSpeaksTheWordWhenEnglishSpeechIsThere() throws Exception {
		// Registering US English availability lets the sound button appear, and clicking it speaks
		// the word on screen.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		PazzleActivity puzzle = this.<PazzleActivity>lesson(R.id.flElementary, R.id.flPazzle).get();
		TextToSpeech tts = speechReady();
		View sound = puzzle.findViewById(R.id.imgBtnSound);
		assertEquals(View.VISIBLE, sound.getVisibility());
		sound.performClick();
		assertEquals(text(puzzle, R.id.txtWord), shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void soundButtonIsHiddenWithoutEnglishSpeech() throws Exception {
		TrainActivity train = this.<TrainActivity>lesson(R.id.flElementary, R.id.flTrain).get();
		// Without that registration, the button is hidden after init.
		speechReady();
		assertEquals(View.INVISIBLE, train.findViewById(R.id.imgBtnSound).getVisibility());
	}

	@Test
	public void volumeKeysChangeTheMediaVolumeOnEveryScreen() throws Exception {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Every screen of the chain is checked, boot included. Volume up must be reported as
		// handled and raise the volume by one, and volume down must restore it.
		Activity[] screens = { boot().get(), menu().get(), lessons().get(), choose(R.id.flElementary).get(),
				lesson(R.id.flElementary, R.id.flLearn).get(), lesson(R.id.flElementary, R.id.flPazzle).get(),
				lesson(R.id.flElementary, R.id.flTrain).get() };
		for (Activity screen : screens) {
			int before = volume();
			assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			assertEquals(before + 1, volume());
			screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			assertEquals(before, volume());
		}
	}
}
