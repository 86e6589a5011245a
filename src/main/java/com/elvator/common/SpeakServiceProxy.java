/*
 * Wraps the remote SpeakService for SpeakServiceManager. It turns per-request IndexCallbacks into
 * one shared AIDL listener, keyed by the id each send returns. Results from the service are posted
 * to a main-looper handler, which looks up, removes and runs the pending callback. Failed sends
 * post status 10 the same way. When no service is attached, each send asks for a throttled rebind
 * and returns -1. Several sends try a newer remote call first and fall back to the plain speakText
 * command until the newer call has returned a positive id once.
 */
package com.elvator.common;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import com.elvator.common.SpeakType;

import speech.remote.SpeakService;
import speech.remote.SpeechCallback;

/**
 * 播报服务代理类
 * 
 *
 */
public class SpeakServiceProxy {
    private static final int MSG_RESULT = 1;
    private static final int MSG_FAILED = 2;

    private Context context = null;
    private SpeakService remoteService = null;
    private ServiceConnection connection = null;
    /**
     * Time of the last bind attempt, used to allow at most one bind every 2000 ms.
     */
    private long lastBindTime = 0L;
    /**
     * Shared by sendIntSetting, sendWithPrefix and sendCompanion. The first positive id from any
     * of them stops the fallback for all three.
     */
    private boolean hasSucceeded = false;
    private boolean hasFallback = false;

    private final Object lock = new Object();
    /**
     * Maps a speak id to its callback until that id's result arrives. It is guarded by lock
     * because sends and results may run on different threads.
     */
    private final SparseArray<IndexCallback> pendingCallbacks = new SparseArray<IndexCallback>();
    /**
     * One listener serves every request. It only posts the id and status, so callbacks always run
     * on the main thread.
     */
    private final SpeechCallback resultListener = new SpeechCallback.Stub() {
        @Override
        public void onResult(int speakId, int status) {
            handler.obtainMessage(MSG_RESULT, speakId, status).sendToTarget();
        }
    };

    /**
     * Runs on the main looper, so a send made from the main thread is registered before its result
     * message can be handled.
     */
    private final ServiceMessageHandler handler = new ServiceMessageHandler(this, Looper.getMainLooper());

    /**
     * The shared listener is passed only when a callback exists. If the remote call throws, the
     * callback is failed with status 10. When unbound, nothing is registered, the callback never
     * fires and -1 is returned.
     */
    private int sendCommand(int commandType, String text, int mode, IndexCallback callback) {
        int speakId = -1;
        boolean needResult = callback != null;
        if (isConnected()) {
            try {
                speakId = remoteService.speakText(commandType, text, mode, needResult ? resultListener : null);
                register(speakId, callback);
            } catch (Exception e) {
                e.printStackTrace();
                register(-1, callback);
            }
        } else {
            bindIfNeeded();
        }
        return speakId;
    }

