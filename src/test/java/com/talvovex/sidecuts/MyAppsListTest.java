/*
 * Installs nine launcher apps and a browser, opens MyAppsList for appsFav1, and taps rows to check
 * the eight-item limit, both dialog buttons and the store intent for MainAnim.PACKAGE_NAME_PRO.
 */
package com.talvovex.sidecuts;

import static com.talvovex.sidecuts.Apps.app;
import static com.talvovex.sidecuts.Apps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The tall screen keeps all nine rows laid out, because Apps.tap reaches rows through getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MyAppsListTest {

	/** Eight checked apps are the free limit; a ninth shows the dialog, which leads to the store. */
	@Test
	public void ninthAppShowsTheLimitDialog() throws Exception {
		for (int i = 1; i <= 9; i++) {
			Apps.install("com.app" + i, "App " + i);
		}
		// The browser answers ACTION_VIEW on http, so the positive button's view intent resolves
		// to an activity.
		ComponentName browser = Apps.install("com.browser", "Browser", Intent.ACTION_VIEW);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
		MyAppsList list = Robolectric.buildActivity(MyAppsList.class,
				new Intent().putExtra(Intent.EXTRA_TITLE, "appsFav1")).setup().get();
		ListView view = list.getListView();
		for (int i = 0; i < 8; i++) {
			tap(view, i);
		}
		// Unchecking row 0 and then checking row 8 keeps the count at eight, so no dialog appears
		// yet.
		tap(view, 0);
		tap(view, 8);
		assertEquals(8, view.getCheckedItemCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Checking row 0 would make a ninth item, so the row stays unchecked and the dialog is
		// shown instead.
		tap(view, 0);
		assertFalse(view.isItemChecked(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.max_items), shadowOf(dialog).getMessage());
		// The negative button only dismisses the dialog and starts nothing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Apps.idle();
		assertFalse(dialog.isShowing());

		tap(view, 0);
		// With activity checking on, starting an intent that resolves to no activity throws, so
		// this step also proves the store intent resolves.
		shadowOf(app()).checkActivities(true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Apps.idle();
		// The started intent's data must be the store page for PACKAGE_NAME_PRO.
		assertEquals("http://play.google.com/store/apps/details?id=com.talvovex.sidecuts.key",
				shadowOf(list).getNextStartedActivity().getDataString());
	}
}
