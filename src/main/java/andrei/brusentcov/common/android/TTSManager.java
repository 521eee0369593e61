/*
 * Wraps an Android TextToSpeech engine for one locale and enables speech only when that locale
 * reports as available. The constructor starts the engine with this object as listener, and onInit
 * then runs Init to check the locale and set both flags. Callers should check IsInitialised before
 * trusting IsEnabled, because SayIt silently drops text while disabled.
 */
package andrei.brusentcov.common.android;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TTSManager implements TextToSpeech.OnInitListener
{
	private TextToSpeech tts;
	private boolean isEnable = false;
	private boolean isInit = false;
	private final Locale Locale;

	public TTSManager(Context context, Locale ttsLanguageLocale)
	{
		this.Locale = ttsLanguageLocale;
		try
		{
			this.tts = new TextToSpeech(context, this);
		}
		catch (Throwable e)
		{
			this.isInit = true;
			this.isEnable = false;
		}
	}

	public void SayIt(String text)
	{
		if (isEnable)
		{
			this.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	public boolean IsEnabled()
	{
		return isEnable;
	}

	public boolean IsInitialised()
	{
		return isInit;
	}

	public void Init()
	{
		int result = this.tts.isLanguageAvailable(this.Locale);
		// Only an exact LANG_AVAILABLE result enables speech; any other result, such as a
		// country-specific match, leaves it disabled.
		this.isEnable = (result == TextToSpeech.LANG_AVAILABLE);
		if (isEnable)
			this.tts.setLanguage(Locale);
		this.isInit = true;
	}

	@Override
	public void onInit(int status)
	{
		try
		{
			Init();
		}
		catch (Throwable e)
		{
			this.isInit = true;
			this.isEnable = false;
		}
	}

	public void Dispose()
	{
		tts.stop();
		tts.shutdown();
	}

}
