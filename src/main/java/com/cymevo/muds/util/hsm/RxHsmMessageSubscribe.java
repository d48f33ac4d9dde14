/*
 * Turns an AndroidQHsm's listener notifications into an RxJava Observable: each subscription
 * registers its own listener, which forwards every message to that subscriber through onNext, and
 * unsubscribing removes that listener. No onCompleted or onError is emitted, so a stream ends only
 * through unsubscription.
 */
package com.cymevo.muds.util.hsm;

import android.os.Message;
import android.util.Log;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class RxHsmMessageSubscribe implements Observable.OnSubscribe<Message> {

    private static final String TAG = "RxHsmMessageSubscribe";

    private final AndroidQHsm mAndroidQHsm;

    public RxHsmMessageSubscribe(AndroidQHsm androidQHsm) {
        mAndroidQHsm = androidQHsm;
    }

    @Override
    public void call(final Subscriber<? super Message> subscriber) {

        final AndroidQHsm.HsmMessageListener listener = new AndroidQHsm.HsmMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Log.d(TAG, "onMessage: --------- " + msg.what);

                // Needed because handleMsg iterates a snapshot taken before the loop, so a
                // listener removed during that pass can still be called once.
                if (subscriber.isUnsubscribed()) {
                    //取消订阅后无需在响应消息
                    return;
                }

                Log.d(TAG, "onMessage: --------- Before Call onNext: " + msg);

                // Runs on the main thread, inside handleMsg's lock on the listener list.
                subscriber.onNext(msg);

                Log.d(TAG, "onMessage: --------- After Call onNext " + msg);
            }

        };
        mAndroidQHsm.addListener(listener);

        // Registered after addListener, so an already-unsubscribed subscriber runs the removal
        // immediately rather than leaking the listener.
        subscriber.add(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                // 取消订阅时移除 listener
                Log.d(TAG, "onMessage: --------- 取消订阅！！");
                mAndroidQHsm.removeListener(listener);
            }
        }));
    }

}
