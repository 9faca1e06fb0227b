/*
 * Opens MainAnim and checks its two headers. The second header starts SettingsActionFrag as its
 * own activity, and the first shows SettingsSidebarFrag inside MainAnim, recognised by its
 * myApps_1 preference.
 */
package com.talvovex.sidecuts;

import static com.talvovex.sidecuts.Apps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainAnimTest {

	/** The launcher screen leads to the sidebar settings and to the gesture settings. */
	@Test
	public void startShowsBothSettingsScreens() {
		MainAnim main = Robolectric.setupActivity(MainAnim.class);
		assertEquals(2, main.getListAdapter().getCount());

		shadowOf(main.getListView()).performItemClick(1);
		assertEquals(SettingsActionFrag.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		shadowOf(main.getListView()).performItemClick(0);
		// The header click queues the fragment transaction on the main looper, so the looper is
		// idled before getFragments is read.
		shadowOf(main.getMainLooper()).idle();
		SettingsSidebarFrag frag = (SettingsSidebarFrag) main.getFragmentManager().getFragments().get(0);
		assertNotNull(frag.findPreference("myApps_1"));
	}
}
