// Stands in for the header-preference compat library's compat.prefs.headers.ui.HeaderPreferenceFragment.
package compat.prefs.headers.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The page of one header: loads the preference XML that its header names in the extra
 * {@code resource} (see {@link HeaderPreferenceActivity}).
 */
@SuppressWarnings("deprecation")
public class HeaderPreferenceFragment extends PreferenceFragment {
	static final String EXTRA_RESOURCE = "resource";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(xmlResource(getActivity(), getArguments()));
	}

	/** The xml resource id named by a header's extras, or 0 when they name none. */
	static int xmlResource(Context context, Bundle headerExtras) {
		CharSequence name = headerExtras == null ? null : headerExtras.getCharSequence(EXTRA_RESOURCE);
		return name == null ? 0 : context.getResources().getIdentifier(name.toString(), "xml", context.getPackageName());
	}
}
