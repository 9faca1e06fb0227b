/*
 * Prints MainAnim's header titles, then opens the first header and prints each preference of its
 * screen with a disabled mark and its summary. It asserts nothing, so it fails only when a step
 * throws.
 */
package com.talvovex.sidecuts;

import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start: runs MainAnim under Robolectric and prints what its screens show. */
@RunWith(RobolectricTestRunner.class)
public class ShowMainAnim {

	@Test
	public void show() {
		MainAnim main = Robolectric.setupActivity(MainAnim.class);
		for (int i = 0; i < main.getListAdapter().getCount(); i++) {
			System.out.println("header: " + ((PreferenceActivity.Header) main.getListAdapter().getItem(i))
					.getTitle(main.getResources()));
		}
		shadowOf(main.getListView()).performItemClick(0);
		// Runs the posted fragment transaction, so getFragments() holds the opened fragment.
		shadowOf(main.getMainLooper()).idle();
		PreferenceScreen screen = ((SettingsSidebarFrag) main.getFragmentManager().getFragments().get(0))
				.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference p = screen.getPreference(i);
			System.out.println(p.getTitle() + (p.isEnabled() ? "" : " (disabled)")
					+ (p.getSummary() != null ? ": " + p.getSummary() : ""));
		}
	}
}
