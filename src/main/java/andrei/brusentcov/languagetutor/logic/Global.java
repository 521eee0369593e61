/*
 * Static helpers shared by the tutor's activities: menu dispatch, finishing across activities
 * through saved flags, toggling the loading overlay, toasts, settings-key prefixing, and launching
 * activities or store pages. The Menu and Exit items write a flag into Settings and finish the
 * current activity. Activities that call ProcessExit then finish in turn. The launch helpers catch
 * failures, show an "ERROR" toast and return false instead of throwing.
 */
package andrei.brusentcov.languagetutor.logic;

import andrei.brusentcov.MoreAppsDialog;
import andrei.brusentcov.PromotedApps;
import andrei.brusentcov.common.android.ActivityHelper;
import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.common.android.PhoneHelper;
import andrei.brusentcov.common.android.ResourcesHelper;
import andrei.brusentcov.common.android.TTSManager;
import andrei.brusentcov.languagetutor.ChooseLessonType;
import andrei.brusentcov.languagetutor.LessonsListActivity;
import andrei.brusentcov.languagetutor.R;
import andrei.brusentcov.languagetutor.logic.data.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.widget.Toast;

import java.util.Locale;

public class Global {
	/**
	 * Code of the language being studied; it is mutable, shared process-wide, and defaults to
	 * English.
	 */
	public static String Lang2Learn = "en";
  public final static String preferencesName = "LangTutorPreferences";

