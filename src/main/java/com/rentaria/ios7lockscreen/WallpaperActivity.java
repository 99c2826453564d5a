/*
 * Each picker view calls onPick, which sends the number in its tag back to the caller.
 */
package com.rentaria.ios7lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The built-in wallpaper picker: shows background1..6 and returns RESULT_OK with the picked
 * number (1..6) in the int extra "result".
 */
public class WallpaperActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper);
	}

	// Each wallpaper's tag is its number (see activity_wallpaper).
	public void onPick(View view) {
		// The tag must be a String holding an integer. A tag of "3" returns 3, while a missing tag
		// or one that is not a number throws.
		setResult(RESULT_OK, new Intent().putExtra("result", Integer.parseInt((String) view.getTag())));
		finish();
	}
}
