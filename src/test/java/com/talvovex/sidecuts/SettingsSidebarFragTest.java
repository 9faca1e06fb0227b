/*
 * Robolectric tests for the sidebar settings screen of MainAnim. open() opens the first header and
 * sets the shared fields main and service, so each test must call it before pick() or before
 * reading either field. Each test taps preferences and plays MyAppsList's result back into main.
 * It then checks what was saved in the preferences and what the GestureDetector returned by
 * Apps.bindSidebar holds (favs, notifyApps, recentExcl).
 */
package com.talvovex.sidecuts;

import static com.talvovex.sidecuts.Apps.app;
import static com.talvovex.sidecuts.Apps.idle;
import static com.talvovex.sidecuts.Apps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsSidebarFragTest {

	/**
	 * Replaced by listReturnsToRecreatedSettings with a controller rebuilt from saved state;
	 * pick() always uses the current one.
	 */
	ActivityController<MainAnim> main;
	/**
	 * Read after saving, to check that a saved list also reached this object, not only the
	 * preferences.
	 */
	GestureDetector service;

	/** Opens the sidebar settings from the launcher screen, with prefRunning as given. */
	SettingsSidebarFrag open(boolean running) {
		// commit writes synchronously, so prefRunning is in place before the activity and its
		// fragment read it during setup.
		prefs().edit().putBoolean("prefRunning", running).commit();
		service = Apps.bindSidebar();
		main = Robolectric.buildActivity(MainAnim.class).setup();
		// The first header is taken to be the sidebar settings. idle() then runs the posted
		// fragment transaction so getFragments() contains it. If another fragment were first, the
		// cast below would throw ClassCastException.
		shadowOf(main.get().getListView()).performItemClick(0);
		idle();
		return (SettingsSidebarFrag) main.get().getFragmentManager().getFragments().get(0);
	}

	static void click(SettingsSidebarFrag frag, String key) {
		// Going through the preference screen runs the fragment's click handling as a real tap
		// would. idle() then runs whatever that posted, such as a dialog or a started activity.
		frag.findPreference(key).performClick(frag.getPreferenceScreen());
		idle();
	}

	/** Plays the screen that frag started: MyAppsList taps the rows, then the result comes back. */
	IntentForResult pick(SettingsSidebarFrag frag, String key, int... rows) {
		click(frag, key);
		// Removes the started activity from the queue. It is null if the click started nothing,
		// which makes the next line throw.
		IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		ActivityController<MyAppsList> list = Apps.saveList(started.intent, rows);
		// Only the list's result code is forwarded, with null data; the list is expected to have
		// already saved its choice in the preferences.
		shadowOf(main.get()).receiveResult(started.intent, shadowOf(list.get()).getResultCode(), null);
		return started;
	}

	/** The gesture screen's switch turns the sidebar settings on; pro items stay locked. */
	@Test
	public void runningSwitchBindsTheServiceAndEnablesItems() {
		SettingsSidebarFrag frag = open(false);
		assertFalse(frag.findPreference("myApps_1").isEnabled());
		assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());

		// A separate SettingsActionFrag turns prefRunning on. The pause and resume of main make
		// the still-open sidebar fragment pick the change up.
		SettingsActionFrag action = Robolectric.setupActivity(SettingsActionFrag.class);
		action.findPreference("prefRunning").performClick(action.getPreferenceScreen());
		main.pause().resume();
		idle();

		assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
		assertTrue(frag.findPreference("myApps_1").isEnabled());
		assertTrue(frag.findPreference("prefKeyb").isEnabled());
		// myApps_3 stays disabled even with the sidebar running, yet it carries an icon.
		assertFalse(frag.findPreference("myApps_3").isEnabled());
		assertNotNull(frag.findPreference("myApps_3").getIcon());
	}

	/** The checked apps are saved under the list's key, re-checked, and reloaded. */
	@Test
	public void favouritesAreSavedRestoredAndReloaded() {
		Apps.install("com.a", "Alpha");
		Apps.install("com.b", "Beta");
		Apps.install("com.c", "Gamma");
		// Rows 0 and 2 are Alpha and Gamma, so two favourites are expected and Beta is left out.
		IntentForResult started = pick(open(true), "myApps_2", 0, 2);

		// The request code 2 matches the digit of myApps_2, and EXTRA_TITLE carries the preference
		// key the list saves under.
		assertEquals(2, started.requestCode);
		assertEquals("appsFav2", started.intent.getStringExtra(Intent.EXTRA_TITLE));
		// split takes a regex, so the bar is escaped; an unescaped "|" would split between every
		// character.
		String[] saved = Apps.pref("appsFav2").split("\\|");
		assertEquals(2, saved.length);
		assertTrue(saved[0].contains("component=com.a/.Main"));
		assertEquals(2, service.favs.get("appsFav2").size());

		// A fresh list built from the same intent must re-check exactly the saved rows, 0 and 2.
		MyAppsList again = Robolectric.buildActivity(MyAppsList.class, started.intent).setup().get();
		assertTrue(again.getListView().isItemChecked(0));
		assertFalse(again.getListView().isItemChecked(1));
		assertTrue(again.getListView().isItemChecked(2));
	}

	/** A list that returns to settings recreated meanwhile is kept, with no crash. */
	@Test
	public void listReturnsToRecreatedSettings() {
		Apps.install("com.a", "Alpha");
		click(open(true), "myApps_1");
		IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		Bundle state = new Bundle();
		// Settings is destroyed with its state saved before the list answers, and the list saves
		// row 0 meanwhile.
		main.pause().saveInstanceState(state).stop().destroy();
		ActivityController<MyAppsList> list = Apps.saveList(started.intent, 0);
		main = Robolectric.buildActivity(MainAnim.class).create(state).start();
		Fragment again = main.get().getFragmentManager().getFragments().get(0);
		// The result goes straight to the fragment restored from state, before resume, the moment
		// it must cope with.
		again.onActivityResult(started.requestCode, shadowOf(list.get()).getResultCode(), null);
		main.resume();

		assertTrue(Apps.pref("appsFav1").contains("component=com.a/.Main"));
	}

	/** A shortcut picked in MyAppsList joins the list, uses a slot and outlives a re-save. */
	@Test
	public void shortcutJoinsTheFavouritesAndIsKept() {
		Apps.install("com.a", "Alpha");
		Apps.install("com.b", "Beta");
		Apps.install("com.web", "Web links", Intent.ACTION_CREATE_SHORTCUT);
		SettingsSidebarFrag frag = open(true);
		pick(frag, "myApps_1", 0);

		click(frag, "myApps_1");
		IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		ActivityController<MyAppsList> list = Robolectric.buildActivity(MyAppsList.class, started.intent).setup();
		RoboMenu menu = new RoboMenu(app());
		// The first menu item switches the list to shortcut providers, so row 0 is com.web, the
		// only app offering ACTION_CREATE_SHORTCUT.
		list.get().onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		idle();
		list.get().getListView().getChildAt(0).performClick();
		IntentForResult provider = shadowOf(list.get()).getNextStartedActivityForResult();
		assertEquals("com.web.Main", provider.intent.getComponent().getClassName());
		// The provider's answer: a target intent, a name and an icon resource, as
		// ACTION_CREATE_SHORTCUT results carry them.
		Intent made = new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW).setPackage("com.web"))
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "News")
				.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(app(), R.drawable.pro_item_bl));
		shadowOf(list.get()).receiveResult(provider.intent, Activity.RESULT_OK, made);
		assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
		// Unlike pick(), the list's result intent is forwarded this time, since the shortcut
		// travels in it.
		shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());

		String[] saved = Apps.pref("appsFav1").split("\\|");
		assertEquals(2, saved.length);
		// Intent.toUri encodes string extras as "S.key=value", so the shortcut is stored with its
		// icon package.
		assertTrue(saved[1].contains("S.IconResPn=com.talvovex.sidecuts;"));
		assertEquals("News", service.favs.get("appsFav1").get(1).getStringExtra("TitleName"));

		// Picking Beta keeps the shortcut. The order becomes com.a, News, then com.b, with the new
		// pick after the kept shortcut.
		pick(frag, "myApps_1", 1);
		saved = Apps.pref("appsFav1").split("\\|");
		assertEquals(3, saved.length);
		assertTrue(saved[0].contains("component=com.a/.Main"));
		assertTrue(saved[1].contains("S.TitleName=News"));
		assertTrue(saved[2].contains("component=com.b/.Main"));
	}

	/** The notification apps and the excluded recents are saved and reloaded. */
	@Test
	public void notifyAndExcludedListsReachTheService() {
		Apps.install("com.a", "Alpha");
		Apps.install("com.b", "Beta");
		SettingsSidebarFrag frag = open(true);
		// addNotify and excludeRecents start the list with request codes 5 and 6; the service
		// receives package names.
		assertEquals(5, pick(frag, "addNotify", 0).requestCode);
		assertEquals(6, pick(frag, "excludeRecents", 1).requestCode);

		assertEquals(Collections.singletonList("com.a"), service.notifyApps);
		assertEquals(Collections.singletonList("com.b"), service.recentExcl);
	}

	/** The sidebar settings' dialog opens the sidebar with its OK. */
	@Test
	public void limitDialogOkOpensTheSidebar() {
		SettingsSidebarFrag frag = open(true);
		frag.showDlg();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.max_items), shadowOf(dialog).getMessage());
		// The negative button is the one that opens the sidebar here.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNotNull(Apps.sidebar());
	}

	/** A notification setting asks for notification access unless the listener runs. */
	@Test
	public void notificationSettingAsksForAccess() {
		SettingsSidebarFrag frag = open(true);
		click(frag, "prefNotifShort");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.pref_notif), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", started.intent.getAction());
		assertEquals(200, started.requestCode);

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), NotificationService.class);
		// Listing NotificationService as running makes the second setting skip the access dialog.
		// The reset beforehand makes the null check prove that no new dialog appeared.
		shadowOf(app().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
		ShadowAlertDialog.reset();
		click(frag, "prefNotifPush");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Without Xposed, switching recents removal on only warns. */
	@Test
	public void recentsRemovalWarnsWithoutXposed() {
		click(open(true), "prefRecRemove");
		assertEquals("Xposed Framework not found!", ShadowToast.getTextOfLatestToast());
	}

	/** A list setting's summary is its chosen entry. */
	@Test
	public void listSummaryIsTheChosenEntry() {
		ListPreference order = (ListPreference) open(true).findPreference("prefListOrderSb");
		// The unchanged list shows "Favourites first", and value "2" maps to "Recent apps first".
		assertEquals("Favourites first", order.getSummary());
		order.setValue("2");
		assertEquals("Recent apps first", order.getSummary());
	}
}
