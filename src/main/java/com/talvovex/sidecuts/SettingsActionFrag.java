/*
 * A gesture-action settings screen built on R.xml.settings_action, holding 24 list rows split into
 * left, right and bottom groups of eight. onCreate loads the stored picked-target titles into the
 * c_* fields, fills every summary, then calls serviceCheck, which enables or disables rows from
 * the prefAreaStyle1-3 values and the boolean stored under "320". When a row's value changes,
 * onSharedPreferenceChanged either opens AppSelector with a request code unique to that row (value
 * "12") or calls startNotify (values "29", "30", "31"). onActivityResult maps that request code
 * back to the row, stores the returned intent under m_* and its title under c_*, or resets the row
 * to "1" on cancel. All methods share one SharedPreferences, its single editor and currentPref,
 * the row whose picker is open.
 */
package com.talvovex.sidecuts;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class SettingsActionFrag extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Package of this class, used by serviceCheck as the prefix of the package name it looks up.
	 */
	String mString = SettingsActionFrag.class.getPackage().getName();
    /**
     * Request code of the prefLeftActionTap picker. The other rows use the literals 2 to 24, and
     * onActivityResult treats any code below 25 as a picker result.
     */
    public static final int REQUEST_CONTACTPICKER = 1;
	/**
	 * serviceCheck joins array_5, array_7 and array_3, in that order, after mString and a dot to
	 * build the package name it checks.
	 */
	String array_1="b", array_2="k", array_3="o", array_4="g", array_5="p", array_6="f", array_7="r", array_8="i", array_9="h";
	/**
	 * Same value as Activity.RESULT_OK, against which onActivityResult tests resultCode.
	 */
	private static final int RESULT_OK = -1;

    /**
     * Set by mConnection once the GestureDetector service binds, and null again after it
     * disconnects.
     */
    private GestureDetector mBoundService;
    /**
     * Set to this activity in onCreate. serviceCheck casts it to Activity, and every package,
     * service and contacts lookup goes through it, so none of them may run before onCreate assigns
     * it.
     */
    public Context context;
    /**
     * Lets doUnbindService unbind only after doBindService has run, and only once.
     */
    boolean mIsBound;
    Activity mActivity;

    /**
     * The single editor created in onCreate and shared by every method. Each commit or apply
     * writes out whatever puts are pending on it, whichever method made them.
     */
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    /**
     * The row last reported by onSharedPreferenceChanged, or the row restored in onCreate.
     * onActivityResult writes the summary of this row and resets its value, so it must still point
     * at the row whose picker was opened.
     */
    Preference currentPref;

    /**
     * Cached titles of picked targets, mirrored from the preference keys of the same name.
     * Suffixes 1 to 8 map to Tap, ShortSwipe, LongSwipe, UpSwipe, DownSwipe, ShortBack, DbTap and
     * Z. "none" stands until a pick is stored.
     */
    String c_left1 = "none";
    String c_left2 = "none";
    String c_left3 = "none";
    String c_left4 = "none";
    String c_left5 = "none";
    String c_left6 = "none";
    String c_left7 = "none";
    String c_left8 = "none";
    /**
     * Right-group titles, using the same suffix-to-row mapping as the left group.
     */
    String c_right1 = "none";
    String c_right2 = "none";
    String c_right3 = "none";
    String c_right4 = "none";
    String c_right5 = "none";
    String c_right6 = "none";
    String c_right7 = "none";
    String c_right8 = "none";
    /**
     * Bottom-group titles, using the same suffix-to-row mapping as the left group.
     */
    String c_bot1 = "none";
    String c_bot2 = "none";
    String c_bot3 = "none";
    String c_bot4 = "none";
    String c_bot5 = "none";
    String c_bot6 = "none";
    String c_bot7 = "none";
    String c_bot8 = "none";

    /**
     * Positive button of the startNotify dialog. It opens the system notification listener
     * settings screen.
     */
    final class KeybOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before leaving, so it is not still showing when the activity
            // comes back.
            dialog.dismiss();
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // Code 200 is above 24, so onActivityResult routes the return from this screen to its
            // MyAppsList branch and not to the picker branch.
            startActivityForResult(intent, 200);
		}
	}
	
    /**
     * The cast only works when the service returns a GestureDetector.LocalBinder, which means it
     * runs in this process.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((GestureDetector.LocalBinder)service).getService();
        }
    
        public void onServiceDisconnected(ComponentName className) {
            // Cleared so that code reading mBoundService after a disconnect sees null and not a
            // stale service.
            mBoundService = null;
        }
    };
    /**
     * BIND_AUTO_CREATE creates the service if it is not already running. mIsBound is set right
     * after the call returns.
     */
    void doBindService() {
        context.bindService(new Intent(context, GestureDetector.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }
    /**
     * Android throws IllegalArgumentException when a connection that is not registered is unbound,
     * so the flag gates the call and is cleared afterwards.
     */
    void doUnbindService() {
        if (mIsBound) {
            context.unbindService(mConnection);
            mIsBound = false;
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The XML has to be loaded first, because findPreference, initSummary and serviceCheck all
		// look rows up by key.
		addPreferencesFromResource(R.xml.settings_action);
		if (savedInstanceState != null) {
			// Restores the row whose picker was open, so a result arriving at a recreated activity
			// still has a target. A missing key gives "" and findPreference returns null.
			currentPref = findPreference(savedInstanceState.getString("currentPref", ""));
		}
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.col3)));
		// context and settings must be assigned before the c_* reads and before serviceCheck,
		// which both use them.
		context = this;
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		editor = settings.edit();

		
		// The titles are loaded before the summaries are filled, so a row whose value is "12"
		// shows its stored pick and not the default "none".
		c_left1 = settings.getString("c_left1", "none");
		c_left2 = settings.getString("c_left2", "none");
		c_left3 = settings.getString("c_left3", "none");
		c_left4 = settings.getString("c_left4", "none");
		c_left5 = settings.getString("c_left5", "none");
		c_left6 = settings.getString("c_left6", "none");
		c_left7 = settings.getString("c_left7", "none");
		c_left8 = settings.getString("c_left8", "none");
		c_right1 = settings.getString("c_right1", "none");
		c_right2 = settings.getString("c_right2", "none");
		c_right3 = settings.getString("c_right3", "none");
		c_right4 = settings.getString("c_right4", "none");
		c_right5 = settings.getString("c_right5", "none");
		c_right6 = settings.getString("c_right6", "none");
		c_right7 = settings.getString("c_right7", "none");
		c_right8 = settings.getString("c_right8", "none");
		c_bot1 = settings.getString("c_bot1", "none");
		c_bot2 = settings.getString("c_bot2", "none");
		c_bot3 = settings.getString("c_bot3", "none");
		c_bot4 = settings.getString("c_bot4", "none");
		c_bot5 = settings.getString("c_bot5", "none");
		c_bot6 = settings.getString("c_bot6", "none");
		c_bot7 = settings.getString("c_bot7", "none");
		c_bot8 = settings.getString("c_bot8", "none");
		// Only top-level entries are walked here. initSummary recurses into categories itself.
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			initSummary(getPreferenceScreen().getPreference(i));
		}

		// Sets the enabled state of each row from the stored flag and the area styles.
		serviceCheck();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so the listener is active only while the screen
		// is in the foreground.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		// Runs again on every return to the screen, so a package installed or removed meanwhile
		// changes the row states at once.
		serviceCheck();
	}
	
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Keeps the key of the row whose picker is open, for a result that reaches a recreated activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key is written only when a row is pending. Otherwise onCreate reads "" and
        // currentPref stays null.
        super.onSaveInstanceState(outState);
        if (currentPref != null) {
            outState.putString("currentPref", currentPref.getKey());
        }
    }

    /**
     * Returns true when PackageManager has package info for the name. NameNotFoundException yields
     * false. Other exceptions pass through to the caller.
     */
    public boolean isGestureActive(String targetPackage){
        PackageManager pm=context.getPackageManager();
        boolean app_installed;
        try{
          pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
          app_installed=true;
        }
        catch(PackageManager.NameNotFoundException e){
          app_installed=false;
        }
        return app_installed;
    }
	
    /**
     * Matches running services by NotificationService's class name. Only this app's own service
     * matters, so the restricted list newer Android releases return is enough. Returns false when
     * context or the ActivityManager is null.
     */
    private boolean isMyServiceRunning() {
    	if (context != null) {
	    	ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        if (manager != null) {
		        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		            if (NotificationService.class.getName().equals(service.service.getClassName())) {
		                return true;
		            }
		        }
	        }
    	}
        return false;
    }

    /**
     * On API 18 and above, shows a dialog only when NotificationService is not among the running
     * services. Below API 18, shows a short toast and nothing else.
     */
    public void startNotify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!isMyServiceRunning()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog cannot be cancelled, so its only exit is the OK button, which opens
                // the listener settings.
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.d_info));
                builder.setMessage(getString(R.string.pref_notif));
                builder.setPositiveButton(android.R.string.ok, new KeybOnClickListener());
                
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            Toast.makeText(SettingsActionFrag.this, getString(R.string.misc_no_support), Toast.LENGTH_SHORT).show();
        }
    }
    
	/**
	 * Enables rows by the boolean under "320": false gives enableLocked, true gives enableActive.
	 * It then clears that flag when the built package name is not installed. The clear comes after
	 * the enable call, so it takes effect on the next call. Example: flag true and package absent,
	 * so this call runs enableActive and stores false, and the next onResume runs enableLocked.
	 */
	public void serviceCheck() {
		int x = 320;
		if (!settings.getBoolean(String.valueOf(x), false)) {
			enableLocked();
		} else {
			enableActive();
		}
		// Flushes asynchronously any puts left pending on the shared editor, for example by an
		// earlier method.
		editor.apply();
		
		// The cast relies on context being this activity. The check is skipped while the activity
		// is finishing.
		if (context != null && ((Activity) context).isFinishing() == false){
			if (isGestureActive(mString + "." + array_5 + array_7 + array_3) == false) {
				editor.putBoolean(String.valueOf(x), false);
				editor.commit();
			}
		}
	}

	/**
	 * Disables the top-level entries only. The rows inside a category are not disabled one by one.
	 */
	public void disableAll() {
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			getPreferenceScreen().getPreference(i).setEnabled(false);
		}
	}

	/**
	 * Applies the locked layout. In each group the UpSwipe, DownSwipe and Z rows are always
	 * disabled and given the pro_item_bl icon, while the other five follow that group's area
	 * style. The flag is read again here, so a direct call while the flag is true does nothing.
	 */
	public void enableLocked() {
		int x = 320;
		if (!settings.getBoolean(String.valueOf(x), false)) {
			boolean vs1 = false;
			boolean vs2 = false;
			boolean vs3 = false;
			// The else-if tests the exact complement, so vs1 ends up as true unless the value is
			// exactly "1". A missing key reads as "", which also gives true.
			if (!settings.getString("prefAreaStyle1", "").equals("1")) {
				vs1 = true;
			} else if (settings.getString("prefAreaStyle1", "").equals("1")) {
				vs1 = false;
			}
			if (!settings.getString("prefAreaStyle2", "").equals("1")) {
				vs2 = true;
			} else if (settings.getString("prefAreaStyle2", "").equals("1")) {
				vs2 = false;
			}
			if (!settings.getString("prefAreaStyle3", "").equals("1")) {
				vs3 = true;
			} else if (settings.getString("prefAreaStyle3", "").equals("1")) {
				vs3 = false;
			}
			// Example: prefAreaStyle1 set to "1" makes vs1 false, so every left row is disabled,
			// the three locked rows included.
			findPreference("prefLeftActionTap").setEnabled(vs1);
			findPreference("prefLeftActionDbTap").setEnabled(vs1);
			findPreference("prefLeftActionShortSwipe").setEnabled(vs1);
			findPreference("prefLeftActionLongSwipe").setEnabled(vs1);
			findPreference("prefLeftActionUpSwipe").setEnabled(false);
			findPreference("prefLeftActionDownSwipe").setEnabled(false);
			findPreference("prefLeftActionShortBack").setEnabled(vs1);
			findPreference("prefLeftActionZ").setEnabled(false);
			findPreference("prefLeftActionUpSwipe").setIcon(R.drawable.pro_item_bl);
			findPreference("prefLeftActionDownSwipe").setIcon(R.drawable.pro_item_bl);
			findPreference("prefLeftActionZ").setIcon(R.drawable.pro_item_bl);
			findPreference("prefRightActionTap").setEnabled(vs2);
			findPreference("prefRightActionDbTap").setEnabled(vs2);
			findPreference("prefRightActionShortSwipe").setEnabled(vs2);
			findPreference("prefRightActionLongSwipe").setEnabled(vs2);
			findPreference("prefRightActionUpSwipe").setEnabled(false);
			findPreference("prefRightActionDownSwipe").setEnabled(false);
			findPreference("prefRightActionShortBack").setEnabled(vs2);
			findPreference("prefRightActionZ").setEnabled(false);
			findPreference("prefRightActionUpSwipe").setIcon(R.drawable.pro_item_bl);
			findPreference("prefRightActionDownSwipe").setIcon(R.drawable.pro_item_bl);
			findPreference("prefRightActionZ").setIcon(R.drawable.pro_item_bl);
			findPreference("prefBotActionTap").setEnabled(vs3);
			findPreference("prefBotActionDbTap").setEnabled(vs3);
			findPreference("prefBotActionShortSwipe").setEnabled(vs3);
			findPreference("prefBotActionLongSwipe").setEnabled(vs3);
			findPreference("prefBotActionUpSwipe").setEnabled(false);
			findPreference("prefBotActionDownSwipe").setEnabled(false);
			findPreference("prefBotActionShortBack").setEnabled(vs3);
			findPreference("prefBotActionZ").setEnabled(false);
			findPreference("prefBotActionUpSwipe").setIcon(R.drawable.pro_item_bl);
			findPreference("prefBotActionDownSwipe").setIcon(R.drawable.pro_item_bl);
			findPreference("prefBotActionZ").setIcon(R.drawable.pro_item_bl);
		}
	}

	/**
	 * Applies the unlocked layout. All eight rows of a group follow that group's area style, with
	 * "1" disabling the whole group. Icons set earlier by enableLocked are left as they are.
	 */
	public void enableActive() {
		boolean vs1 = false;
		boolean vs2 = false;
		boolean vs3 = false;
		// Same derivation as in enableLocked: vsN is true unless prefAreaStyleN is exactly "1".
		if (!settings.getString("prefAreaStyle1", "").equals("1")) {
			vs1 = true;
		} else if (settings.getString("prefAreaStyle1", "").equals("1")) {
			vs1 = false;
		}
		if (!settings.getString("prefAreaStyle2", "").equals("1")) {
			vs2 = true;
		} else if (settings.getString("prefAreaStyle2", "").equals("1")) {
			vs2 = false;
		}
		if (!settings.getString("prefAreaStyle3", "").equals("1")) {
			vs3 = true;
		} else if (settings.getString("prefAreaStyle3", "").equals("1")) {
			vs3 = false;
		}
		findPreference("prefLeftActionTap").setEnabled(vs1);
		findPreference("prefLeftActionDbTap").setEnabled(vs1);
		findPreference("prefLeftActionShortSwipe").setEnabled(vs1);
		findPreference("prefLeftActionLongSwipe").setEnabled(vs1);
		findPreference("prefLeftActionUpSwipe").setEnabled(vs1);
		findPreference("prefLeftActionDownSwipe").setEnabled(vs1);
		findPreference("prefLeftActionShortBack").setEnabled(vs1);
		findPreference("prefLeftActionZ").setEnabled(vs1);
		findPreference("prefRightActionTap").setEnabled(vs2);
		findPreference("prefRightActionDbTap").setEnabled(vs2);
		findPreference("prefRightActionShortSwipe").setEnabled(vs2);
		findPreference("prefRightActionLongSwipe").setEnabled(vs2);
		findPreference("prefRightActionUpSwipe").setEnabled(vs2);
		findPreference("prefRightActionDownSwipe").setEnabled(vs2);
		findPreference("prefRightActionShortBack").setEnabled(vs2);
		findPreference("prefRightActionZ").setEnabled(vs2);
		findPreference("prefBotActionTap").setEnabled(vs3);
		findPreference("prefBotActionDbTap").setEnabled(vs3);
		findPreference("prefBotActionShortSwipe").setEnabled(vs3);
		findPreference("prefBotActionLongSwipe").setEnabled(vs3);
		findPreference("prefBotActionUpSwipe").setEnabled(vs3);
		findPreference("prefBotActionDownSwipe").setEnabled(vs3);
		findPreference("prefBotActionShortBack").setEnabled(vs3);
		findPreference("prefBotActionZ").setEnabled(vs3);
	}

	/**
	 * Recurses only through PreferenceCategory. Any other preference, a nested screen included, is
	 * passed to updatePrefSummary, which ignores anything that is not a ListPreference.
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

	/**
	 * For each of the 24 action rows, a value of "12" shows the matching cached c_* title. Any
	 * other value shows the selected entry label. Other list rows always show their entry label,
	 * and preferences that are not lists are left alone. Example: prefRightActionDbTap set to "12"
	 * with c_right7 "Notes" shows "Notes".
	 */
	private void updatePrefSummary(Preference p) {
		if (p instanceof ListPreference) {
			ListPreference listPref = (ListPreference) p;
			// The c_* fields must already be loaded from settings. onCreate and onActivityResult
			// both reload them before summaries are refreshed.
			if (p.getKey().equals("prefLeftActionTap")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_left1);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefLeftActionShortSwipe")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_left2);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefLeftActionLongSwipe")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_left3);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefLeftActionUpSwipe")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_left4);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefLeftActionDownSwipe")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_left5);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefLeftActionShortBack")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_left6);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefRightActionTap")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_right1);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefRightActionShortSwipe")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_right2);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefRightActionLongSwipe")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_right3);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefRightActionUpSwipe")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_right4);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefRightActionDownSwipe")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_right5);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefRightActionShortBack")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_right6);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefBotActionTap")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_bot1);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefBotActionShortSwipe")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_bot2);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefBotActionLongSwipe")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_bot3);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefBotActionUpSwipe")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_bot4);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefBotActionDownSwipe")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_bot5);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefBotActionShortBack")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_bot6);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefRightActionDbTap")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_right7);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefLeftActionDbTap")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_left7);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefBotActionDbTap")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_bot7);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			}  else if (p.getKey().equals("prefLeftActionZ")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_left8);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefRightActionZ")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_right8);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else if (p.getKey().equals("prefBotActionZ")) {
				if (listPref.getValue().equals("12")) {
					p.setSummary(c_bot8);
				} else {// Set summary to be the user-description for the selected value
					p.setSummary(listPref.getEntry());
				}
			} else {
				p.setSummary(listPref.getEntry());
			}
		}
	}

	// SharedPreferenceChangeLister portion
	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		// Reached only between onResume and onPause. For each action row, "12" opens AppSelector
		// and returns before the summary is refreshed, since onActivityResult sets it later. "29",
		// "30" or "31" call startNotify and then refresh. "0" returns without a refresh. Any other
		// value, "" from a missing key included, only refreshes.
		currentPref = findPreference(key);

		// prefRunning and the three area styles re-run serviceCheck so the enabled state follows
		// the new value.
		if (key.equals("prefRunning")) {
			serviceCheck();
		} else if (key.equals("prefLeftActionTap")) {
			// The "" default covers a missing key. A stored null becomes "0" and so returns
			// without a summary refresh.
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 1 is written back to m_left1 and c_left1, or prefLeftActionTap is reset
					// on cancel.
					startActivityForResult(i, REQUEST_CONTACTPICKER);
					return;
				} catch (Exception e) {
					// When the launch fails, the exception is only logged and control falls
					// through to the summary refresh.
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefLeftActionShortSwipe")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 2 pairs with m_left2, c_left2 and prefLeftActionShortSwipe.
					startActivityForResult(i, 2);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefLeftActionLongSwipe")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 3 pairs with m_left3, c_left3 and prefLeftActionLongSwipe.
					startActivityForResult(i, 3);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefLeftActionUpSwipe")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 4 pairs with m_left4, c_left4 and prefLeftActionUpSwipe.
					startActivityForResult(i, 4);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefLeftActionDownSwipe")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 5 pairs with m_left5, c_left5 and prefLeftActionDownSwipe.
					startActivityForResult(i, 5);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefLeftActionShortBack")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 6 pairs with m_left6, c_left6 and prefLeftActionShortBack.
					startActivityForResult(i, 6);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefRightActionTap")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 7 pairs with m_right1, c_right1 and prefRightActionTap.
					startActivityForResult(i, 7);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefRightActionShortSwipe")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 8 pairs with m_right2, c_right2 and prefRightActionShortSwipe.
					startActivityForResult(i, 8);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefRightActionLongSwipe")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 9 pairs with m_right3, c_right3 and prefRightActionLongSwipe.
					startActivityForResult(i, 9);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefRightActionUpSwipe")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 10 pairs with m_right4, c_right4 and prefRightActionUpSwipe.
					startActivityForResult(i, 10);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefRightActionDownSwipe")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 11 pairs with m_right5, c_right5 and prefRightActionDownSwipe.
					startActivityForResult(i, 11);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefRightActionShortBack")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 12 pairs with m_right6, c_right6 and prefRightActionShortBack.
					startActivityForResult(i, 12);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefBotActionTap")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 13 pairs with m_bot1, c_bot1 and prefBotActionTap.
					startActivityForResult(i, 13);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefBotActionShortSwipe")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 14 pairs with m_bot2, c_bot2 and prefBotActionShortSwipe.
					startActivityForResult(i, 14);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefBotActionLongSwipe")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 15 pairs with m_bot3, c_bot3 and prefBotActionLongSwipe.
					startActivityForResult(i, 15);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefBotActionUpSwipe")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 16 pairs with m_bot4, c_bot4 and prefBotActionUpSwipe.
					startActivityForResult(i, 16);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefBotActionDownSwipe")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 17 pairs with m_bot5, c_bot5 and prefBotActionDownSwipe.
					startActivityForResult(i, 17);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefBotActionShortBack")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 18 pairs with m_bot6, c_bot6 and prefBotActionShortBack.
					startActivityForResult(i, 18);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefLeftActionDbTap")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 19 pairs with m_left7, c_left7 and prefLeftActionDbTap. The DbTap and Z
					// codes interleave, so any new row needs a code above 24 and its own mapping
					// in onActivityResult.
					startActivityForResult(i, 19);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefRightActionDbTap")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 21 pairs with m_right7, c_right7 and prefRightActionDbTap.
					startActivityForResult(i, 21);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefBotActionDbTap")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 23 pairs with m_bot7, c_bot7 and prefBotActionDbTap.
					startActivityForResult(i, 23);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefLeftActionZ")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 20 pairs with m_left8, c_left8 and prefLeftActionZ.
					startActivityForResult(i, 20);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefRightActionZ")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 22 pairs with m_right8, c_right8 and prefRightActionZ.
					startActivityForResult(i, 22);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		} else if (key.equals("prefBotActionZ")) {
			String contact = pref.getString(key, "");
			if (contact == null) {
				contact = "0";
			}
			if (contact.equals("12")) {
				try {
					Intent i = new Intent(context, AppSelector.class);
					i.putExtra(Intent.EXTRA_TITLE, "");
					// Code 24 pairs with m_bot8, c_bot8 and prefBotActionZ. It is the highest
					// picker code, which keeps it below the limit of 25 tested in
					// onActivityResult.
					startActivityForResult(i, 24);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (contact.equals("29") || contact.equals("30") || contact.equals("31") || contact.equals("47")) {
				startNotify();
			} else if (contact.equals("0")) {
				return;
			}
		}else if (key.equals("prefAreaStyle1")) {
			serviceCheck();
		}else if (key.equals("prefAreaStyle2")) {
			serviceCheck();
		}else if (key.equals("prefAreaStyle3")) {
			serviceCheck();
		}
		// findPreference returns null for a key with no row, such as "320", and
		// updatePrefSummary's instanceof test is false for null, so nothing happens.
		updatePrefSummary(findPreference(key));
	}

	/**
	 * Codes below 25 come from an AppSelector picker. Code 200 comes back from the notification
	 * listener settings. Other codes, 201 from MyAppsList included, do nothing beyond the super
	 * call. The whole picker branch sits in one try, so any exception, such as a null currentPref
	 * or missing extras, is only logged, and the caches and row states are then not refreshed.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (reqCode < 25) {
			try {
				if (resultCode == RESULT_OK && data != null) {
					// The picker's display name, which also becomes the icon name before any call
					// or message prefix is added.
					String title = data.getExtras().getString("TitleName");

					data.putExtra("IconName", title);

					try {
						Uri result = data.getData();
						// The data URI is decoded, so an encoded tel: or smsto: number is compared
						// and stripped in plain form.
						String decoded = Uri.decode(result.toString());

						// Example: title "Sam" with data tel:5550100 becomes the callto string
						// plus "Sam, " plus the type label of the matching number, such as the
						// mobile label.
						if (decoded.contains("tel:")) {
							// The contact is found by name, not by number, so the type label comes
							// from the first contact the name filter returns.
							String cid = fetchContactIdFromName(title);
							String nurNummer = decoded.replace("tel:", "");

							String type = fetchTypeIdFromPhoneNumber(nurNummer, cid);
							title = getString(R.string.callto) + title + ", " + type;
						} else if (decoded.contains("smsto:")) {
							String cid = fetchContactIdFromName(title);
							String nurNummer = decoded.replace("smsto:", "");

							String type = fetchTypeIdFromPhoneNumber(nurNummer, cid);
							title = getString(R.string.messageto) + title + ", " + type;
						}
					}catch (Exception e){
						e.printStackTrace();
					}

					data.putExtra("TitleName", title);

					// toUri serialises the whole intent, extras included, into one string that
					// Intent.parseUri can turn back into an intent.
					String uri = data.toUri(0);
					if (reqCode == REQUEST_CONTACTPICKER) {
						// commit writes synchronously, so the cache reload below reads the new
						// title at once.
						currentPref.setSummary(title);
						editor.putString("m_left1", uri);
						editor.putString("c_left1", title);
						editor.commit();

					} else if (reqCode == 2) {
						currentPref.setSummary(title);
						editor.putString("m_left2", uri);
						editor.putString("c_left2", title);
						editor.commit();

					} else if (reqCode == 3) {
						currentPref.setSummary(title);
						editor.putString("m_left3", uri);
						editor.putString("c_left3", title);
						editor.commit();

					} else if (reqCode == 4) {
						currentPref.setSummary(title);
						editor.putString("m_left4", uri);
						editor.putString("c_left4", title);
						editor.commit();

					} else if (reqCode == 5) {
						currentPref.setSummary(title);
						editor.putString("m_left5", uri);
						editor.putString("c_left5", title);
						editor.commit();

					} else if (reqCode == 6) {
						currentPref.setSummary(title);
						editor.putString("m_left6", uri);
						editor.putString("c_left6", title);
						editor.commit();

					} else if (reqCode == 7) {
						currentPref.setSummary(title);
						editor.putString("m_right1", uri);
						editor.putString("c_right1", title);
						editor.commit();

					} else if (reqCode == 8) {
						currentPref.setSummary(title);
						editor.putString("m_right2", uri);
						editor.putString("c_right2", title);
						editor.commit();

					} else if (reqCode == 9) {
						currentPref.setSummary(title);
						editor.putString("m_right3", uri);
						editor.putString("c_right3", title);
						editor.commit();

					} else if (reqCode == 10) {
						currentPref.setSummary(title);
						editor.putString("m_right4", uri);
						editor.putString("c_right4", title);
						editor.commit();

					} else if (reqCode == 11) {
						currentPref.setSummary(title);
						editor.putString("m_right5", uri);
						editor.putString("c_right5", title);
						editor.commit();

					} else if (reqCode == 12) {
						currentPref.setSummary(title);
						editor.putString("m_right6", uri);
						editor.putString("c_right6", title);
						editor.commit();

					} else if (reqCode == 13) {
						currentPref.setSummary(title);
						editor.putString("m_bot1", uri);
						editor.putString("c_bot1", title);
						editor.commit();

					} else if (reqCode == 14) {
						currentPref.setSummary(title);
						editor.putString("m_bot2", uri);
						editor.putString("c_bot2", title);
						editor.commit();

					} else if (reqCode == 15) {
						currentPref.setSummary(title);
						editor.putString("m_bot3", uri);
						editor.putString("c_bot3", title);
						editor.commit();

					} else if (reqCode == 16) {
						currentPref.setSummary(title);
						editor.putString("m_bot4", uri);
						editor.putString("c_bot4", title);
						editor.commit();

					} else if (reqCode == 17) {
						currentPref.setSummary(title);
						editor.putString("m_bot5", uri);
						editor.putString("c_bot5", title);
						editor.commit();

					} else if (reqCode == 18) {
						currentPref.setSummary(title);
						editor.putString("m_bot6", uri);
						editor.putString("c_bot6", title);
						editor.commit();

					} else if (reqCode == 19) {
						currentPref.setSummary(title);
						editor.putString("m_left7", uri);
						editor.putString("c_left7", title);
						editor.commit();

					} else if (reqCode == 20) {
						currentPref.setSummary(title);
						editor.putString("m_left8", uri);
						editor.putString("c_left8", title);
						editor.commit();

					} else if (reqCode == 21) {
						currentPref.setSummary(title);
						editor.putString("m_right7", uri);
						editor.putString("c_right7", title);
						editor.commit();

					} else if (reqCode == 22) {
						currentPref.setSummary(title);
						editor.putString("m_right8", uri);
						editor.putString("c_right8", title);
						editor.commit();

					} else if (reqCode == 23) {
						currentPref.setSummary(title);
						editor.putString("m_bot7", uri);
						editor.putString("c_bot7", title);
						editor.commit();

					} else if (reqCode == 24) {
						currentPref.setSummary(title);
						editor.putString("m_bot8", uri);
						editor.putString("c_bot8", title);
						editor.commit();
					}
				} else {
					// On cancel, or success without data, the slot is reset to "1", its row too, and
					// its summary is refreshed here, as the listener is off until onResume. Because
					// "1" is not "12" the picker does not reopen.
					((ListPreference) currentPref).setValue("1");
					updatePrefSummary(currentPref);
					// Each code resets the same row key that onSharedPreferenceChanged launched it
					// for.
					if (reqCode == REQUEST_CONTACTPICKER) {
						editor.putString("prefLeftActionTap", "1");
						editor.commit();
					} else if (reqCode == 2) {
						editor.putString("prefLeftActionShortSwipe", "1");
						editor.commit();
					} else if (reqCode == 3) {
						editor.putString("prefLeftActionLongSwipe", "1");
						editor.commit();
					} else if (reqCode == 4) {
						editor.putString("prefLeftActionUpSwipe", "1");
						editor.commit();
					} else if (reqCode == 5) {
						editor.putString("prefLeftActionDownSwipe", "1");
						editor.commit();
					} else if (reqCode == 6) {
						editor.putString("prefLeftActionShortBack", "1");
						editor.commit();
					} else if (reqCode == 7) {
						editor.putString("prefRightActionTap", "1");
						editor.commit();
					} else if (reqCode == 8) {
						editor.putString("prefRightActionShortSwipe", "1");
						editor.commit();
					} else if (reqCode == 9) {
						editor.putString("prefRightActionLongSwipe", "1");
						editor.commit();
					} else if (reqCode == 10) {
						editor.putString("prefRightActionUpSwipe", "1");
						editor.commit();
					} else if (reqCode == 11) {
						editor.putString("prefRightActionDownSwipe", "1");
						editor.commit();
					} else if (reqCode == 12) {
						editor.putString("prefRightActionShortBack", "1");
						editor.commit();
					} else if (reqCode == 13) {
						editor.putString("prefBotActionTap", "1");
						editor.commit();
					} else if (reqCode == 14) {
						editor.putString("prefBotActionShortSwipe", "1");
						editor.commit();
					} else if (reqCode == 15) {
						editor.putString("prefBotActionLongSwipe", "1");
						editor.commit();
					} else if (reqCode == 16) {
						editor.putString("prefBotActionUpSwipe", "1");
						editor.commit();
					} else if (reqCode == 17) {
						editor.putString("prefBotActionDownSwipe", "1");
						editor.commit();
					} else if (reqCode == 18) {
						editor.putString("prefBotActionShortBack", "1");
						editor.commit();
					} else if (reqCode == 19) {
						editor.putString("prefLeftActionDbTap", "1");
						editor.commit();
					} else if (reqCode == 20) {
						editor.putString("prefLeftActionZ", "1");
						editor.commit();
					} else if (reqCode == 21) {
						editor.putString("prefRightActionDbTap", "1");
						editor.commit();
					} else if (reqCode == 22) {
						editor.putString("prefRightActionZ", "1");
						editor.commit();
					} else if (reqCode == 23) {
						editor.putString("prefBotActionDbTap", "1");
						editor.commit();
					} else if (reqCode == 24) {
						editor.putString("prefBotActionZ", "1");
						editor.commit();
					}
				}

				// All titles are reloaded from settings after the commits, so later summary
				// refreshes show the current picks.
				c_left1 = settings.getString("c_left1", "none");
				c_left2 = settings.getString("c_left2", "none");
				c_left3 = settings.getString("c_left3", "none");
				c_left4 = settings.getString("c_left4", "none");
				c_left5 = settings.getString("c_left5", "none");
				c_left6 = settings.getString("c_left6", "none");
				c_left7 = settings.getString("c_left7", "none");
				c_left8 = settings.getString("c_left8", "none");
				c_right1 = settings.getString("c_right1", "none");
				c_right2 = settings.getString("c_right2", "none");
				c_right3 = settings.getString("c_right3", "none");
				c_right4 = settings.getString("c_right4", "none");
				c_right5 = settings.getString("c_right5", "none");
				c_right6 = settings.getString("c_right6", "none");
				c_right7 = settings.getString("c_right7", "none");
				c_right8 = settings.getString("c_right8", "none");
				c_bot1 = settings.getString("c_bot1", "none");
				c_bot2 = settings.getString("c_bot2", "none");
				c_bot3 = settings.getString("c_bot3", "none");
				c_bot4 = settings.getString("c_bot4", "none");
				c_bot5 = settings.getString("c_bot5", "none");
				c_bot6 = settings.getString("c_bot6", "none");
				c_bot7 = settings.getString("c_bot7", "none");
				c_bot8 = settings.getString("c_bot8", "none");
				// Re-applies the enabled state, since a result can arrive after the flag or area
				// styles have changed.
				serviceCheck();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (reqCode == 200) {
			// Runs whatever the settings screen returns, then opens MyAppsList. Code 201 matches
			// neither branch when it comes back.
			Intent intent = new Intent(this, MyAppsList.class);
			intent.putExtra(Intent.EXTRA_TITLE, "addNotifyApps");
			startActivityForResult(intent, 201);
		}
	}
	
	/**
	 * Returns the _ID of the first contact whose number matches, through the PhoneLookup filter,
	 * or "" when none matches. The number is trimmed before it is encoded into the URI.
	 */
	public String fetchContactIdFromPhoneNumber(String phoneNumber) {
	    Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber.trim()));
	    
	    Cursor mapContact = context.getContentResolver().query(uri, new String[] { PhoneLookup._ID }, null, null, null);
	    
	    String _id = "";
	    
	    // On a fresh cursor moveToNext moves to the first row, so only the first match is read.
	    if (mapContact.moveToNext()) {
	        _id = mapContact.getString(mapContact.getColumnIndex(PhoneLookup._ID));            
	    }
	    mapContact.close();
	    return _id;
	    
	} 

	@SuppressWarnings("deprecation")
	public String fetchTypeIdFromPhoneNumber(String phoneNumber, String id) {
	    // Reads every phone row of the contact. The label is set for each row, and the loop stops
	    // at the first row whose number matches. With no match it returns the label of the last
	    // row. Example: rows (home, 111) and (mobile, 222) searched for 333 give the mobile label.
	    // With no rows it returns "".
	    Cursor mapContact = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { id }, null);
	    String ph_type = "";
	    
        while (mapContact.moveToNext()) {
        	String num = mapContact.getString(mapContact.getColumnIndex(Phone.NUMBER));
        	int type = mapContact.getInt(mapContact.getColumnIndex(Phone.TYPE));
        	// getTypeLabel with an empty custom label returns the built-in label for a standard
        	// type.
        	switch (type) {
		       // Any other type, custom included, is shown with the Other label.
		       case Phone.TYPE_HOME:
		            ph_type = (String)Phone.getTypeLabel(context.getResources(),
		            		Phone.TYPE_HOME, "");
		            break;
		        case Phone.TYPE_MOBILE:
		            ph_type = (String)Phone.getTypeLabel(context.getResources(),
		            		Phone.TYPE_MOBILE, "");
		            break;
		        case Phone.TYPE_WORK:
		            ph_type = (String)Phone.getTypeLabel(context.getResources(),
		            		Phone.TYPE_WORK, "");
		            break;
		        case Phone.TYPE_OTHER:
		            ph_type = (String)Phone.getTypeLabel(context.getResources(),
		         		Phone.TYPE_OTHER, "");
		            break;
		        default:
		        	ph_type = (String)Phone.getTypeLabel(context.getResources(),
		            		Phone.TYPE_OTHER, "");
		            break;
            }

        	// Numbers are compared as phone numbers, so "555-0100" and "5550100" match.
        	if (PhoneNumberUtils.compare(phoneNumber, num)){
        		break;
        	}
        }
	    // The cursor is closed on every normal path, including an early break.
	    mapContact.close();
	    return ph_type;
	}

	/**
	 * Returns the _ID of the first row the contacts name filter returns for the trimmed name, or
	 * "" when the filter returns nothing.
	 */
	public String fetchContactIdFromName(String name) {
	    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(name.trim())); 
	    Cursor mapContact = context.getContentResolver().query(uri, new String[] { ContactsContract.Contacts._ID }, null, null, null);
	    
	    String _id = "";
	    
	    if (mapContact.moveToNext()) {
	        _id = mapContact.getString(mapContact.getColumnIndex(ContactsContract.Contacts._ID));            
	    }
	    mapContact.close();
	    return _id;
	    
	}   
}
