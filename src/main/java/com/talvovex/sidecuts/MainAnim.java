/*
 * Builds its header list from R.xml.headers and accepts only SettingsSidebarFrag as an embedded
 * fragment; isValidFragment rejects a header that names any other fragment class.
 */
package com.talvovex.sidecuts;

import android.preference.PreferenceActivity;

import java.util.List;

/**
 * The launcher screen: one header opens the sidebar settings, the other the gesture settings.
 */
public class MainAnim extends PreferenceActivity {

	/**
	 * Store id of the paid edition.
	 */
	public static final String PACKAGE_NAME_PRO = "com.talvovex.sidecuts.key";

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.headers, target);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return SettingsSidebarFrag.class.getName().equals(fragmentName);
	}
}
