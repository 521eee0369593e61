/*
 * App-wide settings stored as one object under a fixed key: languages, translation direction,
 * reminder time, navigation flags, the current lesson and accumulated time in the app. Load
 * returns the stored object or the defaults from GetEmpty, and changes persist only through Save.
 * Start and Finish bracket a session: Start stamps _time and Finish adds the elapsed span to
 * TimeInAppTotal, which CanRate compares against a threshold. SetWakeUp schedules one broadcast to
 * the training receiver at the next occurrence of Hour:Minute when the reminder is on.
 */
package andrei.brusentcov.languagetutor.logic.data;

import andrei.brusentcov.common.TimeHelper;
import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.common.android.localisation.LanguageCodes;
import andrei.brusentcov.languagetutor.StartTrainingReceiver;
import andrei.brusentcov.languagetutor.logic.Global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class Settings {
        public final static String SettingsKey = "Settings";

        public String NativeLanguage;
        public String ForeignLanguage;
        public TranslationDirection Direction;
        public boolean IsReminderActive;
        public int Hour;
        public int Minute;
        public boolean SkipSettings;

        public LessonInfo LessonInfo;

        public boolean ToMenu;
        public boolean ToExit;

        //rating logic
        public long TimeInAppTotal;
        /**
         * Session start stamp; Finish measures from it, so Finish must follow a Start on the same
         * object.
         */
        public long _time;

        public void Save(AndroidStorageProvider settingsProvider){
            String key = Global.GetSettingsKey(SettingsKey);
            settingsProvider.put(key, this);
        }

        public void SetWakeUp(Context context){
            if (IsReminderActive) {
                Intent actionIntent = new Intent(context, StartTrainingReceiver.class);
                // The fixed request code together with FLAG_UPDATE_CURRENT makes every call
                // address the same pending intent, so cancel below removes the earlier alarm
                // before the new one is set.
                PendingIntent intent = PendingIntent.getBroadcast(context.getApplicationContext(), 234324243, actionIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                long closestTime = TimeHelper.GetClosestTime(Hour, Minute);
                am.cancel(intent);//cancel previous
                // This schedules a single firing, not a repeating alarm.
                am.set(AlarmManager.RTC_WAKEUP, closestTime, intent);
            }
        }

        public void Start(){
            _time = TimeHelper.GetCurrentTime();
        }

        public void Finish(){
            TimeInAppTotal += TimeHelper.GetCurrentTime() - _time;
        }

        public boolean CanRate(){
            // 15 minutes in milliseconds, 900000.
            return TimeInAppTotal > 15 * 60 * 1000L;
        }

        public static Settings GetEmpty(){
            Settings st = new Settings();
            st.NativeLanguage = LanguageCodes.GetPhoneLanguage();
            // An English phone language is swapped for es as the native language.
            if(st.NativeLanguage.equals("en"))
                st.NativeLanguage = "es";

            st.ForeignLanguage = Global.Lang2Learn;
            st.Direction = TranslationDirection.Foreign2Native;

            // Default reminder at 10:31; IsReminderActive stays false, so no alarm is set until it
            // is switched on.
            st.Hour = 10;
            st.Minute = 31;

            return st;
        }

        public static Settings Load(AndroidStorageProvider settingsProvider){
            String key = Global.GetSettingsKey(SettingsKey);
            Settings settings = settingsProvider.get(key, Settings.class);

            if(settings == null){
                settings = GetEmpty();
            }

            return settings;
        }
    }
