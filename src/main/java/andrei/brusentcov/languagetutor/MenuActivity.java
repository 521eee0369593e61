/*
 * Runs the main menu screen. It loads Settings from preference storage, applies the
 * native-language locale, and shows the chosen native and foreign languages, the translation
 * direction and the reminder time. One ListView, listLanguages, is reused for three pickers:
 * native language, foreign language and direction. The isIn flags record which picker or overlay
 * is open, so the shared item-click handlers and onBackPressed know what to close. Settings are
 * changed in memory and written back in onPause, in Start, and when the native language changes,
 * which restarts this activity.
 */
package andrei.brusentcov.languagetutor;

import andrei.brusentcov.ExtendableActivity;
import andrei.brusentcov.MoreAppsDialog;
import andrei.brusentcov.MyBaseApp;
import andrei.brusentcov.PromotedApps;
import andrei.brusentcov.common.android.ActivityHelper;
import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.common.android.LanguagesHelper;
import andrei.brusentcov.common.android.localisation.LanguageCodes;
import andrei.brusentcov.languagetutor.localisation.Langs;
import andrei.brusentcov.languagetutor.logic.Global;
import andrei.brusentcov.languagetutor.logic.data.Settings;
import andrei.brusentcov.languagetutor.logic.data.TranslationDirection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;
import java.util.Random;

public class MenuActivity extends ExtendableActivity
{
	/**
	 * Overlay flags: each is set when its picker or the time picker opens, and cleared by a
	 * selection, the close button or the back key.
	 */
	boolean	isInNativeList;
	boolean	isInForeignList;
	boolean isInDirectionList;
	boolean isInTimePicker;
	/**
	 * Per activity instance, so the promoted-apps dialog appears at most once before the activity
	 * is recreated.
	 */
	boolean moreAppsWasShown;
	LanguagesArrayAdapter 	LanguagesAdapter;
	DirectionsArrayAdapter 	DirectionsAdapter;
	/**
	 * Created with the activity; it posts the delayed scroll in InitReminder and is handed to
	 * Global.ToggleLoading.
	 */
	Handler h				= new Handler();
	/**
	 * The outer activity, used from inside the anonymous listeners below.
	 */
	MenuActivity reference;
	AndroidStorageProvider	StorageProvider;
	Settings				GameSettings;
	/**
	 * Filled lazily on the first ShowMoreApps call and reused after that.
	 */
	MoreAppsDialog.AppAdData[] promotedApps;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Extensions are registered before super.onCreate runs.
		MyBaseApp.Get(this).AddExtensions(this);
		
		// Settings are loaded and the locale is set before setContentView, so the layout is
		// inflated with the native language already applied.
		StorageProvider = new AndroidStorageProvider(this, Global.preferencesName);
		
		GameSettings = Settings.Load(StorageProvider);
		LanguagesHelper.SetLanguage(GameSettings.NativeLanguage, this);
		
		super.onCreate(savedInstanceState);
		
		Global.DisallowLandscapeForPhones(this);

		reference = this;

		setContentView(R.layout.activity_menu);
		
		GameSettings.ToMenu = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		findViewById(R.id.rlLoading).setVisibility(View.INVISIBLE);
		
		// Settings are reloaded on every resume and replace the instance from onCreate, so values
		// saved to storage while this screen was hidden are shown.
		StorageProvider = new AndroidStorageProvider(this, Global.preferencesName);
		
		GameSettings = Settings.Load(StorageProvider);
		GameSettings.ToMenu = false;
		
		Global.ProcessExit(GameSettings, this,true);
		
		LanguagesHelper.SetLanguage(GameSettings.NativeLanguage, this);
		
		findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		// Packages whose name contains "pro" hide the buy row; all others get a buy click handler
		// instead.
		if (getPackageName().contains("pro"))
			findViewById(R.id.llBuyPro).setVisibility(View.GONE);
		else
			findViewById(R.id.flBuyPro).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Activity a = (Activity) v.getContext();

