/*
 * Tests SettingsActionFrag. A gesture row set to "12" opens AppSelector for a result, and the
 * returned pick sets the row's summary and that gesture's c_ and m_ preferences. The tests also
 * cover a cancelled pick, a result delivered to a recreated screen, a contact call shortcut, the
 * notification-access path, and how the area style and the free version enable rows. The screen is
 * built fresh for each test in the field initialisers.
 */
package com.talvovex.sidecuts;

import static com.talvovex.sidecuts.Apps.app;
import static com.talvovex.sidecuts.Apps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActionFragTest {

	/**
	 * JUnit makes a new instance for each test method, so every test starts from a newly created
	 * screen.
	 */
	ActivityController<SettingsActionFrag> screen = Robolectric.buildActivity(SettingsActionFrag.class).setup();
	SettingsActionFrag action = screen.get();

	ListPreference row(String key) {
		return (ListPreference) action.findPreference(key);
	}

	/** Sets a gesture row to "12" and returns the AppSelector it opens. */
	IntentForResult chooseApp(String key) {
		// The value change must start AppSelector at once. getNextStartedActivityForResult
		// consumes that start, so each call sees only its own.
		row(key).setValue("12");
		IntentForResult started = shadowOf(action).getNextStartedActivityForResult();
		assertEquals(AppSelector.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	void deliver(IntentForResult started, ActivityController<AppSelector> selector) {
		// Hands back AppSelector's own result code and intent, as the system would after it
		// finishes.
		shadowOf(action).receiveResult(started.intent, shadowOf(selector.get()).getResultCode(),
				shadowOf(selector.get()).getResultIntent());
	}

	/** A row set to "12" takes the picked app; a cancelled pick resets the row. */
	@Test
	public void gestureRowTakesThePickedApp() {
		Apps.install("com.a", "Alpha");
		IntentForResult started = chooseApp("prefRightActionTap");
		// Each gesture row uses its own request code: prefRightActionTap gives 7 here, and
		// prefLeftActionZ gives 20 below.
		assertEquals(7, started.requestCode);
		ActivityController<AppSelector> selector = Robolectric.buildActivity(AppSelector.class, started.intent).setup();
		// Position 0 is Alpha, the only launcher app installed.
		shadowOf(selector.get().getListView()).performItemClick(0);
		deliver(started, selector);

		assertEquals("Alpha", row("prefRightActionTap").getSummary());
		// The label is saved under c_right1 and the intent URI under m_right1; the URI writes
		// component com.a/com.a.Main in its short form, com.a/.Main.
		assertEquals("Alpha", prefs().getString("c_right1", ""));
		assertTrue(prefs().getString("m_right1", "").contains("component=com.a/.Main"));

		started = chooseApp("prefLeftActionZ");
		assertEquals(20, started.requestCode);
		// A cancelled pick resets the stored value to "1", whose summary reads "Sidebar".
		shadowOf(action).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("1", prefs().getString("prefLeftActionZ", ""));
		assertEquals("Sidebar", row("prefLeftActionZ").getSummary());
	}

	/** A pick that returns to a screen recreated meanwhile still reaches its row. */
	@Test
	public void pickReachesTheRecreatedScreen() {
		Apps.install("com.a", "Alpha");
		IntentForResult started = chooseApp("prefLeftActionTap");
		ActivityController<AppSelector> selector = Robolectric.buildActivity(AppSelector.class, started.intent).setup();
		shadowOf(selector.get().getListView()).performItemClick(0);
		Bundle state = new Bundle();
		// The screen saves its state and is destroyed while AppSelector is still open, as when the
		// system reclaims the activity.
		screen.pause().saveInstanceState(state).stop().destroy();
		action = Robolectric.buildActivity(SettingsActionFrag.class).create(state).get();
		// Delivered straight to the new instance, so the request code alone must identify the row
		// the pick belongs to.
		action.onActivityResult(started.requestCode, shadowOf(selector.get()).getResultCode(),
				shadowOf(selector.get()).getResultIntent());

		assertEquals("Alpha", row("prefLeftActionTap").getSummary());
		assertEquals("Alpha", prefs().getString("c_left1", ""));
	}

	/** A picked call shortcut is titled with the contact's name and number type. */
	@Test
	public void callShortcutIsTitledFromContacts() {
		// A stub provider serves the ContactsContract authority, and one phone row with a mobile
		// type is inserted for 5550100.
		Robolectric.buildContentProvider(ContactsStub.class).create(ContactsContract.AUTHORITY);
		ContentValues contact = new ContentValues();
		contact.put(Phone.CONTACT_ID, 7);
		contact.put(Phone.DISPLAY_NAME, "Anna Berg");
		contact.put(Phone.NUMBER, "5550100");
		contact.put(Phone.TYPE, Phone.TYPE_MOBILE);
		app().getContentResolver().insert(Phone.CONTENT_URI, contact);
		Apps.install("com.dial", "Direct dial", Intent.ACTION_CREATE_SHORTCUT);

		IntentForResult started = chooseApp("prefBotActionTap");
		ActivityController<AppSelector> selector = Robolectric.buildActivity(AppSelector.class, started.intent).setup();
		// The last row is "Direct dial", the only shortcut provider.
		shadowOf(selector.get().getListView()).performItemClick(selector.get().getListAdapter().getCount() - 1);
		IntentForResult provider = shadowOf(selector.get()).getNextStartedActivityForResult();
		// Simulates the provider returning an ACTION_CALL shortcut for tel:5550100 together with
		// the contact's name.
		shadowOf(selector.get()).receiveResult(provider.intent, Activity.RESULT_OK, new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100")))
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Anna Berg"));
		deliver(started, selector);

		assertEquals("Call Anna Berg, Mobile", row("prefBotActionTap").getSummary());
		assertEquals("Call Anna Berg, Mobile", prefs().getString("c_bot1", ""));
	}

	/** A notification gesture asks for access; back from the settings, the notify apps open. */
	@Test
	public void notificationGestureLeadsToTheNotifyApps() {
		row("prefBotActionZ").setValue("47");
		// Confirming the dialog starts a screen for result with request code 200. Any OK result
		// from it then opens MyAppsList for addNotifyApps.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Apps.idle();
		IntentForResult settings = shadowOf(action).getNextStartedActivityForResult();
		assertEquals(200, settings.requestCode);
		shadowOf(action).receiveResult(settings.intent, Activity.RESULT_OK, null);
		IntentForResult list = shadowOf(action).getNextStartedActivityForResult();
		assertEquals(MyAppsList.class.getName(), list.intent.getComponent().getClassName());
		assertEquals("addNotifyApps", list.intent.getStringExtra(Intent.EXTRA_TITLE));
	}

	/** An area set to "1" disables its rows; the free version locks up, down and Z. */
	@Test
	public void areaStyleAndFreeVersionRuleTheRows() {
		// The "320" preference already exists as false once the screen is set up.
		assertTrue(prefs().contains("320"));
		assertFalse(prefs().getBoolean("320", true));
		// Setting prefAreaStyle1 to "1" disables the left rows and shows "Off". The right and
		// bottom tap rows stay enabled, while the up-swipe and Z rows are disabled by the
		// free-version lock.
		row("prefAreaStyle1").setValue("1");

		assertFalse(action.findPreference("prefLeftActionTap").isEnabled());
		assertFalse(action.findPreference("prefLeftActionShortBack").isEnabled());
		assertTrue(action.findPreference("prefRightActionTap").isEnabled());
		assertTrue(action.findPreference("prefBotActionDbTap").isEnabled());
		assertFalse(action.findPreference("prefRightActionUpSwipe").isEnabled());
		assertFalse(action.findPreference("prefBotActionZ").isEnabled());
		// Even a locked row keeps its icon.
		assertNotNull(action.findPreference("prefBotActionZ").getIcon());
		assertEquals("Off", row("prefAreaStyle1").getSummary());
	}
}
