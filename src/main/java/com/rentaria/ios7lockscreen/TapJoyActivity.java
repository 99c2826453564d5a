/*
 * Builds its only view, a TextView, in code with no layout file and shows the no_offers string in
 * it.
 */
package com.rentaria.ios7lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The offer page behind the "ads" entry: says no offers are available; back closes it.
 */
public class TapJoyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setText(R.string.no_offers);
		setContentView(message);
	}
}