					// The loading overlay's state follows the boolean returned by Global.Buy.
					Global.ToggleLoading(h, a,Global.Buy(a));
				}
			});
		
		ActivityHelper.ToggleVisibility(findViewById(R.id.llRate), GameSettings.CanRate());
		
		findViewById(R.id.flRate).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Global.ToggleLoading(h,reference,true);
				Global.Rate(reference);
			}
		});
		
		// Listeners are reattached and the views refreshed after every reload, so they always act
		// on the current GameSettings object.
		InitReminder();
		InitDropDownListeners();
	    InitStartListeners();
		UpdateValues();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Pending edits, such as languages, direction and reminder time, are persisted first;
		// SetWakeUp then receives the same settings.
		GameSettings.Save(StorageProvider);
		GameSettings.SetWakeUp(this);
	}
	
	/**
	 * Builds the app list once, then shows a fresh dialog with it on each call.
	 */
	void ShowMoreApps()
	{
		if(promotedApps == null)
			promotedApps = PromotedApps.getPromotedApps(this);
		
		MoreAppsDialog moreAppsDialog = new MoreAppsDialog(this, promotedApps);
		moreAppsDialog.show();
	}
	
	@Override
	public void onBackPressed()
	{
		// While any overlay is open, back only closes overlays: both the list and the time picker
		// are hidden, the scroll view returns, and all four flags are cleared.
		if (isInDirectionList || isInForeignList || isInNativeList || isInTimePicker)
		{
			findViewById(R.id.listLanguages).setVisibility(View.INVISIBLE);
			findViewById(R.id.flTimePicker).setVisibility(View.INVISIBLE);
			findViewById(R.id.scroll).setVisibility(View.VISIBLE);
			
			isInDirectionList 	= false;
			isInForeignList 	= false;
			isInNativeList 		= false;
			isInTimePicker 		= false;
		}
		else
		{
			// nextInt(100) yields 0..99, so values 0..19 give a 20% chance. When the dialog shows,
			// it uses up this back press, and a later back press leaves the screen.
			if (new Random().nextInt(100) < 20 && !moreAppsWasShown && !getPackageName().contains("pro"))
			{
				ShowMoreApps();
				moreAppsWasShown = true;
			}
			else
			{
				Global.ToggleLoading(h,reference, true);

				super.onBackPressed();
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Global.ProcessMenu handles the item when it returns true; otherwise the framework's
		// default handling runs.
		boolean isOk = Global.ProcessMenu(item.getItemId(),this, h, GameSettings, StorageProvider);
	
		return isOk ? true : super.onOptionsItemSelected(item);
	}

	private void Start()
	{
		Global.ToggleLoading(h,reference, true);
		
		// Settings are saved before the lessons list starts, so the chosen languages and direction
		// are in storage for it.
		GameSettings.Save(StorageProvider);
		
		Global.StartLessonsListActivity(this);
	}

	private void InitStartListeners()
	{
		findViewById(R.id.flStart).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Start();
			}
		});
	}
	
	private void InitDropDownListeners()
    {
		// Each row fills the shared list with its own adapter before showing it, then sets its
		// flag so the item-click handler knows which setting to change.
		findViewById(R.id.llnativeLanguage).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InitLanguageslist(LanguageCodes.NativeLanguages);
				findViewById(R.id.listLanguages).setVisibility(View.VISIBLE);
				isInNativeList = true;
			}
		});
		
		findViewById(R.id.llForeignLanguage).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InitLanguageslist(LanguageCodes.ForeignLanguages);
				findViewById(R.id.listLanguages).setVisibility(View.VISIBLE);
				isInForeignList = true;
			}
		});

		findViewById(R.id.llDirectionsDD).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InitDirectionsList();
				findViewById(R.id.listLanguages).setVisibility(View.VISIBLE);
				isInDirectionList = true;
			}
		});
    }

    private void UpdateValues()
    {
	    TextView txtNativeLangDD = (TextView) findViewById(R.id.txtNativeLangDD);
	    txtNativeLangDD.setText (GameSettings.NativeLanguage);

	    TextView txtForeignLangDD = (TextView) findViewById(R.id.txtForeignLangDD);
	    txtForeignLangDD.setText(GameSettings.ForeignLanguage);
	    
	    ImageView imgNativeLangDD = (ImageView)findViewById(R.id.imgNativeLangDD);
	    imgNativeLangDD.setImageResource(Langs.GetFlag(GameSettings.NativeLanguage));

	    ImageView imgForeignLangDD = (ImageView)findViewById(R.id.imgForeignLangDD);
	    imgForeignLangDD.setImageResource(Langs.GetFlag(GameSettings.ForeignLanguage));
	    
	    TextView txtDir1 = (TextView) findViewById(R.id.txtDir1);
	    TextView txtDir2 = (TextView) findViewById(R.id.txtDir2);
	    
	    // Native2Foreign shows native first; any other direction, including Foreign2Native, shows
	    // foreign first.
	    if(GameSettings.Direction == TranslationDirection.Native2Foreign)
	    {
	    	txtDir1.setText(GameSettings.NativeLanguage);
	    	txtDir2.setText(GameSettings.ForeignLanguage);
	    }
	    else
	    {
	    	txtDir1.setText(GameSettings.ForeignLanguage);
	    	txtDir2.setText(GameSettings.NativeLanguage);
	    }
    }

	private void InitReminder()
	{
		CheckBox cbRemind	= (CheckBox)findViewById(R.id.cbRemind);
		
		// The reminder details row is visible only while the reminder is active.
		findViewById(R.id.llRemind).setVisibility(GameSettings.IsReminderActive ? View.VISIBLE : View.GONE);
		
		cbRemind.setChecked(GameSettings.IsReminderActive);
		
		cbRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				GameSettings.IsReminderActive = isChecked;
				
				findViewById(R.id.llRemind).setVisibility(GameSettings.IsReminderActive ? View.VISIBLE : View.GONE);
				
				// The scroll is posted 100 ms later so the layout can apply the new visibility
				// before LinearLayout02's bottom is read.
				h.postDelayed(new Runnable()
				{
					@Override
					public void run() 
					{
						ScrollView sv = (ScrollView)findViewById(R.id.scroll);
						
						sv.scrollTo(0, findViewById(R.id.LinearLayout02).getBottom());
					}
				}, 100);
			}
		});
		
		TimePicker tp = (TimePicker)findViewById(R.id.timePicker);
		tp.setIs24HourView(true);
		tp.setCurrentHour(GameSettings.Hour);
		tp.setCurrentMinute(GameSettings.Minute);
		
		TextView txtRemindTime = (TextView)findViewById(R.id.txtRemindTime);
		// Only the minute is zero-padded: hour 7 and minute 5 display as "7:05", and hour 9 and
		// minute 30 as "9:30".
		txtRemindTime.setText(GameSettings.Hour + ":" + (GameSettings.Minute < 10 ? "0" : "") + GameSettings.Minute);
		
		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			 @Override
			 public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
			 {
				// Any Throwable raised while storing the time or updating the label is ignored,
				// and the picker keeps working.
				try
				 {		
					 GameSettings.Hour 			= hourOfDay;
					 GameSettings.Minute 		= minute;
					 
					TextView txtRemindTime = (TextView)findViewById(R.id.txtRemindTime);
					txtRemindTime.setText(GameSettings.Hour + ":" + (GameSettings.Minute < 10 ? "0" : "") + GameSettings.Minute);
				 }
				 catch(Throwable e)
				 { }
			 }
		});
		
		// Closing the picker returns to the scroll view; the chosen time is already in
		// GameSettings.
		findViewById(R.id.btnCloseTimePicker).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				isInTimePicker = false;
				reference.findViewById(R.id.flTimePicker).setVisibility(View.INVISIBLE);
				findViewById(R.id.scroll).setVisibility(View.VISIBLE);
			}
		});
		
		// Opening the picker hides the scroll view and sets the flag that lets back close it.
		findViewById(R.id.btnChangeTime).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				isInTimePicker = true;
				reference.findViewById(R.id.flTimePicker).setVisibility(View.VISIBLE);
				findViewById(R.id.scroll).setVisibility(View.INVISIBLE);
			}
		});
	}

	private void InitLanguageslist(String[] languages)
    {
		LanguagesAdapter = new LanguagesArrayAdapter(this, R.layout.country_item_layout, R.id.txtCountry, languages);

		ListView listLangs = (ListView)findViewById(R.id.listLanguages);
	
		listLangs.setAdapter(LanguagesAdapter);
		
		listLangs.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				// The adapter keeps the same array it displays, so position maps directly to a
				// language code.
				String lang = LanguagesAdapter.langs[position];
				
				if(isInForeignList)
					GameSettings.ForeignLanguage = lang;

				// A native-language change applies the new locale, saves, and restarts
				// MenuActivity, which reinflates the screen in the new language. That is why the
				// list is not hidden on this path.
				if(isInNativeList)
				{
					 GameSettings.NativeLanguage = lang;
					 
					 LanguagesHelper.SetLanguage(lang, view.getContext());
					 GameSettings.Save(reference.StorageProvider);
					 ActivityHelper.StartActivity(MenuActivity.class, reference, true,false);
				}
				else
				{
					findViewById(R.id.listLanguages).setVisibility(View.INVISIBLE);
					UpdateValues();
					isInNativeList 	= false;
					isInForeignList = false;
				}
			}
		});
    }
	
	private void InitDirectionsList()
    {
		// Foreign is passed before native, which fixes the item order that DetermineDirections
		// depends on.
		DirectionsAdapter = new DirectionsArrayAdapter(this, R.layout.directions_item_layout, R.id.txtDirection, GameSettings.ForeignLanguage, GameSettings.NativeLanguage);

		ListView listLangs = (ListView)findViewById(R.id.listLanguages);
	
		listLangs.setAdapter(DirectionsAdapter);

		listLangs.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				// Position 0 maps to Foreign2Native and position 1 to Native2Foreign.
				GameSettings.Direction = DirectionsArrayAdapter.DetermineDirections(position);
					
				findViewById(R.id.listLanguages).setVisibility(View.INVISIBLE);
				UpdateValues();
				isInDirectionList = false;
			}
		});
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Audio keys are consumed when ProcessAudioKeys reports them handled; all other keys go to
		// the default handling.
		return ActivityHelper.ProcessAudioKeys(keyCode, event, this) ? true : super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows language codes as localized names, each with its flag. langs is exposed so click
	 * handlers can turn a position into a code.
	 */
	static class LanguagesArrayAdapter extends ArrayAdapter<String>
    {
	    public final String[] langs;
	    
		public LanguagesArrayAdapter(Context context, int resource, int textViewResourceId, String[] objects)
	    {
		    super(context, resource, textViewResourceId, objects);
		    
		    langs = objects;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	// super.getView inflates or recycles the row and writes the raw code; the text is then
	    	// replaced with the name from LanguageCodes.GetName.
	    	View result 	= super.getView(position, convertView, parent);
	    	String code  	= langs[position];
	    	ImageView img   = (ImageView)result.findViewById(R.id.imgCountry);
	    	TextView txt	= (TextView) result.findViewById(R.id.txtCountry);
	    	txt.setText(LanguageCodes.GetName(code));
	    	img.setImageResource(Langs.GetFlag(code));
	    	
	    	return result;
	    }
    }
	
	/**
	 * Offers exactly two rows, one for each translation direction between the current language
	 * pair.
	 */
	static class DirectionsArrayAdapter extends ArrayAdapter<String>
    {
	    public final String NativeLang;
	    public final String ForeignLang;
	    
		public DirectionsArrayAdapter(Context context, int resource, int textViewResourceId, String foreignLang, String nativeLang)
	    {
		    super(context, resource, textViewResourceId,  GetDirections(foreignLang, nativeLang));
		    
		    ForeignLang = foreignLang;
		    NativeLang = nativeLang;
	    }

		public static String[] GetDirections(String foreignLang, String nativeLang)
	    {
		    // For foreign "de" and native "en", this returns ["de-en", "en-de"]: index 0 is
		    // foreign-to-native and index 1 is native-to-foreign.
		    return new String[] {foreignLang + "-" + nativeLang, nativeLang + "-" + foreignLang};
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	View result 	= super.getView(position, convertView, parent);

	    	TextView direction  = (TextView)result.findViewById(R.id.txtDirection);
	    	
	    	// The English locale keeps the uppercasing free of the device locale's case rules, so
	    	// "de-en" becomes "DE-EN".
	    	direction.setText(GetDirections(ForeignLang, NativeLang)[position].toUpperCase(new Locale("en")));
	    	
	    	ImageView imgLeft   = (ImageView)result.findViewById(R.id.imgLeft);
	    	ImageView imgRight   = (ImageView)result.findViewById(R.id.imgRight);

	    	// Flags follow the text order: the foreign flag is on the left for Foreign2Native, and
	    	// the native flag is on the left otherwise.
	    	if(DetermineDirections(position) == TranslationDirection.Foreign2Native)
	    	{
		    	imgLeft.setImageResource(Langs.GetFlag(ForeignLang));
		    	imgRight.setImageResource(Langs.GetFlag(NativeLang));
	    	}
	    	else
	    	{
	    		imgRight.setImageResource(Langs.GetFlag(ForeignLang));
		    	imgLeft.setImageResource(Langs.GetFlag(NativeLang));
	    	}
	    	
	    	return result;
	    }
	    
	    /**
	     * Any position other than 0 falls through the default label into case 1 and yields
	     * Native2Foreign.
	     */
	    public static TranslationDirection DetermineDirections(int position)
	    {
		    switch(position)
		    {
		    	case 0: return TranslationDirection.Foreign2Native;
		    	default: 
				case 1: return TranslationDirection.Native2Foreign;
			}
	    }
    }
}
