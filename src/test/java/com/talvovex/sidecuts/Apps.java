/*
 * Test helpers shared by the suites: fake installs through the shadow PackageManager, a binder for
 * the sidebar service, list saving by tapping rows in MyAppsList, and lookups of the overlay
 * window and saved preferences. Everything goes through the Robolectric application, which is
 * reset for each test.
 */
package com.talvovex.sidecuts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Plays Android's part for the tests: installed apps, the bound sidebar service, saved lists. */
class Apps {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs package pkg with one activity pkg.Main, labelled label, answering action. */
	static ComponentName install(String pkg, String label, String action) {
		// Both the package and its activity get the label, because ResolveInfo rows show the
		// activity's label while GestureDetector.appLabel reads the application's label.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).installPackage(info);
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		ActivityInfo activity = shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
		activity.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(action);
		// Only ACTION_MAIN filters get CATEGORY_LAUNCHER, which matches AppSelector's launcher
		// query. Other actions, such as ACTION_CREATE_SHORTCUT, get a bare filter.
		if (action.equals(Intent.ACTION_MAIN)) {
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		try {
			shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return component;
	}

	static ComponentName install(String pkg, String label) {
		return install(pkg, label, Intent.ACTION_MAIN);
	}

	/** Creates the sidebar service and hands its binder to bindService, as Android does. */
	static GestureDetector bindSidebar() {
		GestureDetector service = Robolectric.setupService(GestureDetector.class);
		// After this, a bindService call for the GestureDetector component connects to this same
		// instance.
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), GestureDetector.class), service.onBind(null));
		return service;
	}

	/** Taps the rows of MyAppsList at the given positions, then leaves it. */
	static ActivityController<MyAppsList> saveList(Intent intent, int... rows) {
		ActivityController<MyAppsList> list = Robolectric.buildActivity(MyAppsList.class, intent).setup();
		for (int row : rows) {
			tap(list.get().getListView(), row);
		}
		// Returned paused, so a test can carry the lifecycle on from here.
		return list.pause();
	}

	/** Taps a row of MyAppsList as a finger does: the row's own click listener. */
	static void tap(ListView view, int row) {
		// performClick on the child runs the row's own listener, not the list's item-click path.
		// getChildAt only returns rows that are laid out, so the row must be on screen, which is
		// why MyAppsListTest asks for a tall screen.
		view.getChildAt(row).performClick();
		// Running the queue after each tap lets the tap's work finish before the next tap.
		idle();
	}

	/** Runs what is queued on the main thread: broadcasts, dialog clicks, layout. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ActivityController<MyAppsList> saveList(String key, int... rows) {
		return saveList(new Intent(app(), MyAppsList.class).putExtra(Intent.EXTRA_TITLE, key), rows);
	}

	/** The sidebar's overlay window, or null when none is shown. */
	static ListView sidebar() {
		// Returns the first ListView among the window manager's added views, since GestureDetector
		// adds its sidebar as a bare ListView.
		ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(WindowManager.class));
		for (View view : wm.getViews()) {
			if (view instanceof ListView) {
				return (ListView) view;
			}
		}
		return null;
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static String pref(String key) {
		// Uses the same "none" default that GestureDetector.loadList treats as nothing stored.
		return prefs().getString(key, "none");
	}
}
