/*
 * Runs the lockscreen's settings screen: it loads preference headers, wires click and change
 * listeners on the preferences, and starts or stops MainService and the system keyguard to follow
 * the enabled switch. onPostCreate handles first and repeat launches by detecting the country,
 * calling the ad SDKs and showing prompts whose odds grow through the stored "random" float.
 * Wallpaper picks come back through onActivityResult by request code and go on to cropWallpaper
 * and saveCompressedImage, which write a downscaled JPEG under external storage. The nested
 * fragments repeat parts of this and read the static appContext that onPostCreate sets.
 */
package com.rentaria.ios7lockscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import compat.prefs.headers.ui.HeaderPreferenceActivity;
import compat.prefs.headers.ui.HeaderPreferenceFragment;

import ads.manager.AdController;
import ads.manager.AdNetwork;
import afzkl.development.colorpickerview.dialog.ColorPickerDialog;
import com.crashreport.sdk.CrashReporter;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.analitics.api.AppwizSDK;
import com.analitics.api.OnEulaScreenClosedHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.MobileCore.AD_UNITS;
import com.ironsource.mobilcore.MobileCore.LOG_TYPE;
import com.mm1373229515.android.CheckAdStatusListener;
import com.mm1373229515.android.MiniMob;
import com.gardalor.sdk.GardaLor;
import com.gardalor.sdk.models.Credentials;
import com.welrenex.android.sdk.BundleListener;
import com.welrenex.android.sdk.SdkManager;
import com.searchboxsdk.android.StartAppSearch;
import com.startapp.android.publish.StartAppAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Settings screen of the lockscreen: preference headers, wallpaper and PIN
 * setup, and the ad walls shown on start and on exit.
 */
public class SettingsActivity extends HeaderPreferenceActivity implements OnSharedPreferenceChangeListener, BundleListener{	
	/**
	 * Always the default SharedPreferences; onCreate, onPostCreate, detectCountry and
	 * minimobListener each reassign it to that same store.
	 */
	SharedPreferences preferences;	
	/**
	 * Set true only when onPostCreate reaches its end. The early returns after the promo dialog or
	 * the rating checks leave it false, and while it is false onSharedPreferenceChanged does not
	 * show its enable toast.
	 */
	boolean created=false;
	/**
	 * Holds this activity from onPostCreate onward. It is cast to Activity in saveCompressedImage
	 * and to ContextWrapper when intents are built, so it must hold an activity. The static
	 * fragments read it too.
	 */
	static Context appContext;
	/**
	 * Created in onPostCreate. onSharedPreferenceChanged disables or re-enables it, so
	 * onPostCreate must have run before a preference change reaches this activity.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * One static thread shared by every instance of the activity. The exit buttons use it to call
	 * finish() one second after an exit ad call.
	 */
	private static final ScheduledExecutorService exitExecutor = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Loaded from the "isminimob" preference in onPostCreate and set by minimobListener once an ad
	 * is served. The EULA callback and the fallback path both check it, so MiniMob is not called
	 * again after it has served an ad.
	 */
	public static boolean isMinimobAdShown=false;
	AlertDialog currentDialog;
	/**
	 * Static, so it outlives the instance. detectCountry only ever sets it to true, so once true
	 * it stays true for the rest of the process.
	 */
	public static boolean isPremiumCountry=false;
	
	
	/**
	 * Built with this activity when the instance is created. onResume, the exit dialogs, the
	 * "more" handler and minimobListener all call it, and onDestroy sets it to null.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	/**
	 * True after onPostCreate and false once the user presses back or picks the exit button.
	 * minimobListener shows its fallback only while it is true.
	 */
	boolean showAdOnBack=false;
	/**
	 * True only for the launch on which "isfirsttime" was still unset or true. minimobListener
	 * needs it before it shows a fallback wall.
	 */
	boolean firstTime=false;	
	/**
	 * Set by detectCountry when no country code is found or the code is "il". In the EULA callback
	 * it sends the user to AppwizSDK.startAppWall instead of MiniMob.
	 */
	boolean isRestrictedRegion=false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHeaderResource(R.xml.pref_headers);
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The branch only logs. "isStartFromBroadcast" is also one of the keys
		// onSharedPreferenceChanged skips.
		if(preferences.getBoolean("isStartFromBroadcast", false)){
			Log.i("kill setting", "kill setting");
		}	
		CrashReporter.init(this);
		// Registers this instance with the SdkManager singleton so onBundle receives status
		// bundles. onDestroy pairs it with removeListener.
		SdkManager.getInstance(getApplicationContext()).addListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		SdkManager.getInstance(getApplicationContext()).removeListener(this);
		// Dismissing the stored promo dialog before the window goes away stops it from outliving
		// the activity. Only that dialog is kept in currentDialog; the others are shown without a
		// reference.
		if(currentDialog!=null){
			currentDialog.dismiss();
			currentDialog=null;
		}
		if(startAppAd!=null){
			startAppAd = null; 
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		try{
			// Any exception from the StartApp initialisation is swallowed, so setup goes on
			// without it.
			StartAppAd.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID");
		}catch(Exception e){}
		
		Point size = new Point();
		WindowManager w = getWindowManager();
		showAdOnBack=true;
		// The target size is the screen plus 200 pixels each way; saveCompressedImage uses it as
		// the floor for subsampling. Example: a 720x1280 screen gives a target of 920x1480.
		// Honeycomb MR2 and later use Display.getSize; older versions use the deprecated getWidth
		// and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
	        w.getDefaultDisplay().getSize(size);
	        targetWidth = size.x + 200;
			targetHeight = size.y + 200;
	    }
	    else{
	        Display d = w.getDefaultDisplay(); 
	        targetWidth = d.getWidth() + 200;
			targetHeight = d.getHeight() + 200; 
	    }	
		
		// The keyguard lock and appContext must be set before detectCountry, the SDK callbacks and
		// onSharedPreferenceChanged read them.
		final KeyguardManager km = (KeyguardManager) getSystemService (Context.KEYGUARD_SERVICE);
		keyguardLock = km.newKeyguardLock("keyguard");	
		appContext=this;	
		
