/*
 * Two tests. The first feeds posted and removed notifications to NotificationService, then checks
 * the broadcasts it sends and what happens to its active notifications after clear requests. The
 * second saves lists through MyAppsList, posts notifications and sets recent tasks, then checks
 * the rows, order and taps of GestureDetector.sideBar. Each notification's content intent carries
 * its own action, so the started activity shows which row was opened.
 */
package com.talvovex.sidecuts;

import static com.talvovex.sidecuts.Apps.app;
import static com.talvovex.sidecuts.Apps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureDetectorTest {

	static Notification notification(String action) {
		// Each notification's content intent starts an activity with the given action, so a test
		// can tell the rows apart by what was started.
		return new Notification.Builder(app(), "n").setContentIntent(PendingIntent.getActivity(app(), 0,
				new Intent(action), PendingIntent.FLAG_IMMUTABLE)).build();
	}

	static StatusBarNotification posted(String pkg, Notification n) {
		// Notification id 1, with the package given as both package and op package; the remaining
		// fields are null or zero.
		return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0);
	}

	static String title(ListView bar, int row) {
		// Builds a fresh row view from the adapter instead of reading laid-out children, so a
		// title can be read without layout.
		return ((TextView) bar.getAdapter().getView(row, null, bar).findViewById(R.id.title)).getText().toString();
	}

	static ActivityManager.RecentTaskInfo task(ComponentName app) {
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		// sideBar takes the package from the base intent's component.
		task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(app);
		return task;
	}

	/** Posted and removed notifications of launchable apps are broadcast; clear requests cancel. */
	@Test
	public void notificationsAreBroadcastAndCleared() {
		Apps.install("com.a", "Alpha");
		Apps.install("com.android.contacts", "Contacts");
		NotificationService listener = Robolectric.setupService(NotificationService.class);
		Notification n = notification("open");
		listener.onNotificationPosted(posted("com.a", n));
		// com.hidden, which the test does not install, produces no broadcast. com.android.phone,
		// also not installed, does; the assertion below fixes both outcomes.
		listener.onNotificationPosted(posted("com.hidden", n));
		listener.onNotificationPosted(posted("com.android.phone", n));
		listener.onNotificationRemoved(posted("com.a", n));

		List<String> sent = new ArrayList<String>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			// Every broadcast, the remove included, carries the notification's content intent.
			assertEquals(n.contentIntent, intent.getParcelableExtra("pendingIntent"));
			sent.add(intent.getStringExtra("Action") + " " + intent.getStringExtra("PkgName"));
		}
		assertEquals(Arrays.asList("add com.a", "add com.android.phone", "remove com.a"), sent);

		ShadowNotificationListenerService active = Shadow.extract(listener);
		active.addActiveNotification("com.a", 1, n);
		active.addActiveNotification("com.b", 2, n);
		active.addActiveNotification("com.a", 3, n);
		// clearPkg cancels every active notification of com.a, ids 1 and 3 alike, and leaves
		// com.b's.
		app().sendBroadcast(new Intent("com.talvovex.sidecuts").putExtra("PkgName", "com.a").putExtra("Action", "clearPkg"));
		idle();
		assertEquals(1, listener.getActiveNotifications().length);
		assertEquals("com.b", listener.getActiveNotifications()[0].getPackageName());
		// clearAll needs no PkgName and cancels everything that remains.
		app().sendBroadcast(new Intent("com.talvovex.sidecuts").putExtra("Action", "clearAll"));
		idle();
		assertEquals(0, listener.getActiveNotifications().length);
	}

	/** The sidebar shows the favourites, the notify apps' notifications and the recents. */
	@Test
	public void sidebarShowsAndOpensItsRows() {
		ComponentName alpha = Apps.install("com.a", "Alpha");
		Apps.install("com.b", "Beta");
		ComponentName gamma = Apps.install("com.c", "Gamma");
		// Rows are taken in label order Alpha, Beta, Gamma: Alpha becomes the favourite, Beta the
		// notify app and Gamma the excluded recent.
		Apps.saveList("appsFav1", 0);
		Apps.saveList("addNotifyApps", 1);
		Apps.saveList("excludeRecents", 2);
		GestureDetector service = Robolectric.setupService(GestureDetector.class);
		NotificationService listener = Robolectric.setupService(NotificationService.class);
		listener.onNotificationPosted(posted("com.b", notification("open.b")));
		// com.a is not a notify app, so GestureDetector's receiver drops its add.
		listener.onNotificationPosted(posted("com.a", notification("open.a")));
		// Runs the queued broadcasts so GestureDetector's receiver stores Beta's PendingIntent.
		idle();
		// Gamma's task is excluded and Alpha's is kept.
		shadowOf(app().getSystemService(ActivityManager.class)).setRecentTasks(Arrays.asList(task(gamma), task(alpha)));

		service.sideBar("appsFav1");
		ListView bar = Apps.sidebar();
		// Three rows: Alpha from appsFav1, Beta's notification, and the recent Alpha.
		assertEquals(3, bar.getAdapter().getCount());
		assertEquals("Alpha", title(bar, 0));
		assertEquals("Beta", title(bar, 1));
		assertEquals("Alpha", title(bar, 2));

		// Row 1 is the notification row, so its PendingIntent starts "open.b" and the last
		// broadcast is the clearPkg for com.b.
		shadowOf(bar).performItemClick(1);
		idle();
		assertEquals("open.b", shadowOf(app()).getNextStartedActivity().getAction());
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		assertEquals("clearPkg", sent.get(sent.size() - 1).getStringExtra("Action"));
		assertEquals("com.b", sent.get(sent.size() - 1).getStringExtra("PkgName"));
		assertNull(Apps.sidebar());

		service.sideBar("appsFav1");
		shadowOf(Apps.sidebar()).performItemClick(0);
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(alpha, started.getComponent());
		// A favourite is started with FLAG_ACTIVITY_NEW_TASK; masking ignores any other flags.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		// "null" names no list, so only Beta's notification, which clearPkg did not remove from
		// GestureDetector's map, and the recent Alpha remain.
		service.sideBar("null");
		assertEquals(2, Apps.sidebar().getAdapter().getCount());

		// Both services take the notification broadcasts from this app alone.
		for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
			// Checked by masking, so receivers may set other flag bits as well.
			assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
		}
	}
}
