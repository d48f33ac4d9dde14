package com.cymevo.muds.util.hsm;

import android.os.Message;

import rx.Observable;

/**
 * Exposes the Hsm notifications as an Observable; each subscription
 * registers its own listener.
 */
public abstract class RxAndroidQHsm extends AndroidQHsm {

    public Observable<Message> messages() {
        // Each subscriber gets its own listener, so n subscribers mean n entries in the listener
        // list.
        return Observable.create(new RxHsmMessageSubscribe(this));
    }

}
