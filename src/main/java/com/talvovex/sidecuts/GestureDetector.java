/*
 * Bound service that, in onCreate, loads four favourite lists and two package lists from the
 * default SharedPreferences, then listens for this app's own notification broadcasts. sideBar
 * builds rows in a fixed order: the favourites of the requested list, then one row per notify app
 * with a waiting notification, then the recent tasks whose package is not excluded. It adds the
 * rows as a ListView overlay at the start edge. A tapped row starts its intent or sends its
 * PendingIntent, and then the overlay is removed. The public init and set methods reread their
 * preference, so calling one again refreshes its cached list.
 */
package com.talvovex.sidecuts;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The sidebar service: keeps the lists saved in MyAppsList and the waiting notifications of the
 * notify apps, and shows them with the recent apps as an overlay window.
 */
public class GestureDetector extends Service {

	/**
	 * Returned from onBind so a client in the same process can reach this instance through
	 * getService.
	 */
	private final IBinder mBinder = new LocalBinder();
	SharedPreferences myPreference;
	/**
	 * Keyed by the preference key the list was read from, such as "appsFav1"; sideBar looks a list
	 * up by that same string.
	 */
	HashMap<String, ArrayList<Intent>> favs = new HashMap<String, ArrayList<Intent>>();
	/**
	 * notifyApps and recentExcl hold one package name per stored intent, taken from its PkgName
	 * extra, and are only tested with contains, so their order has no effect.
	 */
	ArrayList<String> notifyApps;
	ArrayList<String> recentExcl;
	/**
	 * Insertion-ordered with one entry per package. A second "add" for a package replaces its
	 * PendingIntent but keeps its first position, so notification rows follow the order in which
	 * apps first posted.
	 */
	LinkedHashMap<String, PendingIntent> notifications = new LinkedHashMap<String, PendingIntent>();
	private WindowManager mWindowManager;
	private View mSideBar;

