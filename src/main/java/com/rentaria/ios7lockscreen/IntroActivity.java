/*
 * Builds the intro screen by attaching IntroPagerAdapter to the layout's pager. The support
 * fragment manager is used because this is a support FragmentActivity with a support ViewPager.
 */
package com.rentaria.ios7lockscreen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

/**
 * First-run intro: the three IntroPageFragment pages in a ViewPager.
 */
public class IntroActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		((ViewPager) findViewById(R.id.pager)).setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
	}
}
