/*
 * Stores the logged-in user's profile and the app's display and connection settings in the private
 * SharedPreferences file muds_prefs. Each value is read or written on demand and is not cached
 * here. The constructor loads defaults from the settings XML, opens the file and passes the stored
 * color scheme to JniWrapper. setPrefColorScheme repeats that call, so native code keeps matching
 * the stored value. Profile fields use fixed keys with empty-string defaults, while settings take
 * their keys and defaults from string and boolean resources. getMudUser and setMudUser convert
 * between those fields and a MudUser.
 */
package com.cymevo.muds.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cymevo.muds.JniWrapper;
import com.cymevo.muds.R;
import com.cymevo.muds.data.model.MudUser;
import com.cymevo.muds.injection.ApplicationContext;

import javax.inject.Inject;

public class PreferencesHelper {

  private static final String TAG = "PreferencesHelper";
  /**
   * Fixed keys for the profile fields; renaming one leaves values already saved under the old key
   * unread.
   */
  private static final String PREF_USER_ID = "user_id";
  private static final String PREF_CN_FIRST = "cn_first";
  private static final String PREF_CN_SECOND = "cn_second";
  private static final String PREF_PWD = "pwd";
  private static final String PREF_MANAGE_PWD = "manage_pwd";
  private static final String PREF_GENDER = "gender";
  private static final String PREF_CUR_PERMISSION = "cur_permission";

  /**
   * Public so other code can open the same file; the constructor uses it both for the default
   * values and for the file it reads.
   */
  public static final String PREF_FILE_NAME = "muds_prefs";

  private final SharedPreferences mPref;
  private final Context mContext;

  @Inject
  public PreferencesHelper(@ApplicationContext Context context) {
    mContext = context;
    // Writes the defaults from R.xml.pref_settings into muds_prefs; with readAgain false, values
    // the user has already saved are not overwritten.
    PreferenceManager.setDefaultValues(mContext, PREF_FILE_NAME, Context.MODE_PRIVATE,
        R.xml.pref_settings, false);
    // Must be assigned before getPrefColorScheme below, which reads through mPref; with the order
    // swapped, construction would throw NullPointerException.
    mPref = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

    // initialize color scheme.
    int scheme = getPrefColorScheme();
    Log.d(TAG, "@@@@@@@@@@@@@@@@ PreferencesHelper: scheme = " + scheme);
    // Passes the saved scheme to JniWrapper at construction, so native code starts with the stored
    // value before any change through setPrefColorScheme.
    JniWrapper.JWA38ABDB86FDB50A7F490B6995E241120(scheme);
  }

  public void clear() {
    // Removes every key in muds_prefs, settings included, so each getter then returns its
    // fallback: getCurPermission gives "player" and getDisplayCount gives the resource default.
    mPref.edit().clear().apply();
  }

  ///////////////////////////////////////////////////////////////////////////
  // MudUser relative.
  ///////////////////////////////////////////////////////////////////////////
  public String getUserId() {
    // Returns "" when no id is stored; MudUser.isEverLogin treats an empty id as never logged in.
    return mPref.getString(PREF_USER_ID, "");
  }

  public void setUserId(String userId) {
    // apply() updates the in-memory values at once and writes to disk asynchronously; a null value
    // removes the key, so the getter falls back to "".
    mPref.edit().putString(PREF_USER_ID, userId).apply();
  }

  public String getCnFirst() {
    return mPref.getString(PREF_CN_FIRST, "");
  }

  public void setCnFirst(String cnFirst) {
    mPref.edit().putString(PREF_CN_FIRST, cnFirst).apply();
  }

  public String getCnSecond() {
    return mPref.getString(PREF_CN_SECOND, "");
  }

  public void setCnSecond(String cnSecond) {
    mPref.edit().putString(PREF_CN_SECOND, cnSecond).apply();
  }

  public String getPwd() {
    return mPref.getString(PREF_PWD, "");
  }

  public void setPwd(String pwd) {
    mPref.edit().putString(PREF_PWD, pwd).apply();
  }

  public String getManagePwd() {
    return mPref.getString(PREF_MANAGE_PWD, "");
  }

  public void setManagePwd(String managePwd) {
    mPref.edit().putString(PREF_MANAGE_PWD, managePwd).apply();
  }

  public String getGender() {
    return mPref.getString(PREF_GENDER, "");
  }

  public void setGender(String gender) {
    mPref.edit().putString(PREF_GENDER, gender).apply();
  }

  public void setCurPermission(String curPermission) {
    mPref.edit().putString(PREF_CUR_PERMISSION, curPermission).apply();
  }

  public String getCurPermission() {
    // Falls back to "player" rather than "" like the other profile fields, and is neither read by
    // getMudUser nor written by setMudUser.
    return mPref.getString(PREF_CUR_PERMISSION, "player");
  }

