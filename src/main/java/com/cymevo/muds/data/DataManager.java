package com.cymevo.muds.data;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.cymevo.muds.data.local.PreferencesHelper;
import com.cymevo.muds.data.local.RxDatabase;
import com.cymevo.muds.data.model.MudSite;
import com.cymevo.muds.injection.ApplicationContext;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

/**
 * The app's one door to its data (the site list) and to the alerts the game plays: a platform tone
 * when the sound setting is on, a vibration when the vibration setting is on.
 */
@Singleton
public class DataManager {

    private static final int NOTIFY_TONE = ToneGenerator.TONE_PROP_ACK;
    private static final int BEEP_TONE = ToneGenerator.TONE_PROP_BEEP2;
    private static final int NOTIFY_MILLIS = 150;
    private static final int BEEP_MILLIS = 500;

    private final RxDatabase mRxDatabase;
    private final PreferencesHelper mPreferencesHelper;
    private final Vibrator mVibrator;
    private final ToneGenerator mToneGenerator;

    @Inject
    public DataManager(@ApplicationContext Context context, RxDatabase rxDatabase,
                       PreferencesHelper preferencesHelper) {
        mRxDatabase = rxDatabase;
        mPreferencesHelper = preferencesHelper;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Made once with the singleton, at full volume on the notification stream.
        mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    }

    public Observable<List<MudSite>> getMudSites() {
        return mRxDatabase.getMudSites();
    }

    /**
     * Output that no command asked for.
     */
    public void playNotifyAuditory() {
        alert(NOTIFY_TONE, NOTIFY_MILLIS);
    }

    /**
     * The MUD's beep line.
     */
    public void playBeepAudiory() {
        alert(BEEP_TONE, BEEP_MILLIS);
    }

    private void alert(int tone, int millis) {
        // The settings are read at every alert, so a change applies to the next one without a
        // restart. Sound and vibration are independent.
        if (mPreferencesHelper.isAuditoryEnabled()) {
            mToneGenerator.startTone(tone, millis);
        }
        if (mPreferencesHelper.isHapticEnabled()) {
            // millis sets both lengths: a beep is a 500 ms tone and a 500 ms vibration.
            mVibrator.vibrate(millis);
        }
    }
}
