package com.cymevo.muds.data.local;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.cymevo.muds.data.model.MudSite;
import com.cymevo.muds.data.remote.RxMudClient;

/**
 * Carries the connection to the MUD server while the game screen is bound to it; unbinding ends
 * the communication.
 */
public class MudSession extends Service {

    private static final String TAG = "MudSession";

    private final IBinder mBinder = new MudSessionBinder();

    private RxMudClient mMudClient;

    public class MudSessionBinder extends Binder {
        public MudSession getSession() {
            return MudSession.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopMudCommunication();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // stopMudCommunication clears the client, so calling it again here after unbind does
        // nothing.
        stopMudCommunication();
        super.onDestroy();
    }

    /**
     * Keeps the client and connects it to the site it was made for.
     */
    public void startMudCommunication(RxMudClient client, MudSite mudSite) {
        Log.d(TAG, "startMudCommunication: " + mudSite.host() + ":" + mudSite.port());
        // Any earlier client is replaced without being quit.
        mMudClient = client;
        mMudClient.requestConnect();
    }

    /**
     * Quits the kept client, if any, and drops it.
     */
    public void stopMudCommunication() {
        if (mMudClient != null) {
            mMudClient.quit();
            mMudClient = null;
        }
    }

    /**
     * Sends the command to the server as one line.
     */
    public void sendMudCmd(String cmd) {
        // Commands sent before start or after stop are dropped.
        if (mMudClient != null) {
            // The newline is added only when missing, so "look" and "look\n" send the same line.
            mMudClient.sendCmd(cmd.endsWith("\n") ? cmd : cmd + "\n");
        }
    }
}
