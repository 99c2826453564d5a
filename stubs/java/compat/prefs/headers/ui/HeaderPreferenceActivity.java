// Stands in for the header-preference compat library's compat.prefs.headers.ui.HeaderPreferenceActivity.
package compat.prefs.headers.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.res.Configuration;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Preference headers on ActionBarSherlock. Call {@link #setHeaderResource(int)} before
 * {@code super.onCreate}. On a large screen the headers are shown beside the fragment of the
 * selected header; on any other screen every header's preferences are added to this activity
 * itself, one after another, so {@link #findPreference(CharSequence)} finds them.
 * <p>
 * The header XML is a plain {@code <preference-headers>} file. Each header names its
 * {@link HeaderPreferenceFragment} subclass and, in an extra named {@code resource}, the name of
 * its preference XML (the name under {@code res/xml}, without {@code @xml/}):
 * <pre>
 * &lt;preference-headers xmlns:android="http://schemas.android.com/apk/res/android"&gt;
 *     &lt;header
 *         android:fragment="com.example.SettingsActivity$GeneralPreferenceFragment"
 *         android:title="@string/pref_header_general"&gt;
 *         &lt;extra android:name="resource" android:value="pref_general" /&gt;
 *     &lt;/header&gt;
 * &lt;/preference-headers&gt;
 * </pre>
 * A header without that extra adds nothing on a small screen.
 */
@SuppressWarnings("deprecation")
public abstract class HeaderPreferenceActivity extends SherlockPreferenceActivity {
	private int headerResource;

	public void setHeaderResource(int headerResource) {
		this.headerResource = headerResource;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!onIsMultiPane()) {
			List<Header> headers = new ArrayList<Header>();
			loadHeadersFromResource(headerResource, headers);
			for (Header header : headers) {
				int xml = HeaderPreferenceFragment.xmlResource(this, header.fragmentArguments);
				if (xml != 0) {
					addPreferencesFromResource(xml);
				}
			}
		}
	}

	@Override
	public boolean onIsMultiPane() {
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		if (onIsMultiPane()) {
			loadHeadersFromResource(headerResource, target);
		}
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		try {
			return HeaderPreferenceFragment.class.isAssignableFrom(Class.forName(fragmentName));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
