/*
 * Per-lesson record of word statistics and a position, stored under a key derived from the lesson
 * name. Load retries the read and falls back to an empty record, so it never returns null.
 * AddOrFind and Find search the word list linearly by exact match, creating entries on demand.
 * GetAverage averages the per-word accuracy percentages, and Save writes the whole object back
 * with retries.
 */
package andrei.brusentcov.languagetutor.logic.data;

import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.languagetutor.logic.Global;

import java.util.ArrayList;

public class LessonSettings {
        public String LessonName;
        public ArrayList<WordInfo> WordsData;
        public int Position;

        /**
         * Appending only when Find misses keeps one entry per word, provided the list held no
         * duplicates beforehand.
         */
        public WordInfo AddOrFind(String word){
            WordInfo wi = Find(word);
            if(wi == null){
                wi = new WordInfo();
                wi.Word = word;
                WordsData.add(wi);
            }

            return wi;
        }

        /**
         * Returns the first entry whose word equals the argument, or null when none does; case and
         * spacing must match exactly.
         */
        public WordInfo Find(String word){
            for(WordInfo wi : WordsData)
                if(wi.Word.equals(word))
                    return wi;

            return null;
        }

        public void Save(AndroidStorageProvider settingsProvider){
            String key = Global.GetSettingsKey(LessonName);
            // Up to 10 attempts; it stops at the first put that reports success and returns
            // without any signal if all of them fail.
            for (int attempts = 0; attempts < 10; attempts++) {
                if (settingsProvider.put(key, this))
                    return;
            }
        }

        public int GetAverage(){
            if(WordsData.size() == 0)
                return 0;

            int sum = 0;

            for (WordInfo word : WordsData)
                sum += word.GetAccuracy();

            // Integer division truncates: accuracies 100 and 33 sum to 133, giving 66.
            return sum / WordsData.size();
        }

        public static LessonSettings GetEmpty(String lessonName){
            LessonSettings lessonSettings = new LessonSettings();
            lessonSettings.LessonName = lessonName;
            lessonSettings.WordsData = new ArrayList<>();
            return lessonSettings;
        }

        public static LessonSettings Load(AndroidStorageProvider settingsProvider, String lessonName){
            String key = Global.GetSettingsKey(lessonName);
            LessonSettings lessonSettings = null;

            // one initial read plus up to 10 retries
            for (int attempts = 0; attempts <= 10; attempts++) {
                lessonSettings = settingsProvider.get(key, LessonSettings.class);
                if (lessonSettings != null)
                    break;
            }

            // An absent or unreadable record becomes a fresh empty one carrying the requested
            // name.
            if (lessonSettings == null)
                lessonSettings = GetEmpty(lessonName);

            return lessonSettings;
        }
    }
