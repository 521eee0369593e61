/*
 * Reads and writes an integer progress value for a lesson through the storage provider, under one
 * key built from the file, lesson type and translation direction.
 */
package andrei.brusentcov.languagetutor.logic.data;

import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.languagetutor.logic.Global;

public class LessonHelper {

    public final static String Key = "LessonInfo";

    public static int GetProgress(String file, LessonType lessonType, AndroidStorageProvider settingsProvider, TranslationDirection transDir){
        // The key is the constant, file, type name and direction name joined together; SetProgress
        // builds the identical string, so both must change together or saved progress is no longer
        // found.
        String progressKey = Global.GetSettingsKey(Key + file + lessonType.toString() + transDir.toString());
        return settingsProvider.getInt(progressKey);
    }

    public static void SetProgress(String file, LessonType lessonType, AndroidStorageProvider settingsProvider, TranslationDirection transDir, int value){
        String progressKey = Global.GetSettingsKey(Key + file + lessonType.toString() + transDir.toString());
        settingsProvider.putInt(progressKey, value);
    }

}