    /**
     * Once one typed call returns an id above 0, hasFallback stays true and later ids are accepted
     * as they come, including 0; a negative one posts a failure.
     */
    private int sendTypedCommand(SpeakType typeKind, String text, int mode, IndexCallback callback) {
        int speakId = -1;
        boolean needResult = callback != null;
        if (isConnected()) {
            try {
                speakId = remoteService.speakTextAt(typeKind.ordinal(), text, mode, needResult ? resultListener : null);
                // Until the typed call has worked once, fall back to the plain command
                if (speakId > 0 || hasFallback) {
                    hasFallback = true;
                    register(speakId, callback);
                } else {
                    // Example: before any typed success, an id of 0 resends the text as command
                    // type 0 with the same mode, and that call's id is returned.
                    speakId = sendCommand(0, text, mode, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                register(-1, callback);
            }
        } else {
            bindIfNeeded();
        }
        return speakId;
    }

    public int sendWithCallback(int speakType, String text, IndexCallback callback) {
        return sendCommand(speakType, text, 1, callback);
    }

    public int sendTypedWithCallback(SpeakType typeKind, String text, IndexCallback callback) {
        return sendTypedCommand(typeKind, text, 2, callback);
    }

    public int sendIntSetting(String key, int value, IndexCallback callback) {
        int speakId = -1;
        boolean needResult = callback != null;
        if (isConnected()) {
            try {
                // A positive id, or any earlier success, registers the callback. Otherwise the
                // request is resent as command type 1 with the key as text and the value as mode.
                speakId = remoteService.queueTextWithCallback(key, value, needResult ? resultListener : null);
                if (speakId > 0 || hasSucceeded) {
                    hasSucceeded = true;
                    register(speakId, callback);
                } else {
                    speakId = sendCommand(1, key, value, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                register(-1, callback);
            }
        } else {
            bindIfNeeded();
        }
        return speakId;
    }

    /**
     * The callback is registered under the returned id, as sendCommand does.
     */
    public int sendStringSetting(String key, String value, int mode, IndexCallback callback) {
        boolean needResult = callback != null;
        if (isConnected()) {
            try {
                return register(remoteService.speakQueued(key, value, mode, needResult ? resultListener : null), callback);
            } catch (Exception e) {
                e.printStackTrace();
                return register(-1, callback);
            }
        } else {
            bindIfNeeded();
            return -1;
        }
    }

    public int sendWithPrefix(String prefix, String key, String value, int mode, IndexCallback callback) {
        int speakId = -1;
        boolean needResult = callback != null;
        if (isConnected()) {
            try {
                speakId = remoteService.speakTaggedWithCallback(prefix, key, value, mode, needResult ? resultListener : null);
                // The fallback drops the key and sends prefix + value, or just value when prefix
                // is null.
                if (speakId > 0 || hasSucceeded) {
                    hasSucceeded = true;
                    register(speakId, callback);
                } else if (prefix != null) {
                    return sendCommand(1, prefix + value, mode, callback);
                } else {
                    return sendCommand(1, value, mode, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                register(-1, callback);
            }
        } else {
            bindIfNeeded();
        }
        return speakId;
    }

    public SpeakService getRemoteService() {
        return remoteService;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Passing a null service with a connection leaves the proxy unbound but able to rebind later.
     */
    public void attach(SpeakService service, Context appContext, ServiceConnection serviceConnection) {
        context = appContext;
        remoteService = service;
        connection = serviceConnection;
    }

    public void dispatchFailure(IndexCallback callback) {
        if (callback != null) {
            // Status 10 with id -1 marks a send that failed locally.
            callback.onResult(-1, 10);
        }
    }

    public int sendQueued(int speakType, String text, IndexCallback callback) {
        return sendCommand(speakType, text, 2, callback);
    }

    public int sendStringSettingFlush(String key, String value, int mode, IndexCallback callback) {
        boolean needResult = callback != null;
        if (isConnected()) {
            try {
                return register(remoteService.speakTagged(key, value, mode, needResult ? resultListener : null), callback);
            } catch (Exception e) {
                e.printStackTrace();
                return register(-1, callback);
            }
        } else {
            bindIfNeeded();
            return -1;
        }
    }

    /**
     * Ids of 0 and above store the callback. A negative id posts MSG_FAILED instead. A null
     * callback is ignored, and the id is returned unchanged so callers can return it directly.
     */
    private int register(int speakId, IndexCallback callback) {
        if (callback != null && speakId > -1) {
            synchronized (lock) {
                pendingCallbacks.put(speakId, callback);
            }
        } else if (callback != null) {
            handler.obtainMessage(MSG_FAILED, callback).sendToTarget();
        }
        return speakId;
    }

    /**
     * Removing the entry before the call makes each callback run at most once. Unknown or
     * already-handled ids are ignored, and the callback runs while lock is held.
     */
    public void dispatchResult(int speakId, int status) {
        synchronized (lock) {
            IndexCallback callback = pendingCallbacks.get(speakId);
            if (callback != null) {
                pendingCallbacks.remove(speakId);
                callback.onResult(speakId, status);
            }
        }
    }

    public void sendSpeakWithIndex(int position, String text) {
        if (isConnected()) {
            try {
                remoteService.setParameter(position, text);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } else {
            bindIfNeeded();
        }
    }

    public void sendStatus(int status, int value) {
        if (isConnected()) {
            try {
                remoteService.setValue(status, value);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } else {
            bindIfNeeded();
        }
    }

    /**
     * Connected means only that a service object is attached. A dead binder shows up as an
     * exception on the next call.
     */
    public boolean isConnected() {
        return remoteService != null;
    }

    public int sendCompanion(String key, String value, int mode, IndexCallback callback) {
        int speakId = -1;
        boolean needResult = callback != null;
        if (isConnected()) {
            try {
                speakId = remoteService.speakTextTo(key, value, mode, needResult ? resultListener : null);
                // Falls back to command type 1 with only the value as text.
                if (speakId > 0 || hasSucceeded) {
                    hasSucceeded = true;
                    register(speakId, callback);
                } else {
                    speakId = sendCommand(1, value, mode, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                register(-1, callback);
            }
        } else {
            bindIfNeeded();
        }
        return speakId;
    }

    /**
     * Binds only if no service is attached and both a connection and a context are set, at most
     * once every 2000 ms. Example: after a bind at t, calls at t+1500 are skipped and a call at
     * t+2500 binds again.
     */
    public void bindIfNeeded() {
        long now = System.currentTimeMillis();
        if (remoteService == null && connection != null && context != null
                && now - lastBindTime > 2000L) {
            lastBindTime = now;
            context.bindService(SpeakServiceManager.createSpeakIntent(), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public int sendWithTag(int speakType, String text, IndexCallback callback) {
        return sendCommand(speakType, text, 3, callback);
    }

    /**
     * Extends WeakHandler, which is given the proxy on construction and passes it into
     * handleMessage.
     */
    private static final class ServiceMessageHandler extends WeakHandler<SpeakServiceProxy> {
        public ServiceMessageHandler(SpeakServiceProxy proxy, Looper looper) {
            super(proxy, looper);
        }

        @Override
        protected void handleMessage(Message msg, SpeakServiceProxy proxy) {
            switch (msg.what) {
            case MSG_RESULT:
                proxy.dispatchResult(msg.arg1, msg.arg2);
                break;
            case MSG_FAILED:
                proxy.dispatchFailure((IndexCallback) msg.obj);
                break;
            }
        }
    }
}
