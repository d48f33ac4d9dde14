/*
 * Runs a state machine's event handling on a dedicated background looper thread and relays its
 * notifications to listeners on the main thread. dispatch only posts the event and returns; notify
 * overloads queue a Message to MessageHandler on the main looper, which hands it to handleMsg,
 * which passes a copy to each registered listener. The listener list is the only shared state, and
 * every access locks on the list itself. The dispatch thread keeps running until quit is called.
 */
package com.cymevo.muds.util.hsm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cymevo.muds.util.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Hsm that dispatches events on its own "HsmDispatch" thread and
 * delivers notifications to registered listeners on the main thread.
 */
public abstract class AndroidQHsm extends QHsm {

    private static final String TAG = "AndroidQHsm";

    /**
     * Guarded by its own monitor in every access; holds each listener at most once, compared with
     * equals.
     */
    private final List<HsmMessageListener> mHsmListeners = new ArrayList<>();
    private final MessageHandler        mMessageHandler  = new MessageHandler(this);
    private final Handler               mDispatchHandler;

    public AndroidQHsm() {
        // Started before the Handler is built because getLooper waits until the thread's looper
        // exists.
        final HandlerThread handlerThread = new HandlerThread("HsmDispatch");
        handlerThread.start();

        mDispatchHandler = new Handler(handlerThread.getLooper());
    }


    @Override
    public void dispatch(final QEvent e) {
        // Returns at once; the event runs later on the HsmDispatch thread, whose single looper
        // handles events one at a time in posting order, so they never overlap.
        mDispatchHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: 发送线程收到@@@@@@@@@@@@@@@@@@ ");
                AndroidQHsm.super.dispatch(e);
                Log.d(TAG, "run: 发送线程发送完毕@@@@@@@@@@@@@@@@@@ ");
            }
        });
    }

    public void quit() {
        // Once this looper quits, later dispatch posts are dropped and no more events are handled,
        // while notifications already queued on the main thread still arrive.
        mDispatchHandler.getLooper().quit();
    }

    public final void addListener(HsmMessageListener listener) {

        synchronized (mHsmListeners) {
            // Adding a listener already present is ignored.
            if (!mHsmListeners.contains(listener)) {
                mHsmListeners.add(listener);
            }
        }

    }

    public final void removeListener(HsmMessageListener listener) {

        synchronized (mHsmListeners) {
            // Removes one equal entry; unknown listeners are a no-op.
            mHsmListeners.remove(listener);
        }

    }

    /**
     * Each notify overload queues a Message for the main looper and returns at once, so listeners
     * run later on the main thread, in the order notify was called.
     */
    protected void notify(int what) {
        Message.obtain(mMessageHandler, what).sendToTarget();
    }

    protected void notify(int what, Object obj) {
        Log.d(TAG, "notify: 发送 Obj");
        Message.obtain(mMessageHandler, what, obj).sendToTarget();
    }

    protected void notify(int what, int arg1, int arg2) {
        Message.obtain(mMessageHandler, what, arg1, arg2).sendToTarget();
    }

    protected void notify(int what, int arg1, int arg2, Object obj) {
        Message.obtain(mMessageHandler, what, arg1, arg2, obj).sendToTarget();
    }

    private void handleMsg(Message message) {

        // The lock is held while listeners run, so a call to addListener or removeListener from
        // another thread waits until every listener has been called.
        synchronized (mHsmListeners) {

            // The looper recycles the incoming Message after handleMessage returns, so listeners
            // get a separate copy they may keep past this call; all listeners share that one copy.
            Message copyMsg = new Message();
            copyMsg.copyFrom(message);

            // Iterates a copy, so a listener may add or remove listeners from onMessage (an Rx
            // subscriber that unsubscribes in onNext does).
            for (HsmMessageListener hsmMessageListener : new ArrayList<>(mHsmListeners)) {
                hsmMessageListener.onMessage(copyMsg);
            }

        }

    }

    public interface HsmMessageListener {

        public abstract void onMessage(Message msg);

    }

    private static class MessageHandler extends WeakReferenceHandler<AndroidQHsm> {

        public MessageHandler(AndroidQHsm parent) {
            // Binding to the main looper is what puts handleMsg and every listener on the main
            // thread.
            super(parent, Looper.getMainLooper());
        }

        @Override
        protected void handleMessage(Message msg, AndroidQHsm parent) {
            Log.d(TAG, "handleMsg: 接收到消息:" + msg);
            if (msg != null) {
                parent.handleMsg(msg);
            }
        }

    }

}
