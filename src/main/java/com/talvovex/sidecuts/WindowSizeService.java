/*
 * When the "prefKeyb" preference is on, sets the shared preference flag "mHide" to true on any
 * text change or text selection event. It clears the flag 7 seconds after the last such event.
 * Each event cancels and reposts the pending reset, so steady typing keeps the flag true. For
 * example, events at 0 s and 5 s clear the flag at 12 s. Preferences are only opened in
 * onServiceConnected, so events rely on that having run first.
 */
package com.talvovex.sidecuts;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public class WindowSizeService extends AccessibilityService {

    /**
     * Bound to the looper of the thread that constructs the service, so mWait runs there.
     */
    final Handler handler = new Handler();

	SharedPreferences myPreference;
	SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
		if(myPreference.getBoolean("prefKeyb", false)) {
			switch (event.getEventType()) {
				case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED: {

					Boolean mHide=myPreference.getBoolean("mHide", false);
					// Writes only when the flag flips, and commit saves synchronously; otherwise
					// only the timer restarts.
					if (!mHide) {
						editor.putBoolean("mHide", true);
						editor.commit();
						handler.removeCallbacks(mWait);
						handler.postDelayed(mWait, 7000);
					} else if (mHide) {
						handler.removeCallbacks(mWait);
						handler.postDelayed(mWait, 7000);
					}
					break;
				}
				case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED: {

					Boolean mHide=myPreference.getBoolean("mHide", false);
					if (!mHide) {
						editor.putBoolean("mHide", true);
						editor.commit();
						handler.removeCallbacks(mWait);
						handler.postDelayed(mWait, 7000);
					} else if (mHide) {
						handler.removeCallbacks(mWait);
						handler.postDelayed(mWait, 7000);
					}
					break;
				}
			}
		}
	}
    /**
     * Resets the flag once no text event has come for 7 seconds.
     */
    Runnable mWait = new Runnable() {
        public void run() {

			Boolean mHide=myPreference.getBoolean("mHide", false);
			if (mHide) {
				editor.putBoolean("mHide", false);
				editor.commit();
			}

        }
    };

    @Override
    public void onInterrupt() {
    }

	/**
	 * Static helper that cancels this app's notification with the given id through
	 * NotificationManager.
	 */
	public static void CancelNotification(Context ctx, int notifyId) {
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(notifyId);
	}

    @Override
    public void onServiceConnected() {
        Log.i("scsc","onServiceConnected");
        setServiceInfo();

		// Both fields must be set here, before events arrive, since onAccessibilityEvent and mWait
		// use them.
		myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		editor = myPreference.edit();
    }

    private void setServiceInfo() {
        final AccessibilityServiceInfo info =  new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED | AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_HAPTIC;
        // The system delivers events of each type at most once per 500 ms.
        info.notificationTimeout = 500;
        setServiceInfo(info);
    }

}
