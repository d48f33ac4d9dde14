/*
 * A Handler base that keeps its host only through a weak reference, so queued messages do not keep
 * the host reachable; subclasses receive the host with each message, and messages arriving after
 * it is collected are dropped.
 */
package com.cymevo.muds.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 使用弱引用的Handler，防止内存泄露
 *
 * @param <T> 宿主引用的类型
 */
public abstract class WeakReferenceHandler<T> extends Handler {

    private final WeakReference<T> mParentRef;

    /**
     * Binds to the calling thread's Looper, as Handler's no-argument constructor does.
     */
    public WeakReferenceHandler(T parent) {
        super();
        mParentRef = new WeakReference<>(parent);
    }

    public WeakReferenceHandler(T parent, Looper looper) {
        super(looper);
        mParentRef = new WeakReference<>(parent);
    }

    @Override
    public final void handleMessage(Message msg) {
        T parent = getParent();
        if (parent != null) {
            handleMessage(msg, parent);
        }
    }

    protected T getParent() {
        return mParentRef.get();
    }

    protected abstract void handleMessage(Message msg, T parent);

}