  public MudUser getMudUser() {
    // Builds a new MudUser from the stored fields; email is never stored, so it stays null, and
    // missing fields come back as "".
    final MudUser mudUser = new MudUser();
    mudUser.setUserId(getUserId());
    mudUser.setChineseFirstName(getCnFirst());
    mudUser.setChineseSecondName(getCnSecond());
    mudUser.setPwd(getPwd());
    mudUser.setManagePwd(getManagePwd());
    mudUser.setGender(getGender());

    return mudUser;
  }

  public void setMudUser(final MudUser mudUser) {
    // Each setter commits its own edit, so the six fields are written by six separate apply()
    // calls rather than in one transaction.
    setUserId(mudUser.getUserId());
    setCnFirst(mudUser.getChineseFirstName());
    setCnSecond(mudUser.getChineseSecondName());
    setPwd(mudUser.getPwd());
    setManagePwd(mudUser.getManagePwd());
    setGender(mudUser.getGender());
  }

  ///////////////////////////////////////////////////////////////////////////
  // Settings
  ///////////////////////////////////////////////////////////////////////////
  public boolean isAuditoryEnabled() {
    // The key and the fallback both come from resources; the resource default applies until a
    // value is stored under that key.
    final boolean defValue = mContext.getResources().getBoolean(R.bool.default_auditory_enabled);
    return mPref.getBoolean(mContext.getString(R.string.pref_auditory_enabled), defValue);
  }

  public void setAuditoryEnabled(boolean auditoryEnabled) {
    mPref.edit().putBoolean(mContext.getString(R.string.pref_auditory_enabled), auditoryEnabled)
        .apply();
  }

  public boolean isHapticEnabled() {
    final boolean defValue = mContext.getResources().getBoolean(R.bool.default_haptic_enabled);
    return mPref.getBoolean(mContext.getString(R.string.pref_haptic_enabled), defValue);
  }

  public void setHapticEnabled(boolean hapticEnabled) {
    mPref.edit().putBoolean(mContext.getString(R.string.pref_haptic_enabled), hapticEnabled)
        .apply();
  }

  public boolean isScrollToBottom() {
    final boolean defValue = mContext.getResources().getBoolean(R.bool.default_scroll_to_bottom);
    return mPref.getBoolean(mContext.getString(R.string.pref_scroll_to_bottom), defValue);
  }

  public void setScrollToBottom(boolean scrollToBottom) {
    mPref.edit().putBoolean(mContext.getString(R.string.pref_scroll_to_bottom), scrollToBottom)
        .apply();
  }

  public int getDisplayCount() {
    final String key = mContext.getString(R.string.pref_display_count);
    final String defValue = mContext.getString(R.string.default_display_count);

    final String displayCount = mPref.getString(key, defValue);

    // Settings are kept as decimal strings: setDisplaycount(50) stores "50" and this parses it
    // back to 50; a stored value that is not an integer makes parseInt throw
    // NumberFormatException.
    return Integer.parseInt(displayCount);
  }

  public void setDisplaycount(int displaycount) {
    final String key = mContext.getString(R.string.pref_display_count);
    mPref.edit().putString(key, displaycount + "").apply();
  }

  public int getHeartBeatTime() {
    final String key = mContext.getString(R.string.pref_heart_beat);
    final String defValue = mContext.getString(R.string.default_heart_beat);

    final String heartBeat = mPref.getString(key, defValue);

    return Integer.parseInt(heartBeat);
  }

  public void setHearBeatTime(int hearBeatTime) {
    final String key = mContext.getString(R.string.pref_heart_beat);
    mPref.edit().putString(key, hearBeatTime + "").apply();
  }

  public int getCmdTimeout() {
    final String key = mContext.getString(R.string.pref_cmd_timeout);
    final String defValue = mContext.getString(R.string.default_cmd_timeout);

    final String cmdTimeout = mPref.getString(key, defValue);

    return Integer.parseInt(cmdTimeout);
  }

  public int getPrefColorScheme() {
    final String key = mContext.getString(R.string.pref_color_scheme);
    final String defValue = mContext.getString(R.string.default_color_scheme);

    final String colorScheme = mPref.getString(key, defValue);

    // Uses the same string-to-int rule as getDisplayCount; the constructor calls this method, so
    // an unparsable stored scheme makes construction fail.
    return Integer.parseInt(colorScheme);
  }

  public void setPrefColorScheme(int type) {
    final String key = mContext.getString(R.string.pref_color_scheme);
    mPref.edit().putString(key, type + "").apply();
    // Stores the value first, then passes the same value to JniWrapper so native code and the
    // preferences agree.
    JniWrapper.JWA38ABDB86FDB50A7F490B6995E241120(type);
  }
}
