/*
 * Shows the sidebar settings screen built from settings_sidebar and keeps it in step with the
 * GestureDetector service. When prefRunning is true, the fragment binds that service and enables
 * the screen's top-level entries; otherwise it disables them. When mFx3pZ is false, a fixed set of
 * entries is also disabled and given the pro_item_bl icon. Six buttons open MyAppsList with a
 * preference key and a request code, and onActivityResult appends the returned intent's URI to
 * that key's pipe-separated string before asking the bound service to reload the matching list.
 * The preference listener is active only between onResume and onPause, where it refreshes list
 * summaries, warns when Xposed is absent and prompts for notification access.
 */
package com.talvovex.sidecuts;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * This is Sidebar Settings Fragment.
 * All perferences defined at XML in res/xml.
 */

public class SettingsSidebarFrag extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    Preference mPrefSensi;
    int RESULT_CANCELED;
    int RESULT_OK;
    /**
     * Set by doBindService and cleared by doUnbindService; its only use is to decide whether
     * onPause calls unbindService.
     */
    boolean mIsBound;
    int listitem;
    boolean isXposed;
    String appsFav1;
    String appsFav2;
    String appsFav3;
    String appsFav4;
    /**
     * Holds the literal text "null" and is handed to the service's sideBar by
     * CancelOnClickListener.
     */
    String fav = "null";
    SharedPreferences myPreference;
    SharedPreferences.Editor editor;
    /**
     * Stays null until onServiceConnected delivers the binder, which arrives asynchronously after
     * bindService, and returns to null after a disconnect, so every caller has to check it first.
     */
    private GestureDetector mBoundService;
    private static final int DIALOG_ALERT = 10;
    /**
     * Captured in onAttach, so it is null before attach; isMyServiceRunning and startNotify test
     * it before using it.
     */
    private Context context;

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast to GestureDetector.LocalBinder works only for a binder from a service in
            // this same process; it hands back the service object so its methods can be called
            // directly.
            mBoundService = ((GestureDetector.LocalBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    void doBindService() {
        // BIND_AUTO_CREATE starts the service if it is not running. mIsBound is set without
        // waiting for the connection, so mBoundService can still be null just after this returns.
        getActivity().bindService(new Intent(getActivity(), GestureDetector.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            getActivity().unbindService(mConnection);
            mIsBound = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_sidebar);

        // The editor is created once here and reused by onActivityResult, which commits through
        // it.
        myPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = myPreference.edit();

        // Falls back to 8 when seekListItems has never been saved.
        listitem = myPreference.getInt("seekListItems", 8);

        // Only the screen's direct children are walked here; initSummary recurses into categories
        // itself.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            initSummary(getPreferenceScreen().getPreference(i));
        }

        Preference button1 = getPreferenceManager().findPreference("myApps_1");
        if (button1 != null) {
            button1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference arg0) {
                    Intent intent = new Intent(getActivity(), MyAppsList.class);
                    // EXTRA_TITLE carries the key string "appsFav1" for MyAppsList, not a display
                    // title. Request code 1 ties the result back to this button.
                    intent.putExtra(Intent.EXTRA_TITLE, "appsFav1");
                    startActivityForResult(intent, 1);
                    return true;
                }
            });
        }

        Preference button2 = getPreferenceManager().findPreference("myApps_2");
        if (button2 != null) {
            button2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference arg0) {
                    Intent intent = new Intent(getActivity(), MyAppsList.class);
                    intent.putExtra(Intent.EXTRA_TITLE, "appsFav2");
                    startActivityForResult(intent, 2);
                    return true;
                }
            });
        }

        Preference button3 = getPreferenceManager().findPreference("myApps_3");
        if (button3 != null) {
            button3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference arg0) {
                    Intent intent = new Intent(getActivity(), MyAppsList.class);
                    intent.putExtra(Intent.EXTRA_TITLE, "appsFav3");
                    startActivityForResult(intent, 3);
                    return true;
                }
            });
        }

        Preference button4 = getPreferenceManager().findPreference("myApps_4");
        if (button4 != null) {
            button4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference arg0) {
                    Intent intent = new Intent(getActivity(), MyAppsList.class);
                    intent.putExtra(Intent.EXTRA_TITLE, "appsFav4");
                    startActivityForResult(intent, 4);
                    return true;
                }
            });
        }

        Preference exNot = getPreferenceManager().findPreference("addNotify");
        if (exNot != null) {
            exNot.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference arg0) {
                    // MyAppsList receives the key "addNotifyApps" through EXTRA_TITLE.
                    // Request code 5 selects setNotify on return.
                    Intent intent = new Intent(getActivity(), MyAppsList.class);
                    intent.putExtra(Intent.EXTRA_TITLE, "addNotifyApps");
                    startActivityForResult(intent, 5);
                    return true;
                }
            });
        }

        Preference exRec = getPreferenceManager().findPreference("excludeRecents");
        if (exRec != null) {
            exRec.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference arg0) {
                    Intent intent = new Intent(getActivity(), MyAppsList.class);
                    intent.putExtra(Intent.EXTRA_TITLE, "excludeRecents");
                    startActivityForResult(intent, 6);
                    return true;
                }
            });
        }

        // serviceCheck runs before disableP, here and in onResume, so the pro restrictions are
        // applied after any enabling.
        serviceCheck();

        if (!myPreference.getBoolean("mFx3pZ", false)) {
            disableP();
        }

        //Xposed check
        try {
            // A null class loader makes the lookup use the bootstrap loader, and false skips
            // static initialization, so the class is only located. The flag is read only when
            // prefRecRemove is switched on.
            Class.forName("de.robv.android.xposed.XposedBridge", false, null);
            isXposed = true;
        } catch (ClassNotFoundException e) {
            isXposed = false;
        }
    }

    /**
     * Non-cancelable dialog. The positive button opens the store page through OkOnClickListener.
     * The negative button, labelled with the system OK text, dismisses it and calls sideBar(fav),
     * which needs a connected service.
     */
    public void showDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getActivity().getString(R.string.d_info));
        builder.setMessage(getActivity().getString(R.string.max_items));
        builder.setPositiveButton(getActivity().getString(R.string.d_pro), new OkOnClickListener());
        builder.setNegativeButton(android.R.string.ok, new CancelOnClickListener());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so preference writes made while the fragment is
        // paused neither update summaries nor trigger the notification prompt.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        serviceCheck();

        if (!myPreference.getBoolean("mFx3pZ", false)) {
            disableP();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        // Pairs with the bind made by serviceCheck in onResume; if prefRunning was false, mIsBound
        // stays false and nothing is unbound.
        doUnbindService();
    }

    public void serviceCheck() {
        // prefRunning decides both whether the service is bound and whether the screen's top-level
        // entries are usable.
        if (myPreference.getBoolean("prefRunning", false)) {
            doBindService();
            enableSD();
        } else {
            disableSD();
        }
    }

    /**
     * Every key below must exist in settings_sidebar, because each findPreference result is used
     * without a null check. The entries stay disabled until the fragment is recreated, since
     * nothing here re-enables them one by one.
     */
    public void disableP() {
        findPreference("myApps_3").setEnabled(false);
        findPreference("myApps_4").setEnabled(false);
        findPreference("prefListOrderSb").setEnabled(false);
        findPreference("prefListOrderGd").setEnabled(false);
        findPreference("seekListItems").setEnabled(false);
        findPreference("prefRecLong").setEnabled(false);
        findPreference("prefNotifLong").setEnabled(false);
        findPreference("prefFavDb").setEnabled(false);
        findPreference("prefRecDb").setEnabled(false);
        findPreference("prefFavLong").setEnabled(false);
        findPreference("prefFavPush").setEnabled(false);
        findPreference("prefRecLong").setEnabled(false);
        findPreference("prefRecPush").setEnabled(false);
        findPreference("prefNotPush").setEnabled(false);
        findPreference("prefNotLong").setEnabled(false);
        findPreference("prefNotDb").setEnabled(false);
        findPreference("prefNotifLock").setEnabled(false);

        findPreference("myApps_3").setIcon(R.drawable.pro_item_bl);
        findPreference("myApps_4").setIcon(R.drawable.pro_item_bl);
        findPreference("prefFavLong").setIcon(R.drawable.pro_item_bl);
        findPreference("prefFavPush").setIcon(R.drawable.pro_item_bl);
        findPreference("prefRecLong").setIcon(R.drawable.pro_item_bl);
        findPreference("prefFavDb").setIcon(R.drawable.pro_item_bl);
        findPreference("prefRecDb").setIcon(R.drawable.pro_item_bl);
        findPreference("prefRecLong").setIcon(R.drawable.pro_item_bl);
        findPreference("prefRecPush").setIcon(R.drawable.pro_item_bl);
        findPreference("prefNotifLong").setIcon(R.drawable.pro_item_bl);
        findPreference("prefNotPush").setIcon(R.drawable.pro_item_bl);
        findPreference("prefNotLong").setIcon(R.drawable.pro_item_bl);
        findPreference("prefNotDb").setIcon(R.drawable.pro_item_bl);
        findPreference("prefNotifLock").setIcon(R.drawable.pro_item_bl);
        findPreference("prefListOrderSb").setIcon(R.drawable.pro_item_bl);
        findPreference("prefListOrderGd").setIcon(R.drawable.pro_item_bl);

    }

    /**
     * Touches only the screen's direct children.
     */
    public void disableSD() {
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            getPreferenceScreen().getPreference(i).setEnabled(false);
        }
    }

    public void enableSD() {
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            getPreferenceScreen().getPreference(i).setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1-4 match the myApps_1 to myApps_4 buttons, 5 matches addNotify and 6
        // matches excludeRecents. The service is refreshed whatever resultCode is, so a cancelled
        // pick still reloads. Code 200 from KeybOnClickListener matches no branch.
        // A shortcut picked in MyAppsList arrives with RESULT_OK and joins the list named by its
        // EXTRA_TITLE; its IconResPn/IconResRn mark it as a shortcut.
        String key = data != null ? data.getStringExtra(Intent.EXTRA_TITLE) : null;
        // Nothing is stored on cancel or without a key. The icon extras are put on data before
        // toUri(0), so they are serialized into the stored URI.
        if (resultCode == Activity.RESULT_OK && key != null) {
            Intent.ShortcutIconResource icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            // Without an EXTRA_SHORTCUT_ICON_RESOURCE, both IconResPn and IconResRn become
            // "shortcut".
            data.putExtra("IconResPn", icon != null ? icon.packageName : "shortcut");
            data.putExtra("IconResRn", icon != null ? icon.resourceName : "shortcut");
            String list = myPreference.getString(key, "none");
            // An absent key reads as "none". If the stored value is "none" or empty, the new value
            // is just the URI; a stored "A" plus URI "B" becomes "A|B".
            editor.putString(key, (list.equals("none") || list.equals("") ? "" : list + "|") + data.toUri(0));
            // commit writes synchronously, so the new list is saved before the reload calls below
            // run.
            editor.commit();
        }
        // A screen recreated while the list was open gets its service only after onResume binds
        // it; that bind creates the service anew, and it loads every list itself.
        if (mBoundService == null) {
            return;
        }
        if (requestCode == 1) {
            mBoundService.initFav1();
        } else if (requestCode == 2) {
            mBoundService.initFav2();
        } else if (requestCode == 3) {
            mBoundService.initFav3();
        } else if (requestCode == 4) {
            mBoundService.initFav4();
        } else if (requestCode == 5) {
            mBoundService.setNotify();
        } else if (requestCode == 6) {
            mBoundService.setRecent();
        }
    }

    /**
     * Walks categories depth-first and gives every non-category entry its summary; nested
     * categories are handled by the recursion.
     */
    private void initSummary(Preference p) {
        if (p instanceof PreferenceCategory) {
            PreferenceCategory pCat = (PreferenceCategory) p;
            for (int i = 0; i < pCat.getPreferenceCount(); i++) {
                initSummary(pCat.getPreference(i));
            }
        } else {
            updatePrefSummary(p);
        }
    }

    private void updatePrefSummary(Preference p) {
        // A null p fails instanceof, so keys with no matching Preference, such as appsFav1, leave
        // nothing to update.
        if (p instanceof ListPreference) {
            ListPreference listPref = (ListPreference) p;
            p.setSummary(listPref.getEntry());
        }
    }

    //true If Service is running
    private boolean isMyServiceRunning() {
        // Returns false when there is no context or no ActivityManager, which makes startNotify
        // show its dialog.
        if (context != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                // Integer.MAX_VALUE asks for every running service. The match is by
                // NotificationService's class name only.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (NotificationService.class.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void startNotify() {
        // JELLY_BEAN_MR2 is API 18, the level that introduced notification listener services;
        // older systems get the toast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (context != null) {
                // The dialog is shown only while NotificationService is not running.
                if (!isMyServiceRunning() && context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(context.getString(R.string.d_info));
                    builder.setMessage(context.getString(R.string.pref_notif));
                    builder.setPositiveButton(android.R.string.ok, new SettingsSidebarFrag.KeybOnClickListener());
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        } else {
            if (context != null)
                Toast.makeText(context, getString(R.string.misc_no_support), Toast.LENGTH_SHORT).show();
        }
    }

    //Change full summary for list items
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        // Runs for every changed key, including list keys written by onActivityResult that have no
        // Preference.
        updatePrefSummary(findPreference(key));
        if (key.equals("prefRecRemove")) {
            // The toast appears only when prefRecRemove is turned on and Xposed was not found;
            // turning it off shows nothing.
            if (myPreference.getBoolean("prefRecRemove", false)) {
                if (isXposed == false) {
                    Toast.makeText(getActivity(), "Xposed Framework not found!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (key.equals("prefNotifShort") || key.equals("prefNotifLong") || key.equals("prefNotifPush") || key.equals("prefNotifAuto") || key.equals("prefNotifLock")) {
            // Any of these five keys, whether turned on or off, calls startNotify, which shows its
            // prompt only while NotificationService is not running.
            startNotify();
        }
    }

    final class OkOnClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The market: scheme opens the store app; when no activity handles it,
                // ActivityNotFoundException leads to the web store URL for the same package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainAnim.PACKAGE_NAME_PRO)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MainAnim.PACKAGE_NAME_PRO)));
            }
            dialog.dismiss();
        }
    }

    final class KeybOnClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before leaving for system settings so it does not remain
            // when the user comes back.
            dialog.dismiss();
            // The action string is the same value as
            // Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, written literally.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivityForResult(intent, 200);
        }
    }

    final class CancelOnClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Dereferences mBoundService directly, so it relies on the service being connected
            // when the dialog button is pressed.
            mBoundService.sideBar(fav);
        }
    }

}