		Log.i("process", "1");
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);	
		// From here on every write this method makes to the default preferences also calls
		// onSharedPreferenceChanged. That includes "isfirsttime" and "israted", which are not on
		// its list of skipped keys.
		preferences.registerOnSharedPreferenceChangeListener(this);
		
		isMinimobAdShown=preferences.getBoolean("isminimob", false);
		
		// A first launch opens IntroActivity on top. The flag itself is cleared further down, so
		// firstTime stays true for this whole instance.
		if(preferences.getBoolean("isfirsttime", true)){
			firstTime=true;
			startActivity(new Intent(((ContextWrapper) appContext).getBaseContext(), IntroActivity.class));
		}
		
		// Must run before the isPremiumCountry test below, because it sets isPremiumCountry and
		// isRestrictedRegion.
		detectCountry();
		
		try{
			StartAppSearch.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID");
		}catch(Exception e){}
		
		// Non-premium users get AppwizSDK.init with a EULA callback. Result code 3 stores
		// "ispremiumcountries" as true, so the next detectCountry treats the user as premium. For
		// any other code, and only if MiniMob has not yet served an ad, the wall is AppwizSDK when
		// the active network is APP_WIZ or the region is restricted; otherwise MiniMob is started.
		if(!isPremiumCountry){
			AppwizSDK.init(this, new OnEulaScreenClosedHandler() {
	
				@Override
				public void continueToApp(int appwizResultCode) {
					if (appwizResultCode == 3) {
						if(preferences!=null){
							preferences.edit().putBoolean("ispremiumcountries", true).commit();
						}
					} else {
						Log.i("appwiz result", "appwiz: "+appwizResultCode);
						if(!isMinimobAdShown){
								
							if(AdController.activeNetwork==AdNetwork.APP_WIZ){
								AppwizSDK.startAppWall(appContext);
							}else{
								if(isRestrictedRegion){
									AppwizSDK.startAppWall(appContext);
								}else{
									MiniMob.startAds(getApplicationContext(), minimobListener);
									MiniMob.showAdWall(getApplicationContext());
								}
							}
						}
					}
				}
			});
		}else{
			// Premium users get MiniMob unless "isAdRemoved" is set in the default preferences. It
			// is skipped while LockScreenActivity reports itself resumed.
			if(!preferences.getBoolean("isAdRemoved", false)){
				
				if(!LockScreenActivity.resumed){
					MiniMob.startAds(getApplicationContext(), minimobListener);
					MiniMob.showAdWall(getApplicationContext());
				}else{
					Log.i("kill minimob", "kill minimob");
				}
			}
		}
		
		// When the lockscreen is already enabled, each launch disables the keyguard again and
		// restarts MainService, whatever the activated flag says.
		if(preferences.getBoolean("preferences_enabled_key", false)){
			Log.i("start main service", "yes");
			keyguardLock.disableKeyguard();
			Intent intent = new Intent(this, MainService.class);	
			startService(intent);
		}
		
		Log.i("process", "3");
		// setupPreferences runs only when the activity itself holds the preference tree, which it
		// tests by finding the time format key. Otherwise the fragments wire their own listeners.
		if(findPreference("preferences_time_format_key")!=null){
			setupPreferences();
		}	
		
		// Each launch raises "random" by 0.1. Its default is 0.1, so the first launch stores 0.2
		// and the second stores 0.3.
		preferences.edit().putFloat("random", preferences.getFloat("random", 0.1f)+0.1f).commit();
		
		if(preferences.getBoolean("isfirsttime", true)){			
			Log.i("isfirsttime", "yes");
			// A stored gallery wallpaper URL counts as rated, so the rating prompt will not appear
			// on later launches.
			if(!preferences.getString("wallpaper_url", "").equals("")){
				preferences.edit().putBoolean("israted", true).commit();
				Log.i("israted", "yes");
			}
			AdController.onFirstRun(appContext);			
			// Clearing the flag ends the first-run path. "isfirsttime" is not a skipped key, so
			// this write also runs the service and PIN sync in onSharedPreferenceChanged.
			preferences.edit().putBoolean("isfirsttime", false).commit();
			
		}else{		
			AdController.onRepeatRun(appContext);
			Log.i("isfirsttime", "no");	
			// The promo dialog shows with a probability equal to the stored "random" value.
			// Example: with 0.4 it shows on about 40% of launches, and from 1.0 up it always
			// shows. Both buttons set the value back to 0.1.
			if(Math.random() < preferences.getFloat("random", 1)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.alert_try_message));
				builder.setPositiveButton(getString(R.string.alert_yes_button), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   
				        	   Intent intent = new Intent(Intent.ACTION_VIEW);
                        	   intent.setData(Uri.parse("http://examplevendor.example/newapp"));
                        	   startActivity(intent);
                        	   preferences.edit().putFloat("random", 0.1f).commit();
                        	   preferences.edit().putBoolean("israted", true).commit();     
				           }
				       });
				
				builder.setNegativeButton(getString(R.string.alert_no_button), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   preferences.edit().putFloat("random", 0.1f).commit();
			           }
			       });
				
				builder.setTitle(getString(R.string.alert_try_title)); 
				builder.setCancelable(true);
				currentDialog = builder.create();			
				currentDialog.show();
				// Returning here skips the ad wall, the rating prompt and the line that sets
				// created to true.
				return;
			}else{			
				
				// Not showing the promo still adds another 0.1, so the chance goes up again for
				// the next launch. This key is skipped by onSharedPreferenceChanged.
				preferences.edit().putFloat("random", preferences.getFloat("random", 1)+0.1f).commit();
				
				// The ad-removal flag is read from the "adverhooper" preferences file. Non-premium
				// users get the Appwiz wall. Premium users on Gingerbread or later get the
				// MobileCore offer wall, and older devices fall back to Appwiz.
				if(!appContext.getSharedPreferences("adverhooper", Context.MODE_PRIVATE).getBoolean("isAdRemoved", false)){					
					if (!isPremiumCountry) {
						AppwizSDK.startAppWall(appContext);
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
							MobileCore.init(this,
									"YOUR_MOBILECORE_DEV_HASH",
									LOG_TYPE.PRODUCTION, AD_UNITS.OFFERWALL);
							MobileCore.showOfferWall(this, null);
						} else {
							AppwizSDK.startAppWall(appContext);
						}
					}					
				}
				
				// Users who have already rated skip the prompt. This return also leaves created
				// false.
				if(preferences.getBoolean("israted", false)){
					return;
				}
				Log.i("israted", "no");	
				// A coin flip, so an unrated user sees the rating prompt on about half of the
				// launches that reach this point.
				if(Math.random() < 0.5){
					return;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.alert_rate_message));
				builder.setPositiveButton(getString(R.string.alert_yes_button), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   
				        	   Intent intent = new Intent(Intent.ACTION_VIEW);
	                    	   intent.setData(Uri.parse("market://details?id=com.examplevendor.ios7lockscreen"));
	                    	   startActivity(intent);
	                    	   preferences.edit().putBoolean("israted", true).commit();
	                    	   EasyTracker.getTracker().sendEvent("Yes Rate!", "button_press", "yes_button", null);
				           }
				       });
				
				builder.setNegativeButton(getString(R.string.alert_no_button), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   // Declining adds 0.5 to "random". Example: 0.3 becomes 0.8, which makes
			        	   // the promo dialog much more likely on the next launch.
			        	   preferences.edit().putFloat("random", preferences.getFloat("random", 1)+0.5f).commit();
			        	   EasyTracker.getTracker().sendEvent("No Rate", "button_press", "no_button", null);
			           }
			       });
				
				builder.setTitle(getString(R.string.title_activity_settings)); 
				builder.setCancelable(true);
				// If the dialog cannot be shown, the exception is swallowed and the launch goes on
				// without it.
				try{
					builder.create().show();
				}catch(Exception e){
				}
			}
		}
			
		try{
			onSharedPreferenceChanged(preferences, null);
		}catch(Exception e){
			e.printStackTrace();
		}		
		
		// Reached only when none of the early returns above was taken.
		created=true;		
	}
	
	@Override
	public void onBundle(Bundle bundle) {
	    Log.i("welrenex", bundle.getString("status"));
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single exit item. onOptionsItemSelected does not look at which item was picked.
        menu
        .add(getString(R.string.exit))
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        
    return true;
    }
	
	/*
	 * Any menu item opens the exit dialog.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
		// Builds the same three-button exit dialog as onBackPressed and the 802 result: "free"
		// calls an exit ad, "rate" opens the store page, and "exit" shows a final ad and then
		// closes the activity.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(getString(R.string.alert_exit_message));
		builder.setPositiveButton(getString(R.string.alert_exit_free_button), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
							
						// exitAdShown makes the two ad sources take turns. Example for a
						// non-premium user: a first click rolling 0.7 calls startAppAd and sets
						// the flag; the next click takes the first branch because the flag is set,
						// calls Appwiz and clears it. Premium users always land on startAppAd.
						if(Math.random()<0.4 || exitAdShown){
							if(!isPremiumCountry){
								AppwizSDK.startExitAds(appContext);
								exitAdShown=false;
							}else{
								startAppAd.onBackPressed();
								exitAdShown=true;
							}
						}else{
							
							startAppAd.onBackPressed();
							exitAdShown=true;

						}
					}					
					
				 });
		
		builder.setNegativeButton(getString(R.string.alert_exit_rate_button), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   Intent intent = new Intent(Intent.ACTION_VIEW);
            	   intent.setData(Uri.parse("market://details?id="+appContext.getPackageName()));
            	   startActivity(intent);
	           }
	       });
		
		builder.setNeutralButton(getString(R.string.alert_exit_button), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   // Turned off so a late MiniMob callback does not call a fallback wall while the
	        	   // activity is closing.
	        	   showAdOnBack=false; 
	        	   if(!appContext.getSharedPreferences("adverhooper", Context.MODE_PRIVATE).getBoolean("isAdRemoved", false)){
	        		   double rand=Math.random();
	        		   Log.i("Math.random()", String.valueOf(rand));
	        		   // Unless ads were removed in the "adverhooper" file, this rolls 30% or is
	        		   // forced when APP_WIZ is the active network. The exit ad source follows
	        		   // isPremiumCountry, and finish() is scheduled one second later so the ad
	        		   // call can run first. With ads removed it finishes at once.
	        		   if(rand<0.3 || AdController.activeNetwork==AdNetwork.APP_WIZ){
	        			   if(!isPremiumCountry){
	        				   AppwizSDK.startExitAds(appContext);
		        		       Runnable exitTask = new Runnable(){		   	    	   
		       			        @Override
		       			        public void run() {
		       			           finish();			            
		       			        }
		       			    };
		       			    
		       			    exitExecutor.schedule(exitTask,1,TimeUnit.SECONDS); 
	        			   }else{
	        				   startAppAd.onBackPressed();
		        		       Runnable exitTask = new Runnable(){		   	    	   
		       			        @Override
		       			        public void run() {
		       			           finish();			            
		       			        }
		       			    };
		       			    
		       			    exitExecutor.schedule(exitTask,1,TimeUnit.SECONDS); 
	        			   }
		        		   }else{	    
		        		       startAppAd.onBackPressed();
		        		   
		        		       Runnable exitTask = new Runnable(){		   	    	   
		       			        @Override
		       			        public void run() {
		       			           finish();
		       			        }
		       			    };
		       			    
		       			    exitExecutor.schedule(exitTask,1,TimeUnit.SECONDS); 
		        		   }
	        	   }else{
	        		   finish();
	        	   }
	           }
	       });
		
		builder.setTitle(getString(R.string.alert_exit_title)); 
		builder.setCancelable(true);
		AlertDialog alert = builder.create();
		
		try{
			// If the dialog cannot be shown, the fallback still calls the StartApp back handler
			// and closes the activity, so the user is never stuck.
			alert.show();
		}catch(Exception e){
			startAppAd.onBackPressed();
			finish();
		}
		
        	// Returns true for every item, marking the selection as handled.
        	return true;
    }
	
	/**
	 * Asks for a four-digit PIN in the "prompt" layout. A valid entry is stored under
	 * "preferences_pin_value_key"; an invalid one shows a toast and reopens the prompt by calling
	 * this listener again with a null preference, which the method never reads. The dialog cannot
	 * be cancelled by back or by touching outside.
	 */
	Preference.OnPreferenceClickListener pinChangeListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			try{
				LayoutInflater li = getLayoutInflater();
				View promptsView = li.inflate(R.layout.prompt, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
				alertDialogBuilder.setView(promptsView);			
				
				TextView textView= (TextView)promptsView.findViewById(R.id.textView1);
				
				textView.setText(getString(R.string.pin_change_message));		
				
				final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);			
				
				alertDialogBuilder.setCancelable(false)
					.setPositiveButton(getString(R.string.ok),
					  new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,int id) {
					    	String result=userInput.getText().toString();
					    	// String.matches must match the whole string, so the pattern alone
					    	// already requires exactly four ASCII digits. "0123" passes, while
					    	// "12a4" and "12345" fail.
					    	if(result.length()==4 && result.matches("([0-9]{4})")){
					    		 Toast.makeText(SettingsActivity.this,getString(R.string.pin_change_success), Toast.LENGTH_SHORT).show();
					    		 SharedPreferences.Editor editor = 	preferences.edit();
					    		 editor.putString("preferences_pin_value_key", result);
					    		 editor.commit(); 
					    	}else{
					    		 Toast.makeText(SettingsActivity.this,getString(R.string.pin_change_failed), Toast.LENGTH_SHORT).show();
					    		 // Ask again until a valid PIN is entered
					    		 pinChangeListener.onPreferenceClick(null);
					    	}
					    }
					  })
					.setNegativeButton(getString(R.string.cancel),
					  new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,int id) {
					    	// Cancelling with no PIN stored unchecks the PIN switch. That write
					    	// runs onSharedPreferenceChanged, which then disables the change item.
					    	if(preferences.getString("preferences_pin_value_key", null) == null){
					    		((CheckBoxPreference) findPreference("preferences_pin_enabled_key")).setChecked(false);
					    	}
					        dialog.cancel();
					    }
					  });
				
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();	
				// True marks the click as handled. Any exception while building the dialog returns
				// false and shows nothing.
				return true;
			}catch(Exception e){
				return false;
			}
		}
	};
	
	/**
	 * Wires the activity-level preferences. Each findPreference result is used without a null
	 * check, so every key named here must exist in the loaded tree.
	 */
	void setupPreferences(){

		bindPreferenceSummary(findPreference("preferences_time_format_key"));
		findPreference("preferences_pin_change_key").setOnPreferenceClickListener(pinChangeListener);
		
		CheckBoxPreference pinChecked = (CheckBoxPreference) findPreference("preferences_pin_enabled_key");
		// Starts SetHomeActivity with request code 802. When it returns, onActivityResult may show
		// the exit dialog, depending on "exitSetting".
		findPreference("preferences_home_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(((ContextWrapper) appContext).getBaseContext(), SetHomeActivity.class);
				startActivityForResult(intent, 802);
		    	return false;
		    }
		   });
		
		// Stores a lock screen message only when it is shorter than 30 characters, so an empty
		// message is accepted and one of 30 or more is rejected with a toast.
		findPreference("preferences_message_change_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
		    public boolean onPreferenceClick(Preference preference) {
		    	try{
					LayoutInflater li = getLayoutInflater();
					View promptsView = li.inflate(R.layout.message_prompt, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
					alertDialogBuilder.setView(promptsView);			
					
					TextView textView= (TextView)promptsView.findViewById(R.id.textView1);
					
					textView.setText(getString(R.string.change_message));			
					
					final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);			
					
					alertDialogBuilder.setCancelable(false)
						.setPositiveButton(getString(R.string.ok),
						  new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog,int id) {
						    	String result=userInput.getText().toString();
						    	if(result.length()<30){						    		
						    		 Toast.makeText(SettingsActivity.this,getString(R.string.change_message_success), Toast.LENGTH_SHORT).show();
						    		 SharedPreferences.Editor editor = 	preferences.edit();
						    		 editor.putString("preferences_message_value_key", result);
						    		 editor.commit(); 
						    	}else{
						    		 Toast.makeText(SettingsActivity.this,getString(R.string.change_message_failed), Toast.LENGTH_SHORT).show();
						    	}
						    }
						  })
						.setNegativeButton(getString(R.string.cancel),
						  new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog,int id) {
						         dialog.cancel();
						    }
						  });
					
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();	
				}catch(Exception e){
					return false;
				}
		    	
		    	return true;			    	
		    }	
	
		});
		
		findPreference("preferences_color_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
		    public boolean onPreferenceClick(Preference preference) {	 	    	
		    		showColorPicker();
			    	return false;
			    }
	
		});
		
		((ListPreference)findPreference("preference_wallpaper_key")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() { 
		  // Maps list values to sources: "0" stores the default wallpaper, "1" opens
		  // WallpaperActivity with code 1, "2" opens an image chooser with code 11, and anything
		  // else opens a store page. Returning false stops the ListPreference from saving the new
		  // value, so the choice is kept only in the wallpaper keys that later steps write.
		  public boolean onPreferenceChange(Preference preference, Object newValue) { 
		  
		    Log.i((String)newValue, "wallpaper");
		    if(((String)newValue).equals("2")){
				Intent intent = new Intent().setType("image/*");
	            intent.setAction(Intent.ACTION_GET_CONTENT);
	            startActivityForResult(Intent.createChooser(intent,
	                    "Select Picture"), 11);
				
			}else if(((String)newValue).equals("0")){
				preferences.edit().putString("wallpaper", "default").commit();
				
			}else if(((String)newValue).equals("1")){
				Intent wallpaperIntent = new Intent(((ContextWrapper) appContext).getBaseContext(), WallpaperActivity.class);
			    startActivityForResult(wallpaperIntent, 1);				
				
			}else{
				Intent intent = new Intent(Intent.ACTION_VIEW);
         	   	intent.setData(Uri.parse("market://details?id=com.examplevendor.ios7backgroundsandwallpapershd"));
         	   	startActivity(intent);	   
			}
		      		              
		    return false; 
		  } 
		 
		  }); 
		
		// Opens the store listing through a market URI. If no app can handle it, it retries with
		// the web URL from the playstore_url string; that second start is not wrapped in a try.
		findPreference("rate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String packageName = getApplicationContext().getPackageName();
	    	   try {intent.setData(Uri.parse("market://details?id=" + packageName));
	    	   Log.i(packageName, packageName);
	    	    
	    	    startActivity(intent);	    	   
	    	   } catch (ActivityNotFoundException anfe) {
	    	    // No market app: fall back to the web store
	    	    String url = getString(R.string.playstore_url) + "?id=" + packageName;
	    	    intent.setData(Uri.parse(url));
	    	    startActivity(intent);
	    	   }
			return false;}});
			
		// The mail subject carries versionName from PackageManager. A missing email client shows a
		// toast, and any other failure, such as the package lookup, is swallowed.
		findPreference("feedback").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					try {
						PackageManager manager = getPackageManager();
						PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("mailto:examplevendor@mail.example?subject="+"iOS 7 Lockscreen Support"+" ("+info.versionName+")"+"&body="));
						try{
							startActivity(i);
						}catch(Exception e ){
							Toast.makeText(appContext, "No email client found.", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {}
				return false;}});
			
		findPreference("more").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {					
					
					// "us" goes to the GardaLor checkout. Elsewhere, and when the country is
					// unknown, non-premium users get AppwizSDK 60% of the time and startAppAd
					// otherwise, and premium users always get startAppAd.
					if(SettingsActivity.this.countryCode!=null){
						if(SettingsActivity.this.countryCode.toLowerCase().equals("us")){
					    	GardaLor.showCheckout(appContext,new Credentials("iOS 7 Lockscreen","YOUR_GARDALOR_KEY","YOUR_GARDALOR_SECRET")); 
					    }
						else{
							if(!isPremiumCountry){
								if(Math.random()>0.4){
									AppwizSDK.startAppWall(appContext);
								}else{
									startAppAd.showAd();
								}
							}else{
								startAppAd.showAd();
							}
						}
					}else{
						if(!isPremiumCountry){
							if(Math.random()>0.4){							
								AppwizSDK.startAppWall(appContext);
							}else{
								startAppAd.showAd();
							}
						}else{
							startAppAd.showAd();
						}
					}
					
					return false;}});	
		
		// Only US users see the shop title and summary, matching the checkout branch in the "more"
		// handler above.
		if(this.countryCode!=null){
			if(this.countryCode.toLowerCase().equals("us")){
				findPreference("more").setTitle("Shop Now! (NEW)");
		   	   	findPreference("more").setSummary("You can now shop mobile products and more!");
		   }
		}
			
		// Opens a store search for the publisher's apps.
		findPreference("combo").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) 
				{
	    	   Intent intent = new Intent(Intent.ACTION_VIEW);
	    	   intent.setData(Uri.parse("market://search?q=pub:Example+Vendor"));
	    	   startActivity(intent);
	    	   return false;
				}
	
			});
		
		findPreference("ads").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
	    	   startActivity(new Intent(((ContextWrapper) appContext).getBaseContext(), TapJoyActivity.class));
	    	   return false;
				}
	
			});

			setupUnused();
			
			// Lists ACTION_SEND text/plain targets and keeps those whose package name contains
			// "twitter", "facebook" or "plus". Each kept package gets its own intent, and
			// com.facebook.katana gets only the link as text. If nothing at all can handle
			// ACTION_SEND the click does nothing; if targets exist but none match, a toast is
			// shown.
			findPreference("share").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {	 

					final List<Intent> targetedShareIntents = new ArrayList<Intent>();
					Intent shareIntent;
					
					shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					
					List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);

					if (!resInfo.isEmpty()) {
					    // Offer only Twitter, Facebook and Google+ style share targets
					    for (ResolveInfo info : resInfo) {
					        String pkg = info.activityInfo.packageName;
					        
					        if(pkg.contains("twitter") || pkg.contains("facebook") || pkg.contains("plus")){
					        	
								shareIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(
										android.content.Intent.EXTRA_SUBJECT,
										getString(R.string.email_message));
								if("com.facebook.katana".equals(pkg)){
									shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.examplevendor.example/");
								}else{
									shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.email_message)+" http://www.examplevendor.example");
								}
								shareIntent.setPackage(pkg);
								targetedShareIntents.add(shareIntent);
					        }
					    }    
					    if(targetedShareIntents.size()==0){
					    	Toast.makeText(appContext, "You need Twitter or Facebook to share", Toast.LENGTH_LONG).show();
					    	return false;
					    }						    
		
						// Removing the first intent before toArray makes it the chooser's main
						// target and keeps it out of EXTRA_INITIAL_INTENTS, so every kept app is
						// listed once.
						Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.select_share));
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));										
					
						startActivity(chooserIntent);
					}
			    	return false;
			    }
			});
	}
	
	@SuppressLint("NewApi")
	private void  setupUnused(){
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i("kill setting", "kill onresume");
		// Every resume forwards the resume to StartAppAd and loads an offerwall ad.
		startAppAd.onResume();
		startAppAd.loadAd(StartAppAd.AdMode.OFFERWALL);
	}
	@Override
	 public void onPause() {	
		// "setting pause" is a skipped key in onSharedPreferenceChanged, so this write does not
		// run the service sync.
		preferences.edit().putBoolean("setting pause", true).commit();
		 super.onPause();
	 }
	
	@Override
    public void onBackPressed() {
		// super.onBackPressed is never called. Back only opens the exit dialog, and the activity
		// closes through the dialog's exit button or when the dialog cannot be shown.
		showAdOnBack=false;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(getString(R.string.alert_exit_message));
		builder.setPositiveButton(getString(R.string.alert_exit_free_button), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
							
						if(Math.random()<0.4 || exitAdShown){
							if(!isPremiumCountry){
								AppwizSDK.startExitAds(appContext);
								exitAdShown=false;
							}else{
								startAppAd.onBackPressed();
								exitAdShown=true;
							}
						}else{
							
							startAppAd.onBackPressed();
							exitAdShown=true;

						}
					}					
					
				 });
		
		builder.setNegativeButton(getString(R.string.alert_exit_rate_button), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   Intent intent = new Intent(Intent.ACTION_VIEW);
            	   intent.setData(Uri.parse("market://details?id="+appContext.getPackageName()));
            	   startActivity(intent);
	           }
	       });
		
		builder.setNeutralButton(getString(R.string.alert_exit_button), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   showAdOnBack=false;
	        	   if(!appContext.getSharedPreferences("adverhooper", Context.MODE_PRIVATE).getBoolean("isAdRemoved", false)){
	        		   double rand=Math.random();
	        		   if(rand<0.3 || AdController.activeNetwork==AdNetwork.APP_WIZ){	        			   
        				   if(!isPremiumCountry){
        					   AppwizSDK.startExitAds(appContext);
			        		       Runnable exitTask = new Runnable(){		   	    	   
			       			        @Override
			       			        public void run() {
			       			           finish();			            
			       			        }
			       			    };
			       			    
			       			    exitExecutor.schedule(exitTask,1,TimeUnit.SECONDS); 
        				   }else{
	        				   startAppAd.onBackPressed();
		        		       Runnable exitTask = new Runnable(){		   	    	   
		       			        @Override
		       			        public void run() {
		       			           finish();			            
		       			        }
		       			    };
		       			    
		       			    exitExecutor.schedule(exitTask,1,TimeUnit.SECONDS); 
	        			   }
		        		   }else{		        			
		        		       startAppAd.onBackPressed();
		        		       Runnable exitTask = new Runnable(){		   	    	   
		       			        @Override
		       			        public void run() {
		       			           finish();			            
		       			        }
		       			    };
		       			    
		       			    exitExecutor.schedule(exitTask,1,TimeUnit.SECONDS); 
		        		   }
	        	   }else{
	        		   finish();
	        	   }
	           }
	       });
		
		builder.setTitle(getString(R.string.alert_exit_title)); 
		builder.setCancelable(true);
		AlertDialog alert = builder.create();
		
		try{
			alert.show();
		}catch(Exception e){
			startAppAd.onBackPressed();
			finish();
		}
    }

	@Override
	public void onStart() {
	    super.onStart();
	    // Analytics start and stop are paired with onStart and onStop; a screen view is sent on
	    // each start.
	    EasyTracker.getInstance().activityStart(this);
	    EasyTracker.getTracker().sendView("iOS Lockscreen Setting Screen");
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	  }
	  
	  /**
	   * The URI of the picked gallery image. It is set by the code 11 result and read again by the
	   * compress task after the crop returns.
	   */
	  Uri wallpaperUri;
	  /**
	   * Request code for the crop activity. The fragment shares it, and its result starts the
	   * background compression.
	   */
	  static final int compressRequestCode = 999;
		 /**
		  * Set once minimobListener has called its fallback wall, so the fallback happens at most
		  * once per instance.
		  */
		 boolean wallShown=false;
		 /**
		  * Shared by the three exit dialogs' "free" buttons to switch between the two ad sources.
		  */
		 boolean exitAdShown=false;
	  // Request codes: 1 built-in wallpaper, 11 gallery image, compressRequestCode crop result, 802 home setup
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Request 1 maps WallpaperActivity's "result" extra to a background name: 1 to 5 give
		  // "background1" to "background5", and any other value gives "background6". A missing
		  // extra defaults to 1. Example: result 7 stores "background6".
		  if(requestCode==1){
			  if (resultCode == RESULT_OK) {
					  int result=data.getIntExtra("result",1);
					  String background="background";
					  if(result==1){
						  background+="1";
					  }else if(result==2){
						  background+="2";
					  }else if(result==3){						 
						  background+="3";
					  }else if(result==4){						  
						  background+="4";
					  }else if(result==5){
						  background+="5";   
					  }else{
						  background+="6";
					  }
					  preferences.edit().putString("wallpaper", background).commit();					  
				}
			  if (requestCode != RESULT_OK) {
				    switch (resultCode) {
				    case 1:
				        break;
	
				    default:				    	
				      break;
				    }
				  }
		  }else if(requestCode==11){
			  // Any result other than RESULT_CANCELED, including custom codes, goes on to read the
			  // picked URI.
			  if(resultCode!=RESULT_CANCELED){	  
				  try {
			            // A null data intent or URI throws when it is used here; the catch reports
			            // it to analytics and shows a toast instead of crashing.
			            wallpaperUri = data.getData();
			            preferences.edit().putString("wallpaper_fix", wallpaperUri.toString()).commit();
			            cropWallpaper();			            
			        } catch (Exception e) {  
			        	EasyTracker.getTracker().sendException("c"+e.getMessage(), true);
			        	Toast.makeText(appContext, "Something wrong when we are trying to get your wallpaper. Please send us an email regarding the error.", Toast.LENGTH_SHORT).show();
					}
			  }
		  }else if(requestCode==compressRequestCode){			  

				// Runs after the crop activity returns, whatever its result code. "wallpaper_url"
				// already points at the crop output set in cropWallpaper; this task compresses the
				// image at wallpaperUri and stores that file's path under "wallpaper_compress".
				AsyncTask<Void, Void, Void> compressTask = new AsyncTask<Void, Void, Void>(){
					private ProgressDialog progressDialog;
		
					@Override
					protected void onPreExecute() {
						try{
							// The progress dialog is built on appContext. Failures while showing
							// it are swallowed, and dismissProgress also swallows them, so a
							// dialog that was never created does not break the task.
							progressDialog = new ProgressDialog(appContext);
							progressDialog.setTitle(getString(R.string.image_process_title)+"..");
							progressDialog.setMessage(getString(R.string.image_process_message)+"..\n\n "+getString(R.string.image_process_message2)+"..");
							progressDialog.setCancelable(false);
							progressDialog.setIndeterminate(true);
							progressDialog.show();
						}catch(Exception e){
						}
					}
		
					@Override
					protected Void doInBackground(Void... params) {
						// Runs on a worker thread, which is why saveCompressedImage posts its
						// toasts through runOnUiThread. An empty result leaves
						// "wallpaper_compress" unchanged.
						String result=saveCompressedImage(wallpaperUri);
						if(!result.equals("")){
							preferences.edit().putString("wallpaper_compress", result).commit();
						}
						return null;
					}
		
					@Override
					protected void onPostExecute(Void result) {				
						dismissProgress();
					}
					
					protected void dismissProgress() {				
						try {
							progressDialog.dismiss();
							progressDialog = null;
						} catch (Exception e) {
						}
					}
				};
				
				compressTask.execute((Void[])null);	
			  
		  }else if(requestCode==802){			  
			  // The flag is cleared before the dialog is shown, so one 802 result brings up the
			  // exit dialog only once. The dialog repeats the same ad and exit rules as
			  // onBackPressed.
			  if(preferences.getBoolean("exitSetting", false)){
				  preferences.edit().putBoolean("exitSetting", false).commit();
				  	
				  	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					
					builder.setMessage(getString(R.string.alert_exit_message));
					builder.setPositiveButton(getString(R.string.alert_exit_free_button), 
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int whichButton){
									if(Math.random()<0.4 || exitAdShown){
										if(!isPremiumCountry){
											AppwizSDK.startExitAds(appContext);
											exitAdShown=false;
										}else{
											startAppAd.onBackPressed();
											exitAdShown=true;
										}
									}else{
										
										startAppAd.onBackPressed();
										exitAdShown=true;
			
									}
								}					
								
							 });
					
					builder.setNegativeButton(getString(R.string.alert_exit_rate_button), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   Intent intent = new Intent(Intent.ACTION_VIEW);
			            	   intent.setData(Uri.parse("market://details?id="+appContext.getPackageName()));
			            	   startActivity(intent);
				           }
				       });
					
					builder.setNeutralButton(getString(R.string.alert_exit_button), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   showAdOnBack=false;  
				        	   if(!appContext.getSharedPreferences("adverhooper", Context.MODE_PRIVATE).getBoolean("isAdRemoved", false)){
				        		   double rand=Math.random();
				        		   Log.i("Math.random()", String.valueOf(rand));
				        		   if(rand<0.3 || AdController.activeNetwork==AdNetwork.APP_WIZ){	        			   
		        					   if(!isPremiumCountry){
		        						   AppwizSDK.startExitAds(appContext);
					        		       Runnable exitTask = new Runnable(){		   	    	   
					       			        @Override
					       			        public void run() {
					       			           finish();			            
					       			        }
					       			    };
					       			    
					       			    exitExecutor.schedule(exitTask,1,TimeUnit.SECONDS); 
		        					   }else{
			        					   startAppAd.onBackPressed();
				        				       Runnable exitTask = new Runnable(){		   	    	   
				       					        @Override
				       					        public void run() {
				       					           finish();			            
				       					        }
				       					    };
				       					    
				       					    exitExecutor.schedule(exitTask,1,TimeUnit.SECONDS); 
			        					   }
			        		   }else{	
			        		       startAppAd.onBackPressed();
									        		       Runnable exitTask = new Runnable(){		   	    	   
									       			        @Override
									       			        public void run() {
									       			           finish();			            
									       			        }
									       			    };
									       			    
									       			    exitExecutor.schedule(exitTask,1,TimeUnit.SECONDS); 
				        		   }
				        	   }else{
				        		   finish();
				        	   }
				           }
				       });
					
					builder.setTitle(getString(R.string.alert_exit_title)); 
					builder.setCancelable(true);
					AlertDialog alert = builder.create();
					
					try{
						alert.show();						
					}catch(Exception e){
						startAppAd.onBackPressed();
						finish();
					}			  
			  }
		  }
	  }
	  /**
	   * Zero until onPostCreate sets them to the screen size plus 200; saveCompressedImage reads
	   * them as its subsampling floor.
	   */
	  int targetWidth=0;
	  int targetHeight=0;
	  public void showColorPicker(){
		  
			// Opens a color picker on "color_2", which defaults to opaque black. The alpha slider
			// is hidden here, and OK stores the picked ARGB int back under the same key.
			int initialValue = preferences.getInt("color_2", 0xFF000000);
			
			Log.d("mColorPicker", "initial value:" + initialValue);
			
			ColorPickerDialog picker = new ColorPickerDialog(SettingsActivity.this, initialValue);
			picker.setAlphaSliderVisible(false);
			picker.setTitle(getString(R.string.color_title));
			picker.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor = 	preferences.edit();
		    		editor.putInt("color_2", picker.getColor());
		    		editor.commit();
				}
			});
			picker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			picker.show();
	  }
		
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		private static Point getDisplaySize(final Display display) {
		    final Point point = new Point();
		    try {
		        display.getSize(point);
		    } catch (java.lang.NoSuchMethodError ignore) { // Older device
		        point.x = display.getWidth();
		        point.y = display.getHeight();
		    }
		    return point;
		}
	  
		 /**
		  * Asks for the standard crop action. With no crop app it compresses the pick directly and
		  * stores it as a "gallery" wallpaper only when compression returns a path. Otherwise it
		  * sends the image to the first crop activity found, asking for output at the screen size
		  * and aspect. Example: a 720x1280 display sets outputX 720, outputY 1280 and the same
		  * aspect values.
		  */
		 public void cropWallpaper(){			 
	
		        Intent intent = new Intent("com.android.camera.action.CROP");
		        intent.setType("image/*");
		        
		        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

		        int size = list.size();
		        
		        if (size == 0) {
		        	// No crop app: compress the picked image directly
		        	EasyTracker.getTracker().sendException("No Crop App Found", false);
		        	try{
		        		String result=saveCompressedImage(wallpaperUri);
		        		if(!result.equals("")){
		        			preferences.edit().putString("wallpaper", "gallery").commit();
		        			preferences.edit().putString("wallpaper_url", result).commit();
		        		}
		        	}catch(Exception e){
		        		Toast.makeText(appContext, getString(R.string.image_process_large), Toast.LENGTH_SHORT).show();
		        	}
		            
		        } else {
		            Point displaySize = getDisplaySize(getWindowManager().getDefaultDisplay());
		            
		            int width = displaySize.x;
		            int height = displaySize.y;
		            
		            Log.i(Integer.toString(width), Integer.toString(height));
		            intent.setData(wallpaperUri);		     
	
		            intent.putExtra("outputX", width);
		            intent.putExtra("outputY", height); 
		            intent.putExtra("aspectX", width);
		            intent.putExtra("aspectY", height);
		            intent.putExtra("scale", true);

		            // The working folder on external storage. Its mkdirs result is ignored; if the
		            // folder is missing, the crop app cannot write its output there.
		            File absoluteDir = new File(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/ExampleVendor").toString());		    		
		            absoluteDir.mkdirs();
	
		            File absoluteFile;
		            String filename="temp.png";
		            
		 			absoluteFile= new File(absoluteDir, filename);	
		 			String filePath=absoluteFile.getAbsolutePath();
		 			
		 			Log.i(filePath, filePath);
		 			// Both wallpaper keys are written before the crop starts, so they point at
		 			// temp.png even if the user cancels the crop.
		 			preferences.edit().putString("wallpaper", "gallery").commit();
		 			preferences.edit().putString("wallpaper_url", filePath).commit(); 
		 			
		            intent.putExtra("output", Uri.fromFile(absoluteFile));
		            intent.putExtra("output", Uri.fromFile(absoluteFile));
		            // With return-data false the crop result is written to the output file instead
		            // of being returned as a bitmap in the result intent.
		            intent.putExtra("return-data", false);
	
		         // Send the crop request to the first crop app found
		         Intent cropIntent = new Intent(intent);
		         ResolveInfo res = list.get(0);
	
		         cropIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
		         Log.i("start to do crop", "starto");
				 // The result comes back to onActivityResult under compressRequestCode, which
				 // starts the compression task.
				 startActivityForResult(cropIntent, compressRequestCode);           
		        }
		    }

		    /**
		     * Decodes the image at imageUri, subsampled by a power of two toward the screen-derived
		     * target, and writes it as a JPEG at quality 100. Returns "" on every failure, and
		     * callers treat "" as no result. It runs both on the UI thread and on the compression
		     * task's worker thread, so its toasts go through runOnUiThread.
		     */
		    public String saveCompressedImage(Uri imageUri){
		        
		    	// A missing file or a null URI is caught here; both show a toast on the UI thread
		    	// and return "".
		    	InputStream in=null;
		    	try{
		    		in = getContentResolver().openInputStream(imageUri);
		        
		    	}catch (FileNotFoundException e) {	
		    		EasyTracker.getTracker().sendException("a"+e.getMessage(), true); 
		    		((Activity) appContext).runOnUiThread(new Runnable() {
		        	     public void run() {
		        	    	 Toast.makeText(appContext, getString(R.string.image_process_large), Toast.LENGTH_LONG).show();
		        	     }
		        	});
		    		return "";
		    	} catch ( NullPointerException n){	    		
		    		
		    		((Activity) appContext).runOnUiThread(new Runnable() {
		        	     public void run() {
		        	    	 Toast.makeText(appContext, getString(R.string.image_process_large), Toast.LENGTH_LONG).show();
		        	     }
		        	});
		    		
		    		return "";
		    	} 
		        
		        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		        // This first pass reads only the image bounds and allocates no pixels. It uses up
		        // the stream, so the stream is closed and opened again for the real decode.
		        boundsOptions.inJustDecodeBounds = true;
		        BitmapFactory.decodeStream(in, null, boundsOptions);
		        try{
		        	in.close();
	        	}catch(IOException i){
			    }
		        ByteArrayOutputStream baos= new ByteArrayOutputStream();
			
		        // targetWidth and targetHeight are the screen size plus 200, set in onPostCreate.
		    	
		        // Largest power-of-two subsampling that keeps the image above the target size
		        int scale=1;
			    // Doubles the sample size while halving still keeps both sides at or above the
			    // target. Example: a 4000x3000 image with a 920x1480 target gets scale 2 (2000 and
			    // 1500 pass), then stops because 750 is below 1480, and decodes to 2000x1500. If
			    // the bounds pass fails, outWidth is -1 and the scale stays 1.
			    while(boundsOptions.outWidth/scale/2>=targetWidth && boundsOptions.outHeight/scale/2>=targetHeight){
			    	scale*=2;
			    }
			    
			    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			    decodeOptions.inSampleSize = scale;	
			    
			    Log.e("inSampleSize", decodeOptions.inSampleSize + " ");
			    
			    try {
			        in = getContentResolver().openInputStream(imageUri);
			    } catch (FileNotFoundException e) {
			    }
			    Bitmap bitmap = null;	    		
		    	
		        // The second pass decodes at the chosen inSampleSize. A null bitmap makes the
		        // compress call below throw, and that is handled as a compression failure.
		        bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
		        try{
		        	in.close();
	        	}catch(IOException i){
			    }
	
		        try {
		                baos.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		        
		         String filePath="";	    		
		         File absoluteFile;
		    		FileOutputStream fos;
		    		
		    		try {	    		
		    			// Each call overwrites the same temp.jpg in the working folder. An
		    			// IOException while opening or closing the file returns the still-empty
		    			// path.
		    			File absoluteDir = new File(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/ExampleVendor").toString());
		    		
			    		if(!absoluteDir.exists()){
			    			absoluteDir.mkdirs();
			    		}
			    		
			 			String filename="temp.jpg";	 			
			 			
			 			absoluteFile= new File(absoluteDir, filename);		 					 			
			 			
			    		fos = new FileOutputStream(absoluteFile);	

			    		Log.i(absoluteDir+"/temp.jpg", "haha");
			    		try{
			    			// JPEG at quality 100. Any exception, a null bitmap included, shows a
			    			// toast, closes the stream and returns "".
			    			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			    		}catch(Exception ex){	    			
			    			((Activity) appContext).runOnUiThread(new Runnable() {
			    	        	     public void run() {
			    	        	    	 Toast.makeText(appContext, getString(R.string.image_process_large), Toast.LENGTH_LONG).show();
			    	        	     }
			    	        	});    			
			    			fos.close();
			    			return "";
			    		}
			    		
			 			fos.flush();		 			
			 			fos.close();	
			 			
			 			// The same absolute path as absoluteFile. Callers store it as
			 			// "wallpaper_url" or "wallpaper_compress".
			 			filePath=absoluteDir+"/temp.jpg";
			 			return filePath;
		    		} catch (IOException e2) {
		    		}
		    		
		    		return filePath;
		    }

	/**
	 * Fragment version of the wallpaper and color settings. It keeps its own preferences,
	 * wallpaper URI and target size, and uses the activity's static getDisplaySize,
	 * compressRequestCode and appContext.
	 */
	public static class AppearancePreferenceFragment extends HeaderPreferenceFragment {		
			Uri wallpaperUri;
			SharedPreferences preferences;
			int targetWidth;
			int targetHeight;
			@SuppressLint("NewApi")
			@Override
			public void onCreate(Bundle bundle) {
				super.onCreate(bundle);			
				// The listeners below read this field, and they only fire after onCreate has set
				// it.
				preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				((ListPreference)findPreference("preference_wallpaper_key")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() { 
				  public boolean onPreferenceChange(Preference preference, Object newValue) { 
				  
				    // Same value mapping as the activity's wallpaper list. Results come back to
				    // this fragment's onActivityResult because it starts them with the fragment's
				    // own startActivityForResult.
				    Log.i((String)newValue, "wallpaper");
				    if(((String)newValue).equals("2")){
						Intent intent = new Intent().setType("image/*");
			            intent.setAction(Intent.ACTION_GET_CONTENT);
			            startActivityForResult(Intent.createChooser(intent,
			                    "Select Picture"), 11);
						
					}else if(((String)newValue).equals("0")){
						preferences.edit().putString("wallpaper", "default").commit();
						
					}else if(((String)newValue).equals("1")){
						Intent wallpaperIntent = new Intent(((ContextWrapper) appContext).getBaseContext(), WallpaperActivity.class);
					    startActivityForResult(wallpaperIntent, 1);				
						
					}else{
						Intent intent = new Intent(Intent.ACTION_VIEW);
		         	   	intent.setData(Uri.parse("market://details?id=com.examplevendor.ios7backgroundsandwallpapershd"));
		         	   	startActivity(intent);	   
					}
				      		              
				    return false; 
				  } 
				 
				  });
			
				findPreference("preferences_color_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					
				    public boolean onPreferenceClick(Preference preference) {	 	    	
					    	showColorPicker();
					    	return false;
					}

				});
			}
			
			/**
			 * Differs from the activity's picker: the alpha slider is shown, so "color_2" may hold
			 * a translucent color, and the dialog is built on the static appContext.
			 */
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void showColorPicker(){
  
				int initialValue = preferences.getInt("color_2", 0xFF000000);
				
				Log.d("mColorPicker", "initial value:" + initialValue);
				
				ColorPickerDialog picker = new ColorPickerDialog(appContext, initialValue);
				picker.setAlphaSliderVisible(true);
				picker.setTitle("Pick a Color!");
				picker.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = 	preferences.edit();
			    		editor.putInt("color_2", picker.getColor());
			    		editor.commit();
					}
				});
				picker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				picker.show();			
	  	}			

			/**
			 * Handles the same three request codes as the activity's onActivityResult, with the
			 * same background mapping and the same compression step.
			 */
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if(requestCode==1){
					  if (resultCode == Activity.RESULT_OK) {
						  int result=data.getIntExtra("result",1);
						  
						  String background="background";
						  if(result==1){
							  background+="1";
						  }else if(result==2){
							  background+="2";
						  }else if(result==3){						 
							  background+="3";
						  }else if(result==4){						  
							  background+="4";
						  }else if(result==5){
							  background+="5";   
						  }else{
							  background+="6";
						  }
						  preferences.edit().putString("wallpaper", background).commit();
					}
					  if (requestCode != Activity.RESULT_OK) {
						    switch (resultCode) {
						    case 1:
						        break;
			
						    default:
						      break;
						    }
						  }
				}else if(requestCode==11){					
					  if(resultCode!=Activity.RESULT_CANCELED){	  
						  try {
					            wallpaperUri = data.getData();
					            preferences.edit().putString("wallpaper_fix", wallpaperUri.toString()).commit();
					            cropWallpaper();			            
					        } catch (Exception e) {  
					        	EasyTracker.getTracker().sendException("c"+e.getMessage(), true);
					        	Toast.makeText(appContext, "Something wrong when we are trying to get your wallpaper. Please do send us and email regarding the error.", Toast.LENGTH_SHORT).show();
							}
					  }
				}else if(requestCode==compressRequestCode){				
					
					// The same background compression as the activity's, with fixed English texts
					// in the progress dialog.
					AsyncTask<Void, Void, Void> compressTask = new AsyncTask<Void, Void, Void>(){
						private ProgressDialog progressDialog;
			
						@Override
						protected void onPreExecute() {
							try{
								progressDialog = new ProgressDialog(appContext);
								progressDialog.setTitle("Final Step..");
								progressDialog.setMessage("Compressing your wallpaper..\n\n Let's us cook a chicken for you..");
								progressDialog.setCancelable(false);
								progressDialog.setIndeterminate(true);
								progressDialog.show();
							}catch(Exception e){
							}
						}
			
						@Override
						protected Void doInBackground(Void... params) {
							String result=saveCompressedImage(wallpaperUri);
							if(!result.equals("")){
								preferences.edit().putString("wallpaper_compress", result).commit();
							}
							return null;
						}
			
						@Override
						protected void onPostExecute(Void result) {				
							dismissProgress();
						}
						
						protected void dismissProgress() {				
							try {
								progressDialog.dismiss();
								progressDialog = null;
							} catch (Exception e) {
							}
						}
					};
					
					compressTask.execute((Void[])null);	
				}
		    }
			
			/**
			 * Same crop flow as the activity's cropWallpaper. The package manager and the window
			 * come from the host activity.
			 */
			@SuppressLint("NewApi")
			 public void cropWallpaper(){
				
				Log.i("start do crop", "starto");
		        
		        Intent intent = new Intent("com.android.camera.action.CROP");
		        intent.setType("image/*");
		        
		        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

		        int size = list.size();
		        
		        if (size == 0) {
		        	EasyTracker.getTracker().sendException("No Crop App Found", false);
		        	Log.i("no crop app", "starto");
		        	try{
		        		String result=saveCompressedImage(wallpaperUri);
		        		if(!result.equals("")){
		        			preferences.edit().putString("wallpaper", "gallery").commit();
		        			preferences.edit().putString("wallpaper_url", result).commit();
		        		}
		        	}catch(Exception e){
		        		Toast.makeText(appContext, "Image too large to process. Please select another image.", Toast.LENGTH_SHORT).show();
		        	}
		            
		        } else {
		        	Log.i("opening crop app", "starto");
		            
		            Point displaySize = getDisplaySize(getActivity().getWindowManager().getDefaultDisplay());
		            
		            int width = displaySize.x;
		            int height = displaySize.y;
		            
		            Log.i(Integer.toString(width), Integer.toString(height));
		            intent.setData(wallpaperUri);		     
	
		            intent.putExtra("outputX", width);
		            intent.putExtra("outputY", height); 
		            intent.putExtra("aspectX", width);
		            intent.putExtra("aspectY", height);
		            intent.putExtra("scale", true);

		            File absoluteDir = new File(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/ExampleVendor").toString());		    		
		            absoluteDir.mkdirs();
	
		            File absoluteFile;
		            String filename="temp.png";
		            
		 			absoluteFile= new File(absoluteDir, filename);	
		 			String filePath=absoluteFile.getAbsolutePath();
		 			
		 			Log.i(filePath, filePath);
		 			preferences.edit().putString("wallpaper", "gallery").commit();
		 			preferences.edit().putString("wallpaper_url", filePath).commit();
		 			
		            intent.putExtra("output", Uri.fromFile(absoluteFile));
		            intent.putExtra("output", Uri.fromFile(absoluteFile));
		            intent.putExtra("return-data", false);
	
		         // Send the crop request to the first crop app found
		         Intent cropIntent = new Intent(intent);
		         ResolveInfo res = list.get(0);
	
		         cropIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
		         Log.i("start to do crop", "starto");
		         startActivityForResult(cropIntent, compressRequestCode);		            
		        }		        
		    }
			
			/**
			 * Same decode and write steps as the activity's version. The only difference is that
			 * the target size is worked out from the display on each call instead of being set
			 * once in onPostCreate.
			 */
			@SuppressLint("NewApi")
			public String saveCompressedImage(Uri imageUri){
		        
		    	InputStream in=null;
		    	try{
		    		in = getActivity().getContentResolver().openInputStream(imageUri);
		        
		    	}catch (FileNotFoundException e) {	
		    		EasyTracker.getTracker().sendException("a"+e.getMessage(), true); 
		    		((Activity) appContext).runOnUiThread(new Runnable() {
		        	     public void run() {
		        	    	 Toast.makeText(appContext, "There is some issue with the photo, please do try again with another photo.", Toast.LENGTH_LONG).show();
		        	     }
		        	});
		    		return "";
		    	} catch ( NullPointerException n){	    		
		    		
		    		((Activity) appContext).runOnUiThread(new Runnable() {
		        	     public void run() {
		        	    	 Toast.makeText(appContext, "There is some issue with the photo, please do try again.", Toast.LENGTH_LONG).show();
		        	     }
		        	});
		    		
		    		return "";
		    	} 
		        
		        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		        boundsOptions.inJustDecodeBounds = true;
		        BitmapFactory.decodeStream(in, null, boundsOptions);
		        try{
		        	in.close();
	        	}catch(IOException i){
			    }
		        ByteArrayOutputStream baos= new ByteArrayOutputStream();
		        
		        Point size = new Point();
				WindowManager w = getActivity().getWindowManager();
				
				// Same margin as the activity: screen size plus 200.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			        w.getDefaultDisplay().getSize(size);
		        	targetWidth = size.x+200;
		        	targetHeight = size.y+200;
			    }
			    else{
			        @SuppressWarnings("deprecation")
					Display d = w.getDefaultDisplay(); 
			        targetWidth = d.getWidth()+200;
			        targetHeight = d.getHeight()+200;
			    }	    	
		        
		    	
		        // Largest power-of-two subsampling that keeps the image above the target size
		        int scale=1;
			    // Same power-of-two search as the activity's version. A larger screen gives a
			    // higher floor, so the scale tends to stay lower.
			    while(boundsOptions.outWidth/scale/2>=targetWidth && boundsOptions.outHeight/scale/2>=targetHeight){
			    	scale*=2;
			    }
			    
			    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			    decodeOptions.inSampleSize = scale;	
			    
			    Log.e("inSampleSize", decodeOptions.inSampleSize + " ");
			    
			    try {
			        in = getActivity().getContentResolver().openInputStream(imageUri);
			    } catch (FileNotFoundException e) {
			    }
			    Bitmap bitmap = null;	    		
		    	
		        bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
		        try{
		        	in.close();
	        	}catch(IOException i){
			    }
	
		        try {
		                baos.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		        
		         String filePath="";	    		
		         File absoluteFile;
		    		FileOutputStream fos;
		    		
		    		try {	    		
		    			File absoluteDir = new File(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/ExampleVendor").toString());
		    		
			    		if(!absoluteDir.exists()){
			    			absoluteDir.mkdirs();
			    		}
			    		
			 			String filename="temp.jpg";	 			
			 			
			 			absoluteFile= new File(absoluteDir, filename);		 					 			
			 			
			    		fos = new FileOutputStream(absoluteFile);	

			    		Log.i(absoluteDir+"/temp.jpg", "haha");
			    		try{
			    			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			    		}catch(Exception ex){	    			
			    			((Activity) appContext).runOnUiThread(new Runnable() {
			    	        	     public void run() {
			    	        	    	 Toast.makeText(appContext, "Compression Failed. Please try again.", Toast.LENGTH_LONG).show();
			    	        	     }
			    	        	});
			    			fos.close();
			    			return "";
			    		}
			    		
			 			fos.flush();		 			
			 			fos.close();	
			 			
			 			filePath=absoluteDir+"/temp.jpg";
			 			return filePath;
		    		} catch (IOException e2) {
		    		}
		    		
		    		return filePath;
		    }
		}
	    
	    /**
	     * Fragment version of the rating, feedback, "more", publisher, TapJoy and share items.
	     * Apart from "more" and the fixed share texts, the handlers match the activity's.
	     */
	    public static class FeedbackPreferenceFragment extends HeaderPreferenceFragment {	
	    	
	    	@SuppressLint("NewApi")
			@Override
	    	public void onCreate(Bundle bundle) {
				super.onCreate(bundle);
					
					findPreference("rate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							String packageName = getActivity().getPackageName();
				    	   try {intent.setData(Uri.parse("market://details?id=" + packageName));
				    	   Log.i(packageName, packageName);
				    	    
				    	    startActivity(intent);
				    	   } catch (ActivityNotFoundException anfe) {
				    	    // No market app: fall back to the web store
				    	    String url = getString(R.string.playstore_url) + "?id=" + packageName;
				    	    intent.setData(Uri.parse(url));
				    	    startActivity(intent);
				    	   }
						return false;}});
					
						findPreference("feedback").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(Preference preference) {
				    				Intent i = new Intent(Intent.ACTION_VIEW);
									// Unlike the activity's handler, the subject leaves out the
									// app version.
									i.setData(Uri.parse("mailto:examplevendor@mail.example?subject="+"iOS 7 Lockscreen Support"+"&body="));
									try{
										startActivity(i);
									}catch(Exception e ){
										Toast.makeText(appContext, "No email client found.", Toast.LENGTH_LONG).show();
									}
							return false;}});

						findPreference("more").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(Preference preference) {
								
								// Goes straight to the MobileCore offer wall with no country
								// check. appContext is cast to Activity, so it must be the
								// settings activity.
								MobileCore.init(appContext, "YOUR_MOBILECORE_DEV_HASH", LOG_TYPE.PRODUCTION, AD_UNITS.OFFERWALL);
								MobileCore.showOfferWall((Activity)appContext, new CallbackResponse() {
								    @Override
								    public void onConfirmation(CallbackResponse.TYPE type) {    
								    }
								});
								return false;}});
						
						findPreference("combo").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(Preference preference) 
							{
				    	   Intent intent = new Intent(Intent.ACTION_VIEW);
				    	   intent.setData(Uri.parse("market://search?q=pub:Example+Vendor"));
				    	   startActivity(intent);
				    	   return false;
							}
				
						});
						
						findPreference("ads").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(Preference preference) {
				    	   startActivity(new Intent(((ContextWrapper) appContext).getBaseContext(), TapJoyActivity.class));
				    	   return false;
							}
				
						});
						
						findPreference("share").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(Preference preference) {	 

								final List<Intent> targetedShareIntents = new ArrayList<Intent>();
								Intent shareIntent;
								
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								
								List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);

								if (!resInfo.isEmpty()) {
								    // Offer only Twitter, Facebook and Google+ style share targets
								    for (ResolveInfo info : resInfo) {
								        String pkg = info.activityInfo.packageName;
								        
								        if(pkg.contains("twitter") || pkg.contains("facebook") || pkg.contains("plus")){
								        	
											shareIntent = new Intent(
													android.content.Intent.ACTION_SEND);
											shareIntent.setType("text/plain");
											shareIntent.putExtra(
													android.content.Intent.EXTRA_SUBJECT,
													"iOS 7 Lockscreen For Android");
											if("com.facebook.katana".equals(pkg)){
												shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.examplevendor.example/");
											}else{
												shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Love iOS 7 Lockscreen for Android"+" http://www.examplevendor.example");
											}
											shareIntent.setPackage(pkg);
											targetedShareIntents.add(shareIntent);
								        }
								    }    
								    if(targetedShareIntents.size()==0){
								    	Toast.makeText(appContext, "You need Twitter or Facebook to share", Toast.LENGTH_LONG).show();
								    	return false;
								    }						    
					
									Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
									chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));										
								
									startActivity(chooserIntent);
								}
						    	return false;
						    }
						});
	    	}
	    }

    /**
     * Fragment version of the time format, PIN and home items. It registers its own preference
     * listener, so while the activity is also registered a single change runs both handlers.
     */
    public static class GeneralPreferenceFragment extends HeaderPreferenceFragment implements OnSharedPreferenceChangeListener {
    	@SuppressLint("NewApi")
		@Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bindPreferenceSummary(findPreference("preferences_time_format_key"));
    		// The pinChangeListener field is set when the fragment is constructed, before
    		// onCreate, so passing it here is not null.
    		findPreference("preferences_pin_change_key").setOnPreferenceClickListener(pinChangeListener);
    		CheckBoxPreference pinChecked = (CheckBoxPreference) findPreference("preferences_pin_enabled_key");
    		findPreference("preferences_home_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    			public boolean onPreferenceClick(Preference preference) {
    				Intent intent = new Intent(((ContextWrapper) appContext).getBaseContext(), SetHomeActivity.class);
    				startActivityForResult(intent, 802);
    		    	return false;
    		    }
    		   });
    		// Assigned after the listeners are attached; they read it only on later clicks and
    		// changes.
    		preferences  = PreferenceManager.getDefaultSharedPreferences(getActivity());
    		preferences.registerOnSharedPreferenceChangeListener(this);    		
        }

        SharedPreferences preferences; 
        Preference.OnPreferenceClickListener pinChangeListener = new Preference.OnPreferenceClickListener() {
			@SuppressLint("NewApi")
			public boolean onPreferenceClick(Preference preference) {
				try{
					LayoutInflater li = getActivity().getLayoutInflater();
					View promptsView = li.inflate(R.layout.prompt, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setView(promptsView);			
					
					TextView textView= (TextView)promptsView.findViewById(R.id.textView1);
					
					textView.setText(getString(R.string.pin_change_message));		
					
					final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);			
					
					alertDialogBuilder.setCancelable(false)
						.setPositiveButton(getString(R.string.ok),
						  new DialogInterface.OnClickListener() {
						    @SuppressLint("NewApi")
							public void onClick(DialogInterface dialog,int id) {
						    	String result=userInput.getText().toString();
						    	if(result.length()==4 && result.matches("([0-9]{4})")){
						    		 Toast.makeText(getActivity(),getString(R.string.pin_change_success), Toast.LENGTH_SHORT).show();
						    		 SharedPreferences.Editor editor = 	preferences.edit();
						    		 editor.putString("preferences_pin_value_key", result);
						    		 editor.commit(); 
						    	}else{
						    		 Toast.makeText(getActivity(),getString(R.string.pin_change_failed), Toast.LENGTH_SHORT).show();
						    		 // Ask again until a valid PIN is entered
						    		 pinChangeListener.onPreferenceClick(null);
						    	}
						    }
						  })
						.setNegativeButton(getString(R.string.cancel),
						  new DialogInterface.OnClickListener() {
						    @SuppressLint("NewApi")
							public void onClick(DialogInterface dialog,int id) {
						    	// Same rule as the activity: cancelling with no stored PIN
						    	// unchecks the switch, and the preference listeners then disable
						    	// the change item.
						    	boolean pinStored = preferences.getString("preferences_pin_value_key", null) != null;
						    	if(!pinStored){
						    		((CheckBoxPreference) findPreference("preferences_pin_enabled_key")).setChecked(false);
						    	}
						        dialog.cancel();
						    }
						  });
					
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();	
					return true;
				}catch(Exception e){
					return false;
				}
			    }	
		
    	};

        @SuppressLint("NewApi")
		@Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) 
        {
        	// Unlike the activity's version, this exit dialog shows no ads: "free" opens the
        	// publisher search, "rate" opens the store page and "exit" finishes the host activity.
        	if(requestCode==802){			  
   			  if(preferences.getBoolean("exitSetting", false)){
   				  	preferences.edit().putBoolean("exitSetting", false).commit();
   				  	
   				  	final AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
   					
   					builder.setMessage(getString(R.string.alert_exit_message));
   					builder.setPositiveButton(getString(R.string.alert_exit_free_button), 
   							new DialogInterface.OnClickListener(){
   								public void onClick(DialogInterface dialog, int whichButton){
   									Intent intent = new Intent(Intent.ACTION_VIEW);
   									intent.setData(Uri.parse("market://search?q=pub:Example+Vendor"));
	                             	   startActivity(intent);
   								}					
   								
   							 });
   					
   					builder.setNegativeButton(getString(R.string.alert_exit_rate_button), new DialogInterface.OnClickListener() {
   				           public void onClick(DialogInterface dialog, int which) {
   				        	   Intent intent = new Intent(Intent.ACTION_VIEW);
   			            	   intent.setData(Uri.parse("market://details?id="+appContext.getPackageName()));
   			            	   startActivity(intent);
   				           }
   				       });
   					
   					builder.setNeutralButton(getString(R.string.alert_exit_button), new DialogInterface.OnClickListener() {
   				           public void onClick(DialogInterface dialog, int which) {
   				        	   getActivity().finish();   				          
   				           }
   				       });
   					
   					builder.setTitle(getString(R.string.alert_exit_title)); 
   					builder.setCancelable(true);
   					AlertDialog alert = builder.create();
   					
   					try{
   						alert.show();							
   					}catch(Exception e){
   						// If the dialog cannot be shown, the host's onBackPressed runs. In
   						// SettingsActivity that opens the ad exit dialog instead of finishing.
   						getActivity().onBackPressed();
   					}				  
   			  }
   		  }
        }
        @SuppressLint("NewApi")
		@Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        	if(preferences.getBoolean("preferences_pin_enabled_key", false)){
        		if(findPreference("preferences_pin_change_key")!=null){
    	    		findPreference("preferences_pin_change_key").setEnabled(true);
    	    		if(preferences.getString("preferences_pin_value_key", null) == null){
    	    			pinChangeListener.onPreferenceClick(null);
    	    		}
    	    	}
        	}
        	else{
        		if(findPreference("preferences_pin_change_key")!=null){
        		   if(findPreference("preferences_pin_change_key").isEnabled()){
        		    	findPreference("preferences_pin_change_key").setEnabled(false);
		    	    	SharedPreferences.Editor editor = preferences.edit();						    	    	
		    	    	editor.remove("preferences_pin_value_key");						    	    	
		    	    	editor.commit();
        		    }
        		}
        	}
        }
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A null key and the four bookkeeping keys are ignored, so writes to "random", "setting
		// pause", "isStartFromBroadcast" and "isCrashDetected" never restart the service or reopen
		// the PIN prompt.
		if(key!=null && !key.equals("random") && !key.equals("setting pause") && !key.equals("isStartFromBroadcast") && !key.equals("isCrashDetected")){
			Log.i("Shared", key);
			Intent intent = new Intent(this, MainService.class);
			// Start or stop the lockscreen service to follow the enabled switch
			if(preferences.getBoolean("preferences_enabled_key", false)){
				// Starts the service only on the switch from off to on. Writing
				// "is_lockscreen_activated" runs this listener again, but the flag is true by
				// then, so the service is not started twice.
				if(!preferences.getBoolean("is_lockscreen_activated", false)){
					Log.i("start main service", "yes");
					keyguardLock.disableKeyguard();
					startService(intent);
					if(created){
						Toast.makeText(appContext, "Now turn off and on your screen again. The new lockscreen will appear. Exit the setting after configured completed.", Toast.LENGTH_LONG).show();
					}
					if(!preferences.getBoolean("is_lockscreen_activated", false)){
						preferences.edit().putBoolean("is_lockscreen_activated", true).commit();
					}
				}
			}else{
				// Turning the switch off re-enables the keyguard and stops the service each time a
				// key changes while it is off; only the flag write is guarded.
				keyguardLock.reenableKeyguard();
				stopService(intent);
				if(preferences.getBoolean("is_lockscreen_activated", false)){
					preferences.edit().putBoolean("is_lockscreen_activated", false).commit();
				}
			}
			// While PIN is enabled and no PIN is stored, any change to a key that is not filtered
			// out reopens the prompt.
			if(preferences.getBoolean("preferences_pin_enabled_key", false)){
				if(findPreference("preferences_pin_change_key")!=null){
					findPreference("preferences_pin_change_key").setEnabled(true);
					if(preferences.getString("preferences_pin_value_key", null) == null){
						pinChangeListener.onPreferenceClick(null);
					}
				}
			}
			else{
				if(findPreference("preferences_pin_change_key")!=null){
					// The isEnabled test keeps the PIN removal to once per switch-off. Removing
					// the PIN runs this listener again, but the item is disabled by then, so it
					// writes nothing more.
					if(findPreference("preferences_pin_change_key").isEnabled()){
						findPreference("preferences_pin_change_key").setEnabled(false);
						SharedPreferences.Editor editor = preferences.edit();
						editor.remove("preferences_pin_value_key");
						editor.commit();
					}
				}
			}
		}
	}
	
    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
	private static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			String stringValue = value.toString();
			Log.i(preference.getKey(), value.toString());
			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(stringValue);

				// Set the summary to reflect the new value.
				preference
						.setSummary(index >= 0 ? listPreference.getEntries()[index]
								: null);

			} else if (preference instanceof RingtonePreference) {
				// For ringtone preferences, look up the correct display value
				// using RingtoneManager.
				if (TextUtils.isEmpty(stringValue)) {
					
				} else {
					Ringtone ringtone = RingtoneManager.getRingtone(
							preference.getContext(), Uri.parse(stringValue));

					if (ringtone == null) {

						preference.setSummary(null);
					} else {

						String name = ringtone.getTitle(preference.getContext());
						preference.setSummary(name);
					}
				}

			} else {
				// For all other preferences, set the summary to the value's
				// simple string representation.
				preference.setSummary(stringValue);
			}
			return true;
		}
	};

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method. The exact display format is
	 * dependent on the type of preference.
	 * 
	 * @see #summaryChangeListener
	 */
	private static void bindPreferenceSummary(Preference preference) {
		if (summaryChangeListener == null) {
			buildListener();
		}
		// A null preference is ignored. The listener is also called once with the stored value, ""
		// by default, so the summary is right before any change; a non-string stored value makes
		// getString throw.
		if (preference != null) {
			// Set the listener to watch for value changes.
			preference.setOnPreferenceChangeListener(summaryChangeListener);

			// Trigger the listener immediately with the preference's
			// current value.
			summaryChangeListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
		}
	}

	/**
	 * Builds the same summary listener as the static field's initializer, and only when that field
	 * is null.
	 */
	private static void buildListener() {		
		
		if (SettingsActivity.summaryChangeListener != null) {
			Log.v("build listener",
					"buildListener() won't do anything because the listener already exists");
		} else {		
		
			SettingsActivity.summaryChangeListener = new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object value) {
					String stringValue = value.toString();
					Log.i(preference.getKey(), value.toString());
					if (preference instanceof ListPreference) {
						// For list preferences, look up the correct display
						// value in
						// the preference's 'entries' list.
						ListPreference listPreference = (ListPreference) preference;
						int index = listPreference.findIndexOfValue(stringValue);

						// Set the summary to reflect the new value.
						preference
								.setSummary(index >= 0 ? listPreference
										.getEntries()[index] : null);

					} else if (preference instanceof RingtonePreference) {
						// For ringtone preferences, look up the correct display
						// value
						// using RingtoneManager.
						if (TextUtils.isEmpty(stringValue)) {

						} else {
							Ringtone ringtone = RingtoneManager
									.getRingtone(preference.getContext(),
											Uri.parse(stringValue));

							if (ringtone == null) {

								preference.setSummary(null);
							} else {

								String name = ringtone.getTitle(preference
										.getContext());
								preference.setSummary(name);
							}
						}

					} else {
						// For all other preferences, set the summary to the
						// value's
						// simple string representation.
						preference.setSummary(stringValue);
					}
					return true;
				}
			};
		}
	}
	
	/**
	 * Returns the two-letter SIM country, or else the network country for phones that are not
	 * CDMA, in lower case under Locale.US. A missing code, a code of the wrong length or any
	 * exception, such as a missing telephony service, gives null.
	 */
	public static String getCountryCode(final Context context) {
	    try {
	        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        final String simCountry = tm.getSimCountryIso();
	        if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
	            return simCountry.toLowerCase(Locale.US);
	        }
	        else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
	            String networkCountry = tm.getNetworkCountryIso();
	            if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
	                return networkCountry.toLowerCase(Locale.US);
	            }
	        }
	    }
	    catch (Exception e) { }
	    return null;
	}
 	
 	/**
 	 * Empty until detectCountry runs; it may then become null, which the "more" handler and
 	 * setupPreferences check for.
 	 */
 	String countryCode="";
	 // Picks the ad setup from the SIM or network country
	 public void detectCountry(){
		 preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		 	
			countryCode=getCountryCode(appContext);
			if(countryCode==null){
				isRestrictedRegion=true;
				return;
			}
			if("il".equals(countryCode)){
				isRestrictedRegion=true;
				return;
			}
			if(!preferences.getBoolean("ispremiumcountries", false)){
				String[] countryStrings={"gb","ca","br","au","cn","sa","ae","tr","ro","ru","mx","de","it","fr","es","nl","in","ph","vn","id","th","my","kr","tw","jp"};
				
				List<String> countryList=Arrays.asList(countryStrings);
				
				for(String country:countryList){
					if(countryCode.equals(country)){
						if(  Math.random()> 0.4  ){
							isPremiumCountry=true;
							preferences.edit().putBoolean("ispremiumcountries", true).commit();
						}
						break;
					}
				}		
			}else{
				isPremiumCountry=true;
			}
	 }
	 
		/**
		 * When no ad is served it calls a single fallback wall, only on a first launch, before any
		 * back or exit, and while MiniMob has not served before. A served ad saves "isminimob",
		 * which stops the EULA callback from calling MiniMob on later launches.
		 */
		CheckAdStatusListener minimobListener = new CheckAdStatusListener(){

			@Override
			public void adServed(boolean adServed) {
				Log.i("minimob", String.valueOf(adServed));
				preferences  = PreferenceManager.getDefaultSharedPreferences(appContext);
				if(!adServed){
					if(showAdOnBack && !isMinimobAdShown && !wallShown && firstTime){						
							if(!isPremiumCountry){
								AppwizSDK.startAppWall(appContext);
							}else{
								startAppAd.onBackPressed();
							}							
						wallShown=true;						
					}	
				}else{
					preferences  = PreferenceManager.getDefaultSharedPreferences(appContext);
					SharedPreferences.Editor editor = 	preferences.edit(); 					
		    		editor.putBoolean("isminimob", true);	
		    		editor.commit(); 	
		    		isMinimobAdShown=true;
				}				
			}};
}
