/*
 * Watches notifications posted and removed by other apps and rebroadcasts each one, within this
 * app only, on the action "com.talvovex.sidecuts". Each broadcast carries the posting package, an
 * "add" or "remove" action and the notification's content PendingIntent. A notification is
 * forwarded only when its package has a launch intent and it has a content intent. For the
 * service's lifetime, an inner receiver listens on the same action and cancels notifications on
 * "clearAll" or "clearPkg". The service's own "add" and "remove" broadcasts also reach that
 * receiver, but they match neither branch.
 */
package com.talvovex.sidecuts;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

public class NotificationService extends NotificationListenerService {

    static ActivityInfo ai;

	SharedPreferences myPreference;

	SharedPreferences.Editor editor;

	ArrayList<String> stringListOpen = null;

	@Override
	public void onCreate() {
		super.onCreate();
		nlServiceReceiver = new NLServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talvovex.sidecuts");
		// Not exported, so only broadcasts from within this app reach the receiver.
		registerReceiver(nlServiceReceiver,filter,RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate and ends the receiver's lifetime with the
		// service.
		unregisterReceiver(nlServiceReceiver);
	}

	private NLServiceReceiver nlServiceReceiver;

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		addNotification(sbn);
	}

	public void addNotification(StatusBarNotification sbn) {
		Notification mNotification = sbn.getNotification();
		String pkg=sbn.getPackageName();
		// Phone notifications are checked against the contacts app's launch intent, but the
		// broadcast still reports the original package from sbn.
		if (pkg.equals("com.android.phone")){
			pkg="com.android.contacts";
		}
		// A null launch intent means the package has no launchable activity, and the notification
		// is then dropped.
		Intent nintent=getPackageManager().getLaunchIntentForPackage(pkg);
		PendingIntent pendingIntent = mNotification.contentIntent;
		if (mNotification != null) {
			if (nintent != null) {
				if (pendingIntent != null) {
					Intent intent = new Intent("com.talvovex.sidecuts");
					intent.setPackage(getPackageName());
					intent.putExtra("PkgName", sbn.getPackageName());
					intent.putExtra("Action", "add");
					intent.putExtra("pendingIntent", pendingIntent);
					sendBroadcast(intent);
				}
			}
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		Notification mNotification = sbn.getNotification();
		String pkg=sbn.getPackageName();
		if (pkg.equals("com.android.phone")){
			pkg="com.android.contacts";
		}
		Intent nintent=getPackageManager().getLaunchIntentForPackage(pkg);
		PendingIntent pendingIntent = mNotification.contentIntent;
		if (mNotification != null) {
			if (nintent != null) {
				if (pendingIntent != null) {
					Intent intent = new Intent("com.talvovex.sidecuts");
					intent.setPackage(getPackageName());
					intent.putExtra("PkgName", sbn.getPackageName());
					intent.putExtra("Action", "remove");
					intent.putExtra("pendingIntent", pendingIntent);
					sendBroadcast(intent);
				}
			}
		}
	}

	class NLServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Both extras come from the sender's intent, and "Action" must be present for the
				// comparisons below.
				String pkgName = intent.getExtras().getString("PkgName");
				String action = intent.getExtras().getString("Action");
				if (action.equals("clearAll")) {
					cancelAllNotifications();
				} else if (action.equals("clearPkg")) {
					// Scans every active notification and cancels each one whose package equals
					// PkgName by its key, so all of that package's notifications go.
					StatusBarNotification[] dn = getActiveNotifications();
					for (StatusBarNotification sbno : dn) {
						if (sbno.getPackageName().equals(pkgName)) {
							cancelNotification(sbno.getKey());
						}
					}
				}
			}
		}
	}

}
