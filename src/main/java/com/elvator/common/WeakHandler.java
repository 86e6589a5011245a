/*
 * Handler that holds its owner only through a weak reference, so queued messages don't keep the
 * owner alive. Messages that arrive after the owner is collected are dropped.
 */
package com.elvator.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> mParentRef;

    public WeakHandler(T parent) {
        mParentRef = new WeakReference<>(parent);
    }

    public WeakHandler(T parent, Looper looper) {
        super(looper);
        mParentRef = new WeakReference<>(parent);
    }

    protected T getParent() {
        return mParentRef.get();
    }

    @Override
    public final void handleMessage(Message msg) {
        T parent = getParent();
        if (parent == null) {
            return;
        }
        // Passes the strong reference obtained above, so the owner cannot be collected while the
        // subclass handles the message.
        handleMessage(msg, parent);
    }

    /**
     * If the weak reference is not valid anymore this is not called
     */
    protected abstract void handleMessage(Message msg, T parent);
}
