/*
 * Tests WindowSizeService. connect() stores prefKeyb before creating the service, so each service
 * reads the value given. The typing test drives time on the main looper to check when the mHide
 * preference is cleared. The notification test calls the static CancelNotification directly.
 */
package com.talvovex.sidecuts;

import static com.talvovex.sidecuts.Apps.app;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WindowSizeServiceTest {

	SharedPreferences prefs = Apps.prefs();

	WindowSizeService connect(boolean keyb) {
		prefs.edit().putBoolean("prefKeyb", keyb).commit();
		// setupService only creates the service, so onServiceConnected, which the system calls for
		// an accessibility service, is called by hand.
		WindowSizeService service = Robolectric.setupService(WindowSizeService.class);
		service.onServiceConnected();
		return service;
	}

	static void wait(int seconds) {
		// Advances the main looper's clock, running every delayed task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Typing sets mHide until 7 s after the last text event; with prefKeyb off nothing changes. */
	@Test
	public void typingHidesForSevenSeconds() {
		WindowSizeService service = connect(true);
		service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED));
		assertTrue(prefs.getBoolean("mHide", false));
		// Trace: a text event at 0 s and a selection change at 5 s restart the timer, so mHide
		// still holds at 10 s and is cleared at 12 s, 7 s after the last event.
		wait(5);
		service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED));
		wait(5);
		assertTrue(prefs.getBoolean("mHide", false));
		wait(2);
		// The default true makes this pass only if false was actually written.
		assertFalse(prefs.getBoolean("mHide", true));

		// With prefKeyb off, mHide was already false, so the check shows that the event did not
		// set it.
		service = connect(false);
		service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED));
		assertFalse(prefs.getBoolean("mHide", true));
	}

	/** CancelNotification cancels the notification of that id. */
	@Test
	public void cancelNotificationCancelsThatId() {
		NotificationManager manager = app().getSystemService(NotificationManager.class);
		manager.notify(5, new Notification.Builder(app(), "n").build());
		manager.notify(6, new Notification.Builder(app(), "n").build());
		WindowSizeService.CancelNotification(app(), 5);
		assertNull(shadowOf(manager).getNotification(5));
		// Notification 6 must survive, so only the given id is cancelled.
		assertTrue(shadowOf(manager).getNotification(6) != null);
	}
}
