/*
 * An Android list activity that lets the user choose launcher apps for one favorites slot and can
 * also pick a single app-supplied shortcut. The slot's preference key comes from the launching
 * intent's EXTRA_TITLE. In launch mode, checked rows are merged with the slot's stored entries and
 * written back as '|'-joined intent URIs when the activity pauses, and it then finishes. A menu
 * item switches to shortcut mode, which lists ACTION_CREATE_SHORTCUT activities, starts the one
 * tapped, and returns the shortcut it produces as this activity's result. Three parallel lists
 * filled by refreshApps supply the rows that the adapter draws.
 */
package com.talvovex.sidecuts;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyAppsList extends ListActivity implements
		MenuItem.OnMenuItemClickListener {
	
	private GestureDetector mBoundService;
	boolean mIsBound;

	String appsExcl;
	String appsFav2;
	String favNumber;
	SharedPreferences.Editor editor;
	SharedPreferences myPreference;
	int listitem;
	int maxlistitem;
	int state_start = 0;
	public static final String EXCLUDE_LIST = "exclude_list";
	int clickLimit = 0;
	private boolean mSaved;
	static ActivityInfo ai;
	private int mDisplayMode = DISPLAY_MODE_LAUNCH;
	private static final int MENU_SHORTCUT = 0;
	private static final int DISPLAY_MODE_LAUNCH = 0;
	private static final int DISPLAY_MODE_SHORTCUT = 1;
	private PackageManager mPackageManager;
	private AppsAdapter mAppsAdapter;
	private ArrayList<String> packageName = null;
	private ArrayList<String> appLabel = null;
	private ArrayList<Drawable> iconItems = null;
	String list = "none";
	ArrayList<String> stringListOpen = null;
	List<ComponentName> apps = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exclude_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		final Intent intent = getIntent();
		// Used as the SharedPreferences key under which this slot's list is read in restore and
		// written in save.
		favNumber = intent.getStringExtra(Intent.EXTRA_TITLE);

		myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		editor = myPreference.edit();
		// Starting limit before any stored entries are read; setFav lowers it for each stored
		// shortcut.
		clickLimit = 8;
		state_start = 0;
		mPackageManager = getPackageManager();
		refreshApps();

	}

	public void onPause() {
		super.onPause();

		// Only launch mode saves and finishes on pause. In shortcut mode this activity pauses
		// while the shortcut activity runs, and finishing here would drop the result that
		// onActivityResult waits for.
		switch (mDisplayMode) {
		case DISPLAY_MODE_LAUNCH:
			save();
			setResult(RESULT_FIRST_USER, null);
			finish();
			break;
		default:
			break;
		}

	}

	private void updateList() {
		refreshApps();
	}

	private void save() {

		// mSaved is set after a write and by restore, and cleared by row clicks and delete, so
		// repeated pauses do not rewrite an unchanged list.
		if (!mSaved) {
			StringBuilder string = new StringBuilder("");

			// track list of checked items
			ArrayList<String> stringListChecked = new ArrayList<String>();

			// track new list of shortcuts and items
			ArrayList<String> stringListNew = new ArrayList<String>();

			// build up list of checked items
			SparseBooleanArray checked = getListView()
					.getCheckedItemPositions();
			for (int i = 0; i < checked.size(); i++) {
				if (checked.valueAt(i)) {
					ResolveInfo app = (ResolveInfo) getListView()
							.getItemAtPosition(checked.keyAt(i));
					if (string.length() > 0) {
						string.append("|");
					}
					Intent intent = getIntentForResolveInfo(app,
							Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					// Copies the launching intent's extras, including EXTRA_TITLE, into each
					// stored entry.
					intent.putExtras(getIntent());
					intent.putExtra("TitleName", getResolveInfoTitle(app));
					intent.putExtra("PkgName", app.activityInfo.packageName);
					intent.putExtra("ClassName", app.activityInfo.name);
					intent.putExtra("android.intent.extra.shortcut.NAME",
							getResolveInfoTitle(app));
					intent.putExtra("IconName", getResolveInfoTitle(app));
					intent.putExtra("IconResPn", "none");
					intent.putExtra("IconResRn", "none");
					// Entries are later matched by comparing these whole URI strings, so a stored
					// app entry survives only if it rebuilds to exactly the same URI.
					String uri = intent.toUri(0);
					stringListChecked.add(uri);

				}
			}

			// Mix shortcut and items list together, keeping the stored order
			// of items that are still checked
			if (stringListOpen != null) {
				// loop through each open item from intent
				for (int i = 0; i < stringListOpen.size(); i++) {
					String uri = stringListOpen.get(i);
					Intent intent = null;
					try {
						intent = Intent.parseUri(uri, 0);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					// A stored entry is treated as a shortcut when its IconResPn extra is anything
					// but "none"; app entries built above always carry "none".
					if (!intent.getExtras().getString("IconResPn")
							.equals("none")) {
						// this is a shortcut, lets keep it
						stringListNew.add(stringListOpen.get(i));
					} else if (stringListChecked.contains(stringListOpen.get(i))) {
						// this is an item that we want to keep
						stringListNew.add(stringListOpen.get(i));
					}

				}
			}

			// scan for any checked items we don't have yet add those
			for (int i = 0; i < stringListChecked.size(); i++) {
				// Example: stored A|S|B (S a shortcut) with B and C checked gives S and B from the
				// loop above, then C appended here, so S|B|C is saved.
				if (!stringListNew.contains(stringListChecked.get(i))) {
					// this checked item is not in our list, add it
					stringListNew.add(stringListChecked.get(i));
				}
			}

			// last, build String with new list items
			for (int i = 0; i < stringListNew.size(); i++) {

				if (string.length() > 0) {
					string.append("|");
				}
				string.append(stringListNew.get(i));
			}

			editor.putString(favNumber, string.toString());
			editor.commit();
			mSaved = true;
		}
	}

	private void restore() {

		stringListOpen = new ArrayList<String>();
		apps = new ArrayList<ComponentName>();
		// "none" is the default meaning nothing has been stored for this slot; in that case
		// restore returns early and mSaved stays false.
		String list = myPreference.getString(favNumber, "none");

		if (!list.equals("none")) {
			// split takes a regex, so the pipe must be escaped. An empty piece ends the loop
			// rather than being skipped.
			String[] flattened = list.split("\\|");
			for (String flat : flattened) {
				if (flat.equals(""))
					break;
				setFav(flat);
			}
		} else {
			return;
		}

		// Set the list to show the current selected items.
		for (int i = 0; i < getListAdapter().getCount(); i++) {
			ResolveInfo info = (ResolveInfo) getListAdapter().getItem(i);
			if (apps.contains(new ComponentName(info.activityInfo.packageName,
					info.activityInfo.name))) {
				getListView().setItemChecked(i, true);
			}
		}
		mSaved = true;
	}

	public void setFav(final String uri) {

		// Every stored entry is kept in stringListOpen, but only app entries add a component to
		// apps. The difference between the two sizes is the shortcut count.
		stringListOpen.add(uri);

		Intent intent = null;
		try {
			intent = Intent.parseUri(uri, 0);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		if (intent.getExtras().getString("IconResPn").equals("none")) {
			String pkg = intent.getExtras().getString("PkgName");
			String klasse = intent.getExtras().getString("ClassName");
			apps.add(new ComponentName(pkg, klasse));

		}
		// every stored shortcut uses up one of the 8 free slots
		clickLimit = 8 - (stringListOpen.size() - apps.size());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem item = menu.add(0, MENU_SHORTCUT, Menu.NONE,
				getString(R.string.shortcut));
		MenuItem myItem = item.setOnMenuItemClickListener(this);
		myItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;

	}

	public boolean onMenuItemClick(MenuItem menu) {
		boolean success = true;
		switch (menu.getItemId()) {
		case MENU_SHORTCUT:

			// Flips between the two modes and rebuilds the adapter with the matching layout and
			// contents.
			if (mDisplayMode == DISPLAY_MODE_LAUNCH) {
				mDisplayMode = DISPLAY_MODE_SHORTCUT;
			} else {
				mDisplayMode = DISPLAY_MODE_LAUNCH;
			}

			updateList();
			break;


		default:
			success = false;
			break;
		}
		return success;
	}

	private void delete() {

		// Unchecks every row and clears mSaved so the next save writes the now-empty selection.
		for (int i = 0; i < getListView().getCount(); i++) {
			getListView().setItemChecked(i, false);

		}

		mSaved = false;
	}

	private void refreshApps() {
		// These lists are indexed by adapter position in getView. They are filled from the same
		// sorted list that is added to the adapter, so the indexes line up.
		appLabel = new ArrayList<String>();
		packageName = new ArrayList<String>();
		iconItems = new ArrayList<Drawable>();

		switch (mDisplayMode) {
		case DISPLAY_MODE_LAUNCH:
			mAppsAdapter = new AppsAdapter(this, R.layout.exclude_list_item);
			mAppsAdapter.setNotifyOnChange(true);
			setListAdapter(mAppsAdapter);

			try {
				final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				// Lists every activity that answers MAIN/LAUNCHER, sorted by display label.
				final List<ResolveInfo> apps = mPackageManager
						.queryIntentActivities(mainIntent, 0);
				Collections.sort(apps, new ResolveInfo.DisplayNameComparator(
						mPackageManager));

				runOnUiThread(new Runnable() {
					public void run() {
						// these are the apps not the shortcuts
						for (ResolveInfo info : apps) {

							appLabel.add(info.loadLabel(mPackageManager)
									.toString());
							packageName.add(info.activityInfo.packageName);
							iconItems.add(info.loadIcon(mPackageManager));

						}
						mAppsAdapter.clear();
						mAppsAdapter.addAll(apps);
					}
				});

			} catch (Exception e) {

				Toast.makeText(this, "Android crashed, too many apps installed...",
								Toast.LENGTH_LONG).show();
				e.printStackTrace();

			}
			// Checked states are reapplied only in launch mode; shortcut mode shows no checkboxes.
			restore();
			break;
		case DISPLAY_MODE_SHORTCUT:
			mAppsAdapter = new AppsAdapter(this, R.layout.app_list_item);
			mAppsAdapter.setNotifyOnChange(true);
			setListAdapter(mAppsAdapter);

			final Intent shortIntent = new Intent(
					Intent.ACTION_CREATE_SHORTCUT);
			final List<ResolveInfo> shortcuts = mPackageManager
					.queryIntentActivities(shortIntent, 0);
			Collections.sort(shortcuts, new ResolveInfo.DisplayNameComparator(
					mPackageManager));

			runOnUiThread(new Runnable() {
				public void run() {
					for (ResolveInfo info : shortcuts) {

						appLabel.add(info.loadLabel(mPackageManager)
								.toString());
						packageName.add(info.activityInfo.packageName);
						iconItems.add(info.loadIcon(mPackageManager));

					}
					mAppsAdapter.clear();
					mAppsAdapter.addAll(shortcuts);
				}
			});
			break;

		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = super.onMenuItemSelected(featureId, item);
		// The action bar's up arrow finishes the activity; in launch mode onPause then saves the
		// selection.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		}
		return result;
	}

	private static Intent getIntentForResolveInfo(ResolveInfo info,
			String action) {
		final Intent intent = new Intent(action);
		// Also records the resolved activity in the static field ai.
		ai = info.activityInfo;
		// Makes the intent explicit by naming the exact package and activity class.
		intent.setClassName(ai.packageName, ai.name);
		return intent;

	}

	private String getResolveInfoTitle(ResolveInfo info) {
		CharSequence label = info.loadLabel(getPackageManager());
		if (label == null)
			label = info.activityInfo.name;
		return label != null ? label.toString() : null;
	}

	private class AppsAdapter extends ArrayAdapter<ResolveInfo> {

		private final LayoutInflater mInflater;
		Context mycontext;

		public AppsAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = LayoutInflater.from(context);
			mycontext = context;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			final ResolveInfo info = getItem(position);
			if (convertView == null) {
				// Recycled rows are reused as is, and a new row is inflated with the layout for
				// the current mode.
				switch (mDisplayMode) {
				case DISPLAY_MODE_LAUNCH:
					convertView = mInflater.inflate(
							R.layout.exclude_list_item, parent, false);
					break;
				case DISPLAY_MODE_SHORTCUT:
					convertView = mInflater.inflate(R.layout.app_list_item,
							parent, false);
					break;
				}
			}

			final View item = convertView;
			ImageView icon = item.findViewById(R.id.icon);
			TextView title = item.findViewById(R.id.title);

			// Row content comes from the parallel lists by position rather than from the
			// ResolveInfo item.
			icon.setImageDrawable(iconItems.get(position));
			title.setText(appLabel.get(position));
			item.setTag(packageName.get(position));


			item.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					switch (mDisplayMode) {
					case DISPLAY_MODE_LAUNCH:
						// The cast assumes the launch-mode row view implements Checkable.
						Boolean state = ((Checkable) item).isChecked();
						int clicks;

						if (state == false) {
							// Projects the selection size after this tap: one more when checking a
							// row, one fewer when unchecking it.
							clicks = getListView()
									.getCheckedItemPositions().size() + 1;
						} else {
							clicks = getListView()
									.getCheckedItemPositions().size() - 1;
						}

						int x = 320;
						// When the preference flag stored under the key String.valueOf(x) is unset
						// and the projection exceeds clickLimit, the dialog is shown and the row
						// keeps its state. Example: clickLimit 6 and a projection of 7 opens the
						// dialog.
						if (!myPreference.getBoolean(String.valueOf(x), false)
								&& clickLimit < clicks) {
							showDlg();
						} else {

							getListView().setItemChecked(position,
									!((Checkable) item).isChecked());

						}

						// Marks the selection dirty even when the dialog blocked the change.
						mSaved = false;
						break;

					case DISPLAY_MODE_SHORTCUT:
						Intent intent = getIntentForResolveInfo(info,
								Intent.ACTION_CREATE_SHORTCUT);

						// Request code 1 is the one onActivityResult handles.
						startActivityForResult(intent, 1);
						break;
					}
				}
			});
			return convertView;
		}
	}

	private void showDlg() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by back or outside taps, so one of its two buttons must
		// be chosen.
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.d_info));
		builder.setMessage(getString(R.string.max_items));

		builder.setPositiveButton(getString(R.string.d_pro),
				new OkOnClickListener());

		builder.setNegativeButton(android.R.string.ok,
				new CancelOnClickListener());

		AlertDialog dialog = builder.create();
		dialog.show();
				
	}

	final class CancelOnClickListener implements DialogInterface.OnClickListener {

		public CancelOnClickListener() {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	final class OkOnClickListener implements DialogInterface.OnClickListener {

		public OkOnClickListener() {
		}

		public void onClick(DialogInterface dialog, int which) {
			try {
				// Tries the market: scheme first and falls back to the web store page if no
				// activity handles it.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ MainAnim.PACKAGE_NAME_PRO)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ MainAnim.PACKAGE_NAME_PRO)));
			}
			dialog.dismiss();
		}

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Results other than RESULT_OK are ignored entirely, including requests not coded 1.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {

					// Package and class are passed as "none". The icon bitmap and icon resource
					// come from whatever the shortcut activity supplied.
					finish(data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT),
							data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
							"none", "none",
							data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON),
							data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));

				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	private void finish(Intent data, String name, String pkgName,
			String className, Bitmap icon, Intent.ShortcutIconResource iconResource) {

		// Copies the launching intent's extras, including the EXTRA_TITLE slot key, into the
		// shortcut intent that is returned to the caller.
		data.putExtras(getIntent());

		data.putExtra("TitleName", name);
		data.putExtra("PkgName", pkgName);
		data.putExtra("ClassName", className);
		data.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		data.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		data.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// This result is set while in shortcut mode, so onPause neither saves nor replaces it with
		// RESULT_FIRST_USER.
		setResult(RESULT_OK, data);
		finish();

	}

}
