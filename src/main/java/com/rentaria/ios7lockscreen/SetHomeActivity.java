/*
 * Runs with no UI of its own: it writes two flags, opens the system's Home chooser and finishes.
 */
package com.rentaria.ios7lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Lets the user make this app the default Home. Sets isSetup (LockScreenActivity opened as Home
 * then only clears it) and exitSetting (the settings screen shows its exit dialog on return),
 * starts the HOME intent so the system asks which Home to use, and finishes.
 */
public class SetHomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// commit writes synchronously, so both flags are stored before the Home intent can bring
		// up LockScreenActivity.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("isSetup", true)
				.putBoolean("exitSetting", true)
				.commit();
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
		// Finishing right away keeps this activity out of the back stack.
		finish();
	}
}
