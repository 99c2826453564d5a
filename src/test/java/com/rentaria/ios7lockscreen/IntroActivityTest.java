/*
 * Brings the intro pager to its third page and checks both ways of choosing a launcher. setUp
 * installs one fake home-screen package so the chooser dialog lists exactly one entry, then keeps
 * the view of the last page. pickLauncher taps a labelled button on that page, picks the single
 * entry and checks that it was stored under launcher and that the intro is finishing; each test
 * then checks what else started.
 */
package com.rentaria.ios7lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
	IntroActivity a;
	View lastPage;

	@Before
	public void setUp() {
		// The ad flag on SettingsActivity is static and would carry over from an earlier test in
		// the same process, so it is reset.
		SettingsActivity.isMinimobAdShown = false;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo p = new PackageInfo();
		p.packageName = "com.example.launcher";
		pm.installPackage(p);
		ComponentName home = new ComponentName(p.packageName, p.packageName + ".Home");
		// A MAIN filter with the HOME and DEFAULT categories makes this package resolve as a home
		// screen, which gives the chooser its one item.
		pm.addActivityIfNotPresent(home);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_HOME);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(home, f);
		a = Robolectric.buildActivity(IntroActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The tag follows the support FragmentPagerAdapter's naming, android:switcher:<pager
		// id>:<position>; idle first lets the page at position 2 be created.
		lastPage = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
	}

	/**
	 * Depth-first search for the first Button whose label equals text; returns null when no such
	 * button exists.
	 */
	static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) return b;
			}
		}
		return null;
	}

	void pickLauncher(String buttonText) {
		button(lastPage, buttonText).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, d.getListView().getCount());
		d.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.example.launcher", PreferenceManager.getDefaultSharedPreferences(a).getString("launcher", null));
		assertTrue(a.isFinishing());
	}

	@Test
	public void laterStoresTheOtherLauncher() {
		// Later stores the chosen launcher and finishes without starting another activity.
		pickLauncher(a.getString(R.string.later));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void setNowStoresLauncherAndOpensSetHome() {
		// Set now also opens SetHomeActivity, and the first message logged under the checked tag
		// is showAdWall.
		pickLauncher(a.getString(R.string.set_now));
		assertEquals(SetHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("showAdWall", ShadowLog.getLogsForTag("MiniMob").get(0).msg);
	}
}
