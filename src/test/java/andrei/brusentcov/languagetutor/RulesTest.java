/*
 * Checks, under Robolectric, the rules the app's logic keeps: how lessons load, order, count and
 * resume words; how word and lesson accuracy are computed; settings defaults and the rating
 * threshold; reminder alarms; menu and exit handling; flags, house ads and the direction list.
 * Each test shares one application, one storage provider opened on Global.preferencesName and one
 * set-up activity, so counts a test saves through storage are what the lessons it builds
 * afterwards load. Tests that change the default locale restore it in a finally block.
 */
package andrei.brusentcov.languagetutor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.languagetutor.localisation.Langs;
import andrei.brusentcov.languagetutor.logic.Global;
import andrei.brusentcov.languagetutor.logic.Lesson;
import andrei.brusentcov.languagetutor.logic.data.LessonSettings;
import andrei.brusentcov.languagetutor.logic.data.LessonType;
import andrei.brusentcov.languagetutor.logic.data.Settings;
import andrei.brusentcov.languagetutor.logic.data.TranslationDirection;
import andrei.brusentcov.languagetutor.logic.data.WordInfo;
import andrei.brusentcov.smartads.HouseAdData;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	final Application app = RuntimeEnvironment.getApplication();
	final AndroidStorageProvider storage = new AndroidStorageProvider(app, Global.preferencesName);
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Builds a test-type lesson titled "Lesson" for the given asset file and direction, on the
	 * shared activity and storage.
	 */
	Lesson lesson(String file, TranslationDirection direction) {
		return new Lesson(file, "Lesson", activity, storage, direction, LessonType.Test);
	}

	@Test
	public void lessonLoadsBothDirectionsAndFailsOnAMissingFile() {
		Lesson foreign = lesson("advanced_travel.txt", TranslationDirection.Foreign2Native);
		assertEquals(6, foreign.GetWords().length);
		assertArrayEquals(new String[] { "voiture", "auto" }, foreign.LessonData.get("car"));
		// Reversed, the map is keyed by the other side, but only "voiture" becomes a key; the
		// second alternative "auto" cannot be looked up in this direction.
		Lesson reverse = lesson("advanced_travel.txt", TranslationDirection.Native2Foreign);
		assertArrayEquals(new String[] { "car" }, reverse.LessonData.get("voiture"));
		assertNull(reverse.LessonData.get("auto"));
		try {
			lesson("missing.txt", TranslationDirection.Foreign2Native);
			// Reached only if the constructor returned, so the test fails; only an
			// IllegalStateException is caught as the expected outcome.
			throw new AssertionError("a missing lesson file must fail");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void lessonAsksTheLowestAccuracyFirstAndCountsOnlyUnlearntWords() {
		// The key joins file name, lesson type and direction with no separator, and the Lesson
		// built below reads these counts under it, as its word order shows.
		LessonSettings settings = LessonSettings.Load(storage, "elementary_animals.txtTestForeign2Native");
		// Accuracy is right times 100 over all answers: cat ends at 1 of 1 = 100 and dog at 1 of 2
		// = 50.
		settings.AddOrFind("cat").Right();
		settings.AddOrFind("dog").Right();
		settings.AddOrFind("dog").Wrong();
		settings.Save(storage);
		Lesson lesson = lesson("elementary_animals.txt", TranslationDirection.Foreign2Native);
		assertEquals(5, lesson.GetTotalWords());
		// Words with no answers (accuracy 0) come first, then dog at 50, then cat at 100, so the
		// lowest accuracy is asked first.
		for (int i = 0; i < 4; i++)
			assertEquals(0, lesson.GetWord().GetAccuracy());
		assertEquals("dog", lesson.GetWord().Word);
		assertEquals("cat", lesson.GetWord().Word);
		assertTrue(lesson.IsFinished());
	}

	@Test
	public void lessonPositionIsRestoredAndAFinishedLessonStartsOver() {
		Lesson lesson = lesson("elementary_food.txt", TranslationDirection.Foreign2Native);
		lesson.GetWord();
		lesson.GetWord();
		String shown = lesson.GetWord().Word;
		lesson.Save();

		// Three words were drawn, yet the restored progress is 2 and the next word is the third
		// again: the word on screen when saving is asked anew.
		Lesson restored = lesson("elementary_food.txt", TranslationDirection.Foreign2Native);
		assertEquals(2, restored.GetCurrentProgress());
		assertEquals(shown, restored.GetWord().Word);
		while (restored.HasWords())
			restored.GetWord();
		// Saving a lesson with no words left makes the next load start over at position 0.
		restored.Save();

		Lesson again = lesson("elementary_food.txt", TranslationDirection.Foreign2Native);
		assertEquals(0, again.GetCurrentProgress());
		for (int i = 0; i < 6; i++)
			again.GetWord();
		assertTrue(again.IsFinished());
	}

	@Test
	public void wordAccuracyAndTheResetToThreeRight() {
		WordInfo word = new WordInfo();
		assertEquals(0, word.GetAccuracy());
		word.Wrong();
		word.Right();
		word.Right();
		// One wrong and two right gives 200 / 3 = 66, floored by integer division.
		assertEquals(66, word.GetAccuracy());
		word.Right();
		assertEquals(75, word.GetAccuracy());
		word.Right();
		// After the fourth right answer, right is back at 3 and wrong at 0, and the word counts as
		// learnt.
		assertEquals(3, word.GetRight());
		assertEquals(0, word.GetWrong());
		assertTrue(word.IsLearnt());
	}

	@Test
	public void lessonAverageIsTheFlooredMeanOfTheWords() {
		LessonSettings settings = LessonSettings.GetEmpty("average");
		// An empty lesson averages to 0 rather than dividing by zero.
		assertEquals(0, settings.GetAverage());
		settings.AddOrFind("a").Right();
		settings.AddOrFind("b").Right();
		settings.AddOrFind("b").Wrong();
		settings.AddOrFind("c").Right();
		settings.AddOrFind("c").Wrong();
		settings.AddOrFind("c").Wrong();
		// a is 100, b is 50 and c is 1 of 3 = 33, so (100 + 50 + 33) / 3 = 61.
		assertEquals(61, settings.GetAverage());
	}

	@Test
	public void settingsDefaultsFollowThePhoneLanguageAndRatingNeedsFifteenMinutes() {
		Settings settings = Settings.Load(storage);
		assertEquals("es", settings.NativeLanguage);
		assertEquals("en", settings.ForeignLanguage);
		assertEquals(TranslationDirection.Foreign2Native, settings.Direction);
		assertEquals(10, settings.Hour);
		assertEquals(31, settings.Minute);
		assertFalse(settings.IsReminderActive);
		Locale phone = Locale.getDefault();
		try {
			// GetEmpty takes the native language from the default locale, so French yields "fr".
			Locale.setDefault(Locale.FRENCH);
			assertEquals("fr", Settings.GetEmpty().NativeLanguage);
		} finally {
			Locale.setDefault(phone);
		}

		// 899950 ms is 50 ms short of the 15 minutes CanRate needs.
		settings.TimeInAppTotal = 15 * 60 * 1000 - 50;
		assertFalse(settings.CanRate());
		settings.Start();
		// Moving the recorded start back 100 ms makes the session last at least 100 ms, which
		// Finish adds to push the total past 900000 ms.
		settings._time -= 100;
		settings.Finish();
		assertTrue(settings.CanRate());
	}

	/**
	 * Now shifted by whole hours with seconds and milliseconds zeroed, matching an alarm set from
	 * an hour and minute only; a negative shift can cross into the previous day.
	 */
	static Calendar minute(int hoursFromNow) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.HOUR_OF_DAY, hoursFromNow);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time;
	}

	/**
	 * Sets the reminder time from the calendar, schedules, then returns the trigger time if
	 * exactly one alarm is scheduled, otherwise -1.
	 */
	long wakeUp(Settings settings, Calendar time) {
		settings.Hour = time.get(Calendar.HOUR_OF_DAY);
		settings.Minute = time.get(Calendar.MINUTE);
		settings.SetWakeUp(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		return alarms.getScheduledAlarms().size() == 1 ? alarms.peekNextScheduledAlarm().triggerAtTime : -1;
	}

	@Test
	public void reminderAlarmIsTheNextReminderTimeTodayOrTomorrow() {
		Settings settings = Settings.GetEmpty();
		// With the reminder inactive, no single alarm is scheduled.
		assertEquals(-1, wakeUp(settings, minute(1)));
		settings.IsReminderActive = true;
		assertEquals(minute(1).getTimeInMillis(), wakeUp(settings, minute(1)));
		Calendar tomorrow = minute(-1);
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// An hour ago has already passed, so the alarm moves to that time tomorrow.
		assertEquals(tomorrow.getTimeInMillis(), wakeUp(settings, minute(-1)));
	}

	@Test
	public void menuUnwindsOtherScreensAndExitClosesAll() {
		Settings settings = Settings.GetEmpty();
		// Menu item 0 is not handled, so ProcessMenu returns false and the activity stays open.
		assertFalse(Global.ProcessMenu(0, activity, new Handler(), settings, storage));
		assertFalse(activity.isFinishing());

		settings.ToMenu = true;
		// With ToMenu set, passing true keeps the activity and passing false finishes it.
		Global.ProcessExit(settings, activity, true);
		assertFalse(activity.isFinishing());
		Global.ProcessExit(settings, activity, false);
		assertTrue(activity.isFinishing());

		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		settings.ToMenu = false;
		settings.ToExit = true;
		// ToExit finishes even an activity passed true.
		Global.ProcessExit(settings, menu, true);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void flagsFallBackToEnglishAndMapLegacyCodes() {
		assertEquals(R.drawable.fr, Langs.GetFlag("fr"));
		// The old Hebrew code iw maps to the he flag, and any code without a flag, such as xx,
		// falls back to English.
		assertEquals(R.drawable.he, Langs.GetFlag("iw"));
		assertEquals(R.drawable.jp, Langs.GetFlag("ja"));
		assertEquals(R.drawable.en, Langs.GetFlag("xx"));
	}

	@Test
	public void houseAdsLeaveOutKingsSquareOutsideItsLanguages() {
		Locale phone = Locale.getDefault();
		try {
			// Under Italian, advert 1 is the pro version and id 3 is absent; under French, King's
			// Square takes id 1 and the pro version moves to id 3.
			Locale.setDefault(Locale.ITALIAN);
			assertEquals(R.drawable.ad_icon_pro_version, HouseAdData.GetAdvertByID(1).Icon);
			assertNull(HouseAdData.GetAdvertByID(3));
			Locale.setDefault(Locale.FRENCH);
			assertEquals(R.string.kings_square_app_name, HouseAdData.GetAdvertByID(1).AppName);
			assertEquals(R.string.ProVersionAppId, HouseAdData.GetAdvertByID(3).AppID);
		} finally {
			Locale.setDefault(phone);
		}
	}

	@Test
	public void directionRowsListForeignToNativeFirst() {
		MenuActivity.DirectionsArrayAdapter adapter = new MenuActivity.DirectionsArrayAdapter(activity,
				R.layout.directions_item_layout, R.id.txtDirection, "en", "es");
		String[] labels = { "EN-ES", "ES-EN" };
		int[][] flags = { { R.drawable.en, R.drawable.es }, { R.drawable.es, R.drawable.en } };
		for (int i = 0; i < 2; i++) {
			// A null convertView makes the adapter build a new row for each position.
			View row = adapter.getView(i, null, null);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.txtDirection)).getText().toString());
			assertEquals(flags[i][0], shadowOf(((ImageView) row.findViewById(R.id.imgLeft)).getDrawable()).getCreatedFromResId());
			assertEquals(flags[i][1], shadowOf(((ImageView) row.findViewById(R.id.imgRight)).getDrawable()).getCreatedFromResId());
		}
		// Row positions map to the same directions the rows display, and the lesson-type screen
		// builds the same pair list as the menu.
		assertEquals(TranslationDirection.Foreign2Native, MenuActivity.DirectionsArrayAdapter.DetermineDirections(0));
		assertEquals(TranslationDirection.Native2Foreign, MenuActivity.DirectionsArrayAdapter.DetermineDirections(1));
		assertArrayEquals(MenuActivity.DirectionsArrayAdapter.GetDirections("en", "es"), ChooseLessonType.GetDirections("en", "es"));
	}
}
