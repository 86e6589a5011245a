/*
 * Stand-in for the companion speech app (com.elvator.phoneapp.kc), a host program that is not part
 * of this project: the binder its service "com.elvator.phoneapp.SpeakServiceForApp" returns. It
 * speaks nothing: each speak call records its text, returns a new id and reports it finished; the
 * settings keep what is written and tell the registered callback; effects are recorded.
 */
package com.elvator.phoneapp;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import speech.remote.SpeakListener;
import speech.remote.SpeakService;
import speech.remote.SpeakServiceCallback;
import speech.remote.SpeechCallback;

public class SpeakServiceStandIn extends SpeakService.Stub {
    /** Every text sent to be spoken, with its tag or engine prefix, in order (callers speak from any thread). */
    public final List<String> spoken = new CopyOnWriteArrayList<String>();
    /** Sound effects (setFlag), vibrations (setEnabled), tones (setVoiceTuning), commands. */
    public final List<String> events = new CopyOnWriteArrayList<String>();
    public final Map<String, Object> settings = new HashMap<String, Object>();
    /** Texts answered by getTextById, e.g. 1 = the user name. */
    public final Map<Integer, String> texts = new HashMap<Integer, String>();
    private SpeakServiceCallback callback;
    private int nextId = 0;

    public SpeakServiceStandIn() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Every speak call ends here: the text is only recorded, nothing is spoken, and the callback
     * is told the new id finished (status 0) before that id is returned.
     */
    private int say(String text, SpeechCallback callback) throws RemoteException {
        spoken.add(text);
        int id = ++nextId;
        if (callback != null) {
            callback.onResult(id, 0);
        }
        return id;
    }

    private void put(String key, Object value) throws RemoteException {
        settings.put(key, value);
        if (callback != null) {
            callback.onSpeakEvent();
        }
    }

    private Object get(String key, Object def) {
        Object value = settings.get(key);
        return value != null ? value : def;
    }

    public String lastSpoken() {
        return spoken.isEmpty() ? null : spoken.get(spoken.size() - 1);
    }

    @Override
    public int registerListener(int speechId, SpeakListener listener) throws RemoteException {
        events.add("listener:" + speechId);
        if (listener != null) {
            listener.onResult(speechId);
        }
        return speechId;
    }

    @Override
    public int speakText(int speechId, String content, int stopOtherAtHead, SpeechCallback callback) throws RemoteException {
        return say(content, callback);
    }

    @Override
    public int queueText(String key, int def) {
        return (Integer) get(key, def);
    }

    @Override
    public int queueTextWithCallback(String content, int interrupt, SpeechCallback callback) throws RemoteException {
        return say(content, callback);
    }

    @Override
    public int speakTagged(String tag, String content, int interrupt, SpeechCallback callback) throws RemoteException {
        return say((tag != null ? tag : "") + content, callback);
    }

    @Override
    public int registerNamedListener(String tag, String eventName, SpeakListener listener) throws RemoteException {
        events.add("named:" + tag);
        int id = ++nextId;
        if (listener != null) {
            listener.onResult(id);
        }
        return id;
    }

    @Override
    public int speakTaggedWithCallback(String tag, String eventName, String content, int interrupt, SpeechCallback callback) throws RemoteException {
        return say((tag != null ? tag : "") + content, callback);
    }

    @Override
    public String getTextById(int id) {
        return texts.get(id);
    }

    @Override
    public String getProperty(String key, String def) {
        return (String) get(key, def);
    }

    @Override
    public void stop() {
        events.add("stop");
    }

    @Override
    public void setVoiceTuning(int id, float pitch, float speechRate, boolean immediate) {
        events.add("tone:" + id + ":" + speechRate);
    }

    @Override
    public void setParameter(int id, String value) {
        events.add("tag:" + value);
    }

    @Override
    public void setFlag(int id, boolean flag) {
        events.add("effect:" + id);
    }

    @Override
    public void registerCallback(SpeakServiceCallback c) {
        callback = c;
    }

    @Override
    public boolean isEnabled(String key, boolean def) {
        return (Boolean) get(key, def);
    }

    @Override
    public int speakTextAt(int speechId, String content, int queueMode, SpeechCallback callback) throws RemoteException {
        return say(content, callback);
    }

    @Override
    public int speakTextTo(String tag, String content, int queueMode, SpeechCallback callback) throws RemoteException {
        return say((tag != null ? tag : "") + content, callback);
    }

    @Override
    public void setValue(int id, int value) {
        events.add("status:" + id + ":" + value);
    }

    @Override
    public void setEnabled(int id, boolean enabled) {
        events.add("vibrate:" + id);
    }

    @Override
    public void setProperty(String key, String value) throws RemoteException {
        put(key, value);
    }

    @Override
    public void setPropertyInt(String key, int value) throws RemoteException {
        put(key, value);
    }

    @Override
    public void setPropertyBool(String key, boolean value) throws RemoteException {
        put(key, value);
    }

    @Override
    public boolean isSpeaking() {
        // This is always false, because say reports each text finished as soon as it is recorded.
        return false;
    }

    @Override
    public int speakQueued(String tag, String content, int queueMode, SpeechCallback callback) throws RemoteException {
        return say((tag != null ? tag : "") + content, callback);
    }

    @Override
    public void setOption(String key, boolean value) throws RemoteException {
        put(key, value);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }
}
