/*
 * Loads a word list from an asset file, orders its words by ascending stored accuracy, and serves
 * them one at a time while persisting progress. The constructor loads per-lesson settings, parses
 * the asset into LessonData, builds the queue and then fast-forwards to the saved position, so
 * these steps must stay in that order. GetWord consumes the queue and advances the counter. Save
 * writes that counter back as Position and pushes the average score to LessonHelper.
 */
package andrei.brusentcov.languagetutor.logic;

import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.languagetutor.logic.data.LessonHelper;
import andrei.brusentcov.languagetutor.logic.data.LessonSettings;
import andrei.brusentcov.languagetutor.logic.data.LessonType;
import andrei.brusentcov.languagetutor.logic.data.TranslationDirection;
import andrei.brusentcov.languagetutor.logic.data.WordInfo;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;

public class Lesson {
    /**
     * Keys are the prompt side for the chosen direction and values the accepted answers; a
     * duplicate key keeps the last row parsed.
     */
    public final HashMap<String,String[]> LessonData = new HashMap<String, String[]>();
    public final String Name;
    public final String File;
    public final Activity activity;
    public final AndroidStorageProvider StorageProvider;
    public final TranslationDirection Direction;
    public final LessonType CurrentLessonType;
    final String[] wordsArray;
    int totalWords;
    int currentIndex;
	PriorityQueue<WordInfo> words;
	final LessonSettings lessonSettings;
	
	public Lesson(String file,
				  String name,
				  Activity activity,
				  AndroidStorageProvider storageProvider,
				  TranslationDirection direction,
				  LessonType currentLessonType)
	{
        File = file;
        Name = name;
        CurrentLessonType = currentLessonType;
        this.activity = activity;
        Direction = direction;
        StorageProvider = storageProvider;
        // Settings are stored under file, lesson type and direction combined, so each combination
        // keeps its own progress.
        lessonSettings = LessonSettings.Load(StorageProvider,File + CurrentLessonType.toString() + Direction.toString());
        LoadDataSafe();

        InitWords();
		Restore();

        // Built after Restore from the full key set, so it lists every word regardless of progress
        // or queue state.
        wordsArray = LessonData.keySet().toArray(new String[0]);
	}

    // Up to three attempts; only the last one throws instead of failing silently
    private void LoadDataSafe()
    {
        // throwException is true for attempt 2 alone, so an IOException surfaces as
        // IllegalStateException from the constructor once all three attempts have failed.
        for(int i = 0; i < 3; i++)
            if(LoadData(i == 2))
                break;
    }
	
	private boolean LoadData(boolean throwException) throws IllegalStateException
	{
        boolean result;
		try {
			InputStream in = activity.getAssets().open(File);
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(isr);
			// Only the first line is read, so the whole lesson must sit on a single line.
			String data = br.readLine();
			br.close();
			isr.close();
			in.close();
			
			// Rows are separated by '*', foreign and native parts by '+', native variants by ';'
			String[] rows = data
							.split("\\*");

			for(String s : rows)
			{ 
				try	{	
						// A malformed row, e.g. one with no '+', throws here and is skipped by the
						// empty catch without affecting the other rows.
						String []items = s.split("\\+");
						// Strips the byte order mark, which would otherwise become part of the
						// key.
						String foreign = items[0].trim().replace("\uFEFF", "");
						String[] native_w = items[1].split(";");
						native_w[0] = native_w[0].trim().replace("\uFEFF", "");
						if (Direction == TranslationDirection.Foreign2Native){
							LessonData.put(foreign,native_w);
						}else{
							// In the other direction only the first native variant becomes the
							// key, mapped to the single foreign word.
							LessonData.put(native_w[0],new String[]{foreign});
						}
				} catch (Throwable e){ }
			}
            result = true;
		} catch (IOException e) {
            if(throwException)
                throw new IllegalStateException("Can not Load data");
			result = false;
		}
        return result;
	}

	public  String[] GetWords()
	{
		return wordsArray;
	}
		
	/**
	 * Position is saved as 0 before the queue is rebuilt, so the reset is persisted immediately.
	 */
	public void Restart()
	{
	    currentIndex = 0;
		Save();
		InitWords();
	}
	
	private void InitWords()
	{
		totalWords = 0;
		// Polls the lowest accuracy first, so the weakest words come up earliest; the initial
		// capacity is the word count.
		words = new PriorityQueue<WordInfo>(
            LessonData.size(),
            new Comparator<WordInfo>() {
                @Override
                public int compare(WordInfo lhs, WordInfo rhs) {
                    return lhs.GetAccuracy() - rhs.GetAccuracy();
                }
            });

		for(String word : LessonData.keySet())
		{
			WordInfo wi = lessonSettings.AddOrFind(word);
			words.add(wi);
			// The queue holds every word, learnt or not, but totalWords counts only unlearnt ones,
			// so it can be smaller than the number of polls left.
			if(!wi.IsLearnt())
				totalWords++; 
		}
	}
		
	private void Restore()
	{
		// Polls Position-1 words so the word that was current at save time is served again. For
		// example, Position 5 skips four words, and the next GetWord returns the fifth with
		// progress 5. If this empties the queue, the queue is rebuilt from the start.
		for(int i = 0; i < lessonSettings.Position-1; i++) 
			GetWord();
		if(IsFinished())
			InitWords();
	}
	
	public boolean HasWords()
	{
		return !words.isEmpty();
	}
	
	public boolean IsFinished()
	{
		return !HasWords();
	}
	
	public int GetTotalWords()
	{
		return totalWords;
	}
	
	public int GetCurrentProgress()
	{
		return currentIndex;
	}

	public WordInfo GetWord()
	{
		// The counter increments even when the queue is empty and poll returns null.
		currentIndex++;
		return words.poll();
	}
	
	public boolean IsLearnt()
	{
        // True only when the average is exactly 100.
        return lessonSettings.GetAverage() == 100;
	}

	public void Save() {
        // A finished lesson stores 0 so the next load starts over instead of restoring to the end.
        if(IsFinished())
			lessonSettings.Position = 0;
		else 
			lessonSettings.Position = GetCurrentProgress();

		lessonSettings.Save(StorageProvider);

		LessonHelper.SetProgress(File,CurrentLessonType, StorageProvider, Direction,lessonSettings.GetAverage());
	}
}
