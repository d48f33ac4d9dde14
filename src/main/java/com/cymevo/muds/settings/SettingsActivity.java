/*
 * Hosts a settings screen: the activity sets up a toolbar with an up arrow and places a preference
 * fragment in its content area. The fragment loads its preferences into the shared-preferences
 * file named by PreferencesHelper.PREF_FILE_NAME and shows the current value of each of three
 * numeric text preferences as its summary. It checks each new entry against a fixed integer range
 * before it is stored. While the fragment is resumed it listens for changes to that file and
 * refreshes the changed preference's summary, so accepted values appear at once.
 */
package com.cymevo.muds.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.pierry.simpletoast.SimpleToast;
import com.cymevo.muds.R;
import com.cymevo.muds.data.local.PreferencesHelper;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "SettingsActivityTAG";

    @BindView(R.id.settings_toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding must come before mToolbar is used; until then the field is null.
        ButterKnife.bind(this);

        mToolbar.setTitle(R.string.menu_settings);
        setSupportActionBar(mToolbar);
        // Relies on the support action bar set just above; the up arrow it shows arrives in
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PrefsFragment prefsFragment = PrefsFragment.newInstance();
        // replace removes any fragment already in R.id.content, such as one restored after
        // recreation, so only this one stays.
        getFragmentManager().beginTransaction().replace(R.id.content, prefsFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow acts like the back key; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public static class PrefsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

        public static PrefsFragment newInstance() {
            return new PrefsFragment();
        }

        /**
         * Three preferences, each with its own accepted range checked in its change listener.
         */
        private EditTextPreference mDisplayCountPref;
        private EditTextPreference mHeartBeatPref;
        private EditTextPreference mCmdTimeoutPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before addPreferencesFromResource so the preferences read and write the
            // PREF_FILE_NAME file instead of the default one.
            getPreferenceManager().setSharedPreferencesName(PreferencesHelper.PREF_FILE_NAME);
            addPreferencesFromResource(R.xml.pref_settings);

            mDisplayCountPref = (EditTextPreference) findPreference(getString(R.string.pref_display_count));
            // The summary starts as the stored text; after that, onSharedPreferenceChanged keeps
            // it current.
            mDisplayCountPref.setSummary(mDisplayCountPref.getText());
            mDisplayCountPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // Returning false keeps the old stored value, so no change event fires and the
                    // summary stays as it was. Text that is not an int, including null and numbers
                    // past int range, falls to -1 and is rejected; e.g. "128" is accepted, while
                    // "600" is not, since the range is 64 to 512 inclusive.
                    String displayCount = (String) o;
                    int value;
                    try {
                        value = Integer.parseInt(displayCount);
                    } catch (NumberFormatException e) {
                        // non-numeric input is treated as out of range
                        value = -1;
                    }
                    boolean result;
                    if (value >= 64 && value <= 512) {
                        result = true;
                    } else {
                        SimpleToast.warning(getActivity(), "取值超出范围，忽略！");
                        result = false;
                    }
                    return result;
                }
            });

            mHeartBeatPref = (EditTextPreference) findPreference(getString(R.string.pref_heart_beat));
            mHeartBeatPref.setSummary(mHeartBeatPref.getText());
            mHeartBeatPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {

                    // Same check as the display count, with 100 to 500 inclusive; "99" or "501" is
                    // rejected with the warning toast.
                    String heartBeat = (String) o;
                    int value;
                    try {
                        value = Integer.parseInt(heartBeat);
                    } catch (NumberFormatException e) {
                        // non-numeric input is treated as out of range
                        value = -1;
                    }
                    boolean result;
                    if (value >= 100 && value <= 500) {
                        result = true;
                    } else {
                        SimpleToast.warning(getActivity(), "取值超出范围，忽略！");
                        result = false;
                    }
                    return result;
                }
            });

            mCmdTimeoutPref = (EditTextPreference) findPreference(getString(R.string.pref_cmd_timeout));
            mCmdTimeoutPref.setSummary(mCmdTimeoutPref.getText());
            mCmdTimeoutPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // Same check again, with 5 to 30 inclusive, e.g. "30" passes and "31" is
                    // rejected.
                    String cmdTimeout = (String) o;
                    int value;
                    try {
                        value = Integer.parseInt(cmdTimeout);
                    } catch (NumberFormatException e) {
                        // non-numeric input is treated as out of range
                        value = -1;
                    }
                    boolean result;
                    if (value >= 5 && value <= 30) {
                        result = true;
                    } else {
                        SimpleToast.warning(getActivity(), "取值超出范围，忽略！");
                        result = false;
                    }
                    return result;
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered only while resumed and removed in onPause, so summaries are not updated
            // while the fragment is off screen; each registration here is paired with the
            // unregister below.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Keys in the file that have no preference on this screen give null, which fails the
            // instanceof check and is ignored; only text preferences get their summary set to the
            // stored string, or to empty if the key is gone.
            Preference preference = findPreference(key);
            if (preference instanceof EditTextPreference) {
                String curVal = sharedPreferences.getString(key, "");
                Log.d(TAG, "onSharedPreferenceChanged: 当前值：" + curVal + ", key = " + key);
                preference.setSummary(sharedPreferences.getString(key, ""));
            }
        }
    }
}
