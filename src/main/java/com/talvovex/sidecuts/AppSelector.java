/*
 * Lists every launcher activity and then every activity that answers ACTION_CREATE_SHORTCUT, each
 * group sorted by display label on its own. Tapping an app finishes at once with a launcher intent
 * for that component. Tapping a provider starts it for a result, and the selector finishes only
 * when the provider returns a shortcut. appCount, set in onCreate, marks where the first group
 * ends, so onListItemClick relies on the two addAll calls keeping their order.
 */
package com.talvovex.sidecuts;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Picks the app or shortcut of a gesture: the launcher apps, then the shortcut providers. The
 * result carries the pick's title as "TitleName".
 */
public class AppSelector extends ListActivity {

	private PackageManager mPackageManager;
	/**
	 * Number of launcher rows at the head of the list. Positions below it are apps and the rest
	 * are shortcut providers; with two apps and one provider, appCount is 2 and position 2 is the
	 * provider.
	 */
	private int appCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPackageManager = getPackageManager();

		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = mPackageManager.queryIntentActivities(mainIntent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(mPackageManager));
		List<ResolveInfo> shortcuts = mPackageManager.queryIntentActivities(
				new Intent(Intent.ACTION_CREATE_SHORTCUT), 0);
		Collections.sort(shortcuts, new ResolveInfo.DisplayNameComparator(mPackageManager));

		appCount = apps.size();
		AppsAdapter adapter = new AppsAdapter(this);
		adapter.addAll(apps);
		adapter.addAll(shortcuts);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ResolveInfo info = (ResolveInfo) getListAdapter().getItem(position);
		if (position < appCount) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			intent.putExtra("TitleName", info.loadLabel(mPackageManager).toString());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			// onActivityResult does not check this request code, so any OK result that carries
			// data is taken as the shortcut.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled provider, or one that returns no data, leaves the selector open so another
		// row can be picked.
		if (resultCode == RESULT_OK && data != null) {
			Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			// The provider's shortcut name becomes TitleName, the same extra an app pick carries,
			// so callers read the title one way for both kinds.
			shortcut.putExtra("TitleName", data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			setResult(RESULT_OK, shortcut);
			finish();
		}
	}

	private class AppsAdapter extends ArrayAdapter<ResolveInfo> {

		private final LayoutInflater mInflater;

		public AppsAdapter(Context context) {
			super(context, R.layout.app_list_item);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused and only a missing one is inflated, but icon and label
				// are loaded from PackageManager on every bind.
				convertView = mInflater.inflate(R.layout.app_list_item, parent, false);
			}
			ResolveInfo info = getItem(position);
			((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(mPackageManager));
			((TextView) convertView.findViewById(R.id.title)).setText(info.loadLabel(mPackageManager));
			return convertView;
		}
	}
}