	public class LocalBinder extends Binder {
		GestureDetector getService() {
			return GestureDetector.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		initFav1();
		initFav2();
		initFav3();
		initFav4();
		// notifyApps must be loaded before the receiver is registered, because onReceive calls
		// contains on it.
		setNotify();
		setRecent();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talvovex.sidecuts");
		// RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from this app.
		registerReceiver(notifyReceiver, filter, RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(notifyReceiver);
		// Removes the overlay so no window outlives the service.
		removeSideBar();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void initFav1() {
		favs.put("appsFav1", loadList("appsFav1"));
	}

	public void initFav2() {
		favs.put("appsFav2", loadList("appsFav2"));
	}

	public void initFav3() {
		favs.put("appsFav3", loadList("appsFav3"));
	}

	public void initFav4() {
		favs.put("appsFav4", loadList("appsFav4"));
	}

	public void setNotify() {
		notifyApps = loadPackages("addNotifyApps");
	}

	public void setRecent() {
		recentExcl = loadPackages("excludeRecents");
	}

	/**
	 * Reads a list as MyAppsList writes it: intent URIs joined by "|", "none" when nothing is
	 * stored; parsing stops at the first empty segment.
	 */
	private ArrayList<Intent> loadList(String key) {
		ArrayList<Intent> list = new ArrayList<Intent>();
		String stored = myPreference.getString(key, "none");
		if (!stored.equals("none")) {
			// split takes a regular expression, so the pipe is escaped. Trailing empty strings are
			// dropped by split, which means the break only acts on an empty segment in the middle:
			// "A||B" yields just A.
			for (String flat : stored.split("\\|")) {
				if (flat.equals(""))
					break;
				try {
					list.add(Intent.parseUri(flat, 0));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	private ArrayList<String> loadPackages(String key) {
		ArrayList<String> packages = new ArrayList<String>();
		for (Intent intent : loadList(key)) {
			// A stored intent without a PkgName extra adds null to the list.
			packages.add(intent.getStringExtra("PkgName"));
		}
		return packages;
	}

	/**
	 * Keeps the newest PendingIntent of each notify app, and drops it when its notification goes.
	 */
	private final BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String pkgName = intent.getStringExtra("PkgName");
			String action = intent.getStringExtra("Action");
			// Broadcasts for packages outside notifyApps are ignored. Any Action other than add or
			// remove, such as the clearPkg that Row.open sends, leaves the map unchanged.
			if (!notifyApps.contains(pkgName)) {
				return;
			}
			if ("add".equals(action)) {
				notifications.put(pkgName, intent.getParcelableExtra("pendingIntent"));
			} else if ("remove".equals(action)) {
				notifications.remove(pkgName);
			}
		}
	};

	/**
	 * One row of the sidebar: an intent to start, or a notification's PendingIntent to send.
	 */
	private class Row {
		String title;
		Drawable icon;
		Intent intent;
		String pkg;
		PendingIntent pending;

		Row(String title, Intent intent, String pkg, PendingIntent pending) {
			this.title = title;
			this.intent = intent;
			this.pkg = pkg;
			this.pending = pending;
			PackageManager pm = getPackageManager();
			try {
				// Intent rows show the activity's icon and notification rows show the
				// application's icon. An unknown activity or package falls back to the default
				// activity icon.
				icon = intent != null ? pm.getActivityIcon(intent) : pm.getApplicationIcon(pkg);
			} catch (PackageManager.NameNotFoundException e) {
				icon = pm.getDefaultActivityIcon();
			}
		}

		void open() {
			if (pending == null) {
				// The copy keeps the stored favourite free of the added flag.
				// FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task to start
				// into.
				startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return;
			}
			try {
				pending.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
			// The clearPkg request is sent whether or not the PendingIntent was already cancelled.
			// It is limited to this package, and this class's own receiver does nothing with it.
			Intent clear = new Intent("com.talvovex.sidecuts");
			clear.setPackage(getPackageName());
			clear.putExtra("PkgName", pkg);
			clear.putExtra("Action", "clearPkg");
			sendBroadcast(clear);
		}
	}

	/**
	 * Falls back to the package name when the package is not installed.
	 */
	private String appLabel(String pkg) {
		PackageManager pm = getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return pkg;
		}
	}

	/**
	 * Shows the favourites of list fav (none when fav is no list key), the notify apps with a
	 * waiting notification and the recent apps that are not excluded, replacing a shown sidebar.
	 */
	@SuppressWarnings("deprecation")
	public void sideBar(String fav) {
		removeSideBar();
		ArrayList<Row> rows = new ArrayList<Row>();
		// A key that names no list, such as "null", adds no favourites, but the notification and
		// recent rows still appear.
		if (favs.containsKey(fav)) {
			for (Intent intent : favs.get(fav)) {
				rows.add(new Row(intent.getStringExtra("TitleName"), intent, null, null));
			}
		}
		for (String pkg : notifications.keySet()) {
			rows.add(new Row(appLabel(pkg), null, pkg, notifications.get(pkg)));
		}
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every recent task, and RECENT_IGNORE_UNAVAILABLE leaves out
		// tasks that are not available to the user.
		for (ActivityManager.RecentTaskInfo task : am.getRecentTasks(Integer.MAX_VALUE,
				ActivityManager.RECENT_IGNORE_UNAVAILABLE)) {
			Intent base = task.baseIntent;
			// The package comes from the base intent's component, or else from its explicit
			// package. A task with neither is skipped.
			String pkg = base.getComponent() != null ? base.getComponent().getPackageName() : base.getPackage();
			// Recents are not checked against favourites, so the same app can appear twice, once
			// in each group.
			if (pkg != null && !recentExcl.contains(pkg)) {
				rows.add(new Row(appLabel(pkg), base, pkg, null));
			}
		}

		final LayoutInflater inflater = LayoutInflater.from(this);
		final ArrayAdapter<Row> adapter = new ArrayAdapter<Row>(this, R.layout.app_list_item, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.app_list_item, parent, false);
				}
				((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(getItem(position).icon);
				((TextView) convertView.findViewById(R.id.title)).setText(getItem(position).title);
				return convertView;
			}
		};
		ListView list = new ListView(this);
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// open runs first and removeSideBar second; the Row stays reachable through the
				// adapter until then.
				adapter.getItem(position).open();
				removeSideBar();
			}
		});
		// WRAP_CONTENT width and full height in an application overlay. FLAG_NOT_TOUCH_MODAL lets
		// touches outside the list reach the windows behind it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.START;
		mWindowManager.addView(list, params);
		mSideBar = list;
	}

	/**
	 * The null check makes a second call, or a call while nothing is shown, do nothing, so both
	 * sideBar and onDestroy can call this unconditionally.
	 */
	private void removeSideBar() {
		if (mSideBar != null) {
			mWindowManager.removeView(mSideBar);
			mSideBar = null;
		}
	}
}