    /**
     * Locks non-tablet devices to portrait; tablets keep whatever orientation the activity already
     * allows.
     */
    public static void DisallowLandscapeForPhones(Activity activity) {
        boolean isTablet = PhoneHelper.isTablet(activity);
        if (!isTablet)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Returns true when itemId is one of the five handled items, otherwise false so the caller can
     * fall back to default menu handling. The store and dialog items hide the loading overlay
     * before leaving. Menu and Exit persist their flag before finish so later activities can see
     * it.
     */
    public static boolean ProcessMenu(int itemId, Activity activity, Handler handler, Settings settings, AndroidStorageProvider storageProvider) {
        boolean result = true;
        if (itemId == R.id.menu_buy) {
            ToggleLoading(handler,activity,false);
            Buy(activity);
        } else if (itemId == R.id.menu_rate) {
            ToggleLoading(handler,activity,false);
            Rate(activity);
        } else if (itemId == R.id.menu_more_apps) {
            ToggleLoading(handler,activity,false);
            StartMoreAppsActivity(activity);
        } else if (itemId == R.id.menu_menu) {
            settings.ToMenu = true;
            settings.Save(storageProvider);
            activity.finish();
        } else if (itemId == R.id.menu_exit) {
            settings.ToExit = true;
            settings.Save(storageProvider);
            activity.finish();
        } else
            result = false;
        return result;
    }

    /**
     * ToMenu finishes every screen except the menu one (isMenu true), which is where unwinding
     * stops; ToExit finishes all of them, the menu included.
     */
    public static void ProcessExit(Settings settings, Activity activity, boolean isMenu) {
        if (!isMenu && settings.ToMenu)
            activity.finish();

        if (settings.ToExit)
            activity.finish();
    }

    /**
     * The visibility change is posted to the handler rather than run directly, so it executes on
     * the handler's thread; a null activity posts nothing.
     */
    public static void ToggleLoading(Handler handler,
                                     final Activity activity,
                                     final boolean show) {


        if(activity != null)
        handler.post(new Runnable(){
            @Override
            public void run() {
                ActivityHelper.ToggleVisibility(activity.findViewById(R.id.rlLoading), show);
            }
        });

    }

	/**
	 * The speech locale is fixed to English and does not follow Lang2Learn.
	 */
	public static TTSManager CreateTTS(Context context)
	{
        return new TTSManager(context,new Locale("en"));
	}

	/**
	 * Resolves the string resource and delegates to the String overload, which shows a long toast
	 * on the application context.
	 */
	public static void ShowToast(Activity activity, int stringId)
	{
		String message = ResourcesHelper.GetStringResource(activity,stringId);
        ShowToast(activity,message);
	}

	public static void ShowToast(Activity activity, String message)
	{
		Toast.makeText(activity.getApplicationContext(),message, Toast.LENGTH_LONG).show();
	}
	
	public static final String appSettingsPrefix = "LangTutor";
	/**
	 * Prefixes keys so they share one namespace, e.g. "Level" becomes "LangTutorLevel".
	 */
	public static String GetSettingsKey(String key)
	{
		return appSettingsPrefix + key; 
	}

    public static boolean StartLessonsListActivity(Activity activity) {
        return StartActivitySafe(LessonsListActivity.class,activity,false);
    }

    public static boolean StartChooseLessonTypeActivity(Activity activity) {
        return StartActivitySafe(ChooseLessonType.class,activity,false);
    }

    public static boolean StartLesson(Class<?> lesson, Activity activity) {
        return StartActivitySafe(lesson,activity,false);
    }

    /**
     * Unlike StartActivitySafe, any failure here, whether loading the promoted list or showing the
     * dialog, returns false with no toast.
     */
    public static boolean StartMoreAppsActivity(Activity activity) {
		boolean result = false;
		try {
			MoreAppsDialog.AppAdData[] promotedApps =  PromotedApps.getPromotedApps(activity);
			final MoreAppsDialog moreAppsDialog = new MoreAppsDialog (activity,promotedApps);
			moreAppsDialog.show();			
			result = true;
		} catch (Throwable e) {
		}
		return result;
	}
	
	public static boolean Rate(Activity activity) {
		String appPackageName = activity.getPackageName();
		return OpenLink(activity,"market://details?id="+appPackageName);
	}

    public static boolean Buy(Activity activity) {
		String appPackageName = activity.getPackageName() + ".pro";
		return OpenLink(activity,"market://details?id="+appPackageName);
	}

    //________________
    // OTHER APPS
    //________________

    public static boolean FreshEnglish(Activity activity) {
        // Each of these helpers opens a fixed store listing through OpenLink and returns whether
        // it opened.
        return OpenLink(activity,"market://details?id=com.strawberrypizza.my");
    }

    public static boolean NewEnglish(Activity activity) {
        return OpenLink(activity,"market://details?id=com.example.tutorapps.greenpillow");
    }

    public static boolean Sudoku(Activity activity) {
        return OpenLink(activity,"market://details?id=com.example.tutorapps.sudoku2");
    }

    public static boolean MathWorkout(Activity activity) {
        return OpenLink(activity,"market://details?id=com.example.tutorapps.survivalmath");
    }

    public static boolean HypnosisSession(Activity activity) {
        return OpenLink(activity,"market://details?id=com.example.tutorapps.hypnosissession.free");
    }

    public static boolean HappyRussian(Activity activity) {
        return OpenLink(activity,"market://details?id=com.strawberrypizza.my.russian");
    }

    /**
     * Every caller shown passes needfinish false, so the calling activity stays open; any
     * Throwable becomes an "ERROR" toast and a false result.
     */
    private static boolean StartActivitySafe(Class<?> cls, Activity activity, boolean needfinish) {
        boolean result;
        try {
            ActivityHelper.StartActivity(cls, activity, needfinish);
            result = true;
        } catch (Throwable e) {
            ShowToast(activity,"ERROR");
            result = false;
        }
        return result;
    }

    private static boolean OpenLink(Activity activity, String link_url)
	{
		// OpenLinkSafe reports failure by returning the Throwable instead of throwing; null means
		// the link was opened.
		Throwable t = ActivityHelper.OpenLinkSafe(link_url,activity);

		boolean result;
		if(t == null)
			result = true;
		else
		{
            ShowToast(activity,"ERROR");
			result = false;
		}
			
		return result;
	}
}
