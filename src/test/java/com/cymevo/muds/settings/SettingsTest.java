/*
 * Opens SettingsActivity through Robolectric, finds its PreferenceFragment in R.id.content, and
 * checks the toolbar title and the summaries of the three number preferences. The number fields
 * are fed values through their change listeners as the dialog would; values out of range or not
 * numeric must be refused with a toast. Stored values are then read back through a fresh
 * PreferencesHelper, which shows that the screen writes where the helper reads.
 */
package com.cymevo.muds.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.widget.Toolbar;

import com.cymevo.muds.AppDriver;
import com.cymevo.muds.R;
import com.cymevo.muds.data.local.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity mActivity;
    private PreferenceFragment mFragment;

    @Before
    public void openSettings() {
        mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppDriver.idle();
        mFragment = (PreferenceFragment) mActivity.getFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Preference keys are string resources, so the id is resolved to its string first; an unknown
     * key gives null, and the casts in the tests then fail.
     */
    private Preference pref(int keyRes) {
        return mFragment.findPreference(mActivity.getString(keyRes));
    }

    /** What the preference's dialog does when the user confirms a value. */
    private static void enter(EditTextPreference pref, String value) {
        // Throws NullPointerException if the preference has no change listener; a false result
        // leaves the stored text as it was.
        if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) {
            pref.setText(value);
        }
    }

    /**
     * Built on the application context, so it reads the same stored preferences that the fragment
     * writes.
     */
    private static PreferencesHelper helper() {
        return new PreferencesHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theScreenShowsItsTitleAndTheStoredNumbers() {
        assertEquals("设置", ((Toolbar) mActivity.findViewById(R.id.settings_toolbar)).getTitle().toString());
        // These summaries show the default numbers: display count 256, heart beat 300, command
        // timeout 10.
        assertEquals("256", pref(R.string.pref_display_count).getSummary().toString());
        assertEquals("300", pref(R.string.pref_heart_beat).getSummary().toString());
        assertEquals("10", pref(R.string.pref_cmd_timeout).getSummary().toString());
    }

    @Test
    public void numbersOutsideTheirRangeAreRefusedAndTheOldValueKept() {
        int[] keys = {R.string.pref_display_count, R.string.pref_heart_beat, R.string.pref_cmd_timeout};
        // The accepted values are the bounds of each range: display count 64 to 512, heart beat
        // 100 to 500, command timeout 5 to 30.
        String[][] accepted = {{"64", "512"}, {"100", "500"}, {"5", "30"}};
        // Each row holds one value below the range, one above it, and one that is not a number or
        // is empty.
        String[][] refused = {{"63", "513", "abc"}, {"99", "501", ""}, {"4", "31", "x"}};
        for (int k = 0; k < keys.length; k++) {
            EditTextPreference pref = (EditTextPreference) pref(keys[k]);
            for (String value : accepted[k]) {
                enter(pref, value);
                assertEquals(value, pref.getText());
                assertEquals(value, pref.getSummary().toString());
            }
            // This is the last accepted value, the upper bound, such as 512 for the display count.
            String kept = pref.getText();
            for (String value : refused[k]) {
                // Clearing the toasts first makes the check below see only the toast raised by
                // this entry.
                ShadowToast.reset();
                enter(pref, value);
                // The refused value is the failure message, so a failing run names the input that
                // got through.
                assertEquals(value, kept, pref.getText());
                assertEquals("取值超出范围，忽略！", ShadowToast.getTextOfLatestToast());
            }
        }
        // After the loop each number holds its upper bound, since every refused entry left it
        // unchanged.
        PreferencesHelper helper = helper();
        assertEquals(512, helper.getDisplayCount());
        assertEquals(500, helper.getHeartBeatTime());
        assertEquals(30, helper.getCmdTimeout());
    }

    @Test
    public void switchesAndTheColourSchemeAreStoredWherePreferencesHelperReadsThem() {
        PreferencesHelper helper = helper();
        // By default all three switches are on and the colour scheme is 0.
        assertTrue(helper.isAuditoryEnabled());
        assertTrue(helper.isHapticEnabled());
        assertTrue(helper.isScrollToBottom());
        assertEquals(0, helper.getPrefColorScheme());

        ((SwitchPreference) pref(R.string.pref_auditory_enabled)).setChecked(false);
        ((SwitchPreference) pref(R.string.pref_haptic_enabled)).setChecked(false);
        ((SwitchPreference) pref(R.string.pref_scroll_to_bottom)).setChecked(false);
        ((ListPreference) pref(R.string.pref_color_scheme)).setValue("1");

        // The helper was built before the changes and must still see them, and the string value
        // "1" of the list preference must come back as the int 1.
        assertFalse(helper.isAuditoryEnabled());
        assertFalse(helper.isHapticEnabled());
        assertFalse(helper.isScrollToBottom());
        assertEquals(1, helper.getPrefColorScheme());
    }
}
