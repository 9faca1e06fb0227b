/*
 * Installs two launcher apps and one shortcut provider, then drives AppSelector through a
 * cancelled provider, an app pick and a back press, checking the result code and intent of each.
 */
package com.talvovex.sidecuts;

import static com.talvovex.sidecuts.Apps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSelectorTest {

	AppSelector open() {
		// AppSelector reads no extras, so the EXTRA_TITLE value does not affect what it lists.
		return Robolectric.buildActivity(AppSelector.class, new Intent().putExtra(Intent.EXTRA_TITLE, "")).setup().get();
	}

	/** Apps by label, then shortcut providers; a pick returns its intent, a cancel or back does not. */
	@Test
	public void picksAnAppOrShortcut() {
		Apps.install("com.b", "Beta");
		ComponentName alpha = Apps.install("com.a", "Alpha");
		Apps.install("com.p", "Aardvark links", Intent.ACTION_CREATE_SHORTCUT);
		AppSelector selector = open();
		int last = selector.getListAdapter().getCount() - 1;
		// "Aardvark links" would sort before "Alpha", so its last place shows that the two groups
		// are sorted apart and never merged.
		assertEquals("com.p", ((ResolveInfo) selector.getListAdapter().getItem(last)).activityInfo.packageName);

		shadowOf(selector.getListView()).performItemClick(last);
		Intent provider = shadowOf(selector).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, provider.getAction());
		shadowOf(selector).receiveResult(provider, Activity.RESULT_CANCELED, null);
		assertFalse(selector.isFinishing());

		// Position 0 is Alpha: labels sort "Alpha" before "Beta" even though com.b was installed
		// first.
		shadowOf(selector.getListView()).performItemClick(0);
		assertTrue(selector.isFinishing());
		Intent picked = shadowOf(selector).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		assertEquals(alpha, picked.getComponent());
		assertTrue(picked.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals("Alpha", picked.getStringExtra("TitleName"));

		AppSelector back = open();
		// Back with no result set leaves RESULT_CANCELED.
		back.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}
}
