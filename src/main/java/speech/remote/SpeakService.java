/*
 * Defines a Binder interface for a remote speech service and the client-side code that calls it
 * from another process. A caller passes an IBinder to Stub.asInterface, which returns an
 * in-process implementation directly or wraps the binder in Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends them with that method's TRANSACTION_
 * code, rethrows any exception the service reported, and reads back the result. Listener and
 * callback arguments travel as binders, so the service can later call back into the caller. The
 * service's dispatch must use the same TRANSACTION_ codes and read the arguments in the same order
 * they are written here.
 */
package speech.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call may cross a process boundary, and Binder
 * raises that exception when the call fails, for example when the remote process has died.
 */
public interface SpeakService extends IInterface {
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements SpeakService {
    public Stub() {
    }

    /**
     * Cast an IBinder object into an SpeakService interface, generating a
     * proxy if needed.
     */
    public static SpeakService asInterface(IBinder obj) {
      // A null binder yields null rather than a proxy, so callers must check the result before
      // using it.
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface returns the object registered under DESCRIPTOR only when that binder
      // lives in this process, and then calls reach the implementation directly with no Parcel
      // marshalling.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof SpeakService))) {
        return ((SpeakService)iin);
      }
      // Otherwise every call goes through Proxy, which writes the arguments into a Parcel by hand.
      return new Proxy(obj);
    }

    /**
     * Interface token written at the start of every Proxy call. A receiver that checks it with
     * enforceInterface rejects a Parcel carrying a different string, so both sides must use the
     * same value.
     */
    public static final String DESCRIPTOR = "com.elvator.phoneapp.ISpeakService";

    /**
     * Client-side wrapper whose only state is the remote binder. Every method is a blocking round
     * trip through that binder.
     */
    private static class Proxy implements SpeakService {
      /**
       * Every call is sent through this binder, and asBinder hands the same binder back.
       */
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      public int registerListener(int speechId, SpeakListener listener) throws RemoteException {
        // Both Parcels come from a pool and are returned by recycle in the finally block, so they
        // are released even if transact or readException throws. In that case _result is never
        // read and the exception propagates to the caller.
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          // The token must come first, and the arguments must follow in exactly the order the
          // receiver reads them. Swapping writeInt and writeStrongBinder here would make the far
          // side misread both values.
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(speechId);
          // A null listener is sent as a null binder. Otherwise the listener's binder is sent,
          // which gives the service a live reference back into this process.
          data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          // Flags of 0 make this a synchronous call, so transact returns only after the service
          // has filled _reply.
          remote.transact(Stub.TRANSACTION_registerListener, data, _reply, 0);
          // readException must run before the result is read. It consumes the status the service
          // wrote and rethrows a remote failure here, so a failed call throws instead of returning
          // an int.
          _reply.readException();
          // The int is whatever the service returned; no code here interprets it.
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * Arguments go out in the order speechId, content, stopOtherAtHead, then the callback
       * binder. stopOtherAtHead is passed through as a raw int with no range check.
       */
      public int speakText(int speechId, String content, int stopOtherAtHead, SpeechCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(speechId);
          // writeString accepts null, so a null content is sent as a null string rather than
          // rejected on this side.
          data.writeString(content);
          data.writeInt(stopOtherAtHead);
          data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          remote.transact(Stub.TRANSACTION_speakText, data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * Unlike the other speak calls, this one writes no callback binder, so the caller receives
       * only the int result from it.
       */
      public int queueText(String content, int interrupt) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(content);
          data.writeInt(interrupt);
          remote.transact(Stub.TRANSACTION_queueText, data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * Same layout as queueText with a trailing callback binder, which may be null.
       */
      public int queueTextWithCallback(String content, int interrupt, SpeechCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(content);
          data.writeInt(interrupt);
          data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          remote.transact(Stub.TRANSACTION_queueTextWithCallback, data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * tag is written before content. Both are strings, so swapping them at a call site still
       * compiles but sends the text as the tag.
       */
      public int speakTagged(String tag, String content, int interrupt, SpeechCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(tag);
          data.writeString(content);
          data.writeInt(interrupt);
          data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          remote.transact(Stub.TRANSACTION_speakTagged, data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * Sends tag, eventName and the listener's binder, in that order, and returns the service's
       * int.
       */
      public int registerNamedListener(String tag, String eventName, SpeakListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(tag);
          data.writeString(eventName);
          data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          remote.transact(Stub.TRANSACTION_registerNamedListener, data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * The three strings are written in the order tag, eventName, content. Because they share a
       * type, that order is the only thing that tells them apart on the receiving side.
       */
      public int speakTaggedWithCallback(String tag, String eventName, String content, int interrupt, SpeechCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(tag);
          data.writeString(eventName);
          data.writeString(content);
          data.writeInt(interrupt);
          data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          remote.transact(Stub.TRANSACTION_speakTaggedWithCallback, data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * The reply is read with readString, so the result is null if the service wrote a null
       * string.
       */
      public String getTextById(int id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(id);
          remote.transact(Stub.TRANSACTION_getTextById, data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * def is only sent across; no code here substitutes it when the reply is null.
       */
      public String getProperty(String key, String def) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(key);
          data.writeString(def);
          remote.transact(Stub.TRANSACTION_getProperty, data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * Sends nothing but the token. The reply is still read with readException so that a failure
       * in the service surfaces here.
       */
      public void stop() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(Stub.TRANSACTION_stop, data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
      }

      /**
       * pitch and speechRate are sent as floats with no range check. immediate is encoded as an
       * int, so true becomes writeInt(1) and false becomes writeInt(0).
       */
      public void setVoiceTuning(int id, float pitch, float speechRate, boolean immediate) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(id);
          data.writeFloat(pitch);
          data.writeFloat(speechRate);
          data.writeInt(((immediate)?(1):(0)));
          remote.transact(Stub.TRANSACTION_setVoiceTuning, data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
      }

      /**
       * Writes the int id and then the string value, which may be null.
       */
      public void setParameter(int id, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(id);
          data.writeString(value);
          remote.transact(Stub.TRANSACTION_setParameter, data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
      }

      /**
       * The boolean travels as an int, 1 for true and 0 for false, matching how every boolean in
       * this file is encoded.
       */
      public void setFlag(int id, boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(id);
          data.writeInt(((flag)?(1):(0)));
          remote.transact(Stub.TRANSACTION_setFlag, data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
      }

      /**
       * Passing null sends a null binder, so the service receives no callback object.
       */
      public void registerCallback(SpeakServiceCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          remote.transact(Stub.TRANSACTION_registerCallback, data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
      }

      /**
       * Booleans are encoded as ints in both directions. A def of true is sent as 1, and any
       * non-zero reply reads as true, so a reply of 2 also yields true.
       */
      public boolean isEnabled(String key, boolean def) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(key);
          data.writeInt(((def)?(1):(0)));
          remote.transact(Stub.TRANSACTION_isEnabled, data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * Returns the wrapped remote binder, not this Proxy, so passing the proxy elsewhere passes
       * the service's own binder.
       */
      public IBinder asBinder() {
        return remote;
      }

      /**
       * Same layout as speakText (int, string, int, callback binder) but sent under its own
       * transaction code, so the service sees the two as separate calls.
       */
      @Override
      public int speakTextAt(int speechId, String content, int queueMode, SpeechCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(speechId);
          data.writeString(content);
          data.writeInt(queueMode);
          data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          remote.transact(Stub.TRANSACTION_speakTextAt, data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * Shares its argument layout with speakTagged and speakQueued. Only the transaction code
       * decides which service method runs, so a copy of one of these methods must also change the
       * code.
       */
      @Override
      public int speakTextTo(String tag, String content, int queueMode, SpeechCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(tag);
          data.writeString(content);
          data.writeInt(queueMode);
          data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          remote.transact(Stub.TRANSACTION_speakTextTo, data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * Sends id and value as two ints and reads nothing back except the exception status.
       */
      @Override
      public void setValue(int id, int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(id);
          data.writeInt(value);
          remote.transact(Stub.TRANSACTION_setValue, data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
      }

      /**
       * enabled is sent as 1 or 0 after the id.
       */
      @Override
      public void setEnabled(int id, boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(id);
          data.writeInt(((enabled)?(1):(0)));
          remote.transact(Stub.TRANSACTION_setEnabled, data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
      }

      /**
       * key and value are both strings, written in that order. Even though nothing is returned,
       * the call still blocks until the service has handled it.
       */
      public void setProperty(String key, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(key);
          data.writeString(value);
          remote.transact(Stub.TRANSACTION_setProperty, data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
      }

      /**
       * The key is written first, then the int value.
       */
      public void setPropertyInt(String key, int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(key);
          data.writeInt(value);
          remote.transact(Stub.TRANSACTION_setPropertyInt, data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
      }

      /**
       * The boolean value is sent as 1 or 0 after the key.
       */
      public void setPropertyBool(String key, boolean value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(key);
          data.writeInt(((value)?(1):(0)));
          remote.transact(Stub.TRANSACTION_setPropertyBool, data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
      }

      /**
       * The result reflects the service's state at the moment it answered and may have changed by
       * the time the caller acts on it.
       */
      public boolean isSpeaking() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(Stub.TRANSACTION_isSpeaking, data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * Sends tag, content, queueMode and the callback binder, and returns the service's int.
       */
      public int speakQueued(String tag, String content, int queueMode, SpeechCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(tag);
          data.writeString(content);
          data.writeInt(queueMode);
          data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          remote.transact(Stub.TRANSACTION_speakQueued, data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
        return _result;
      }

      /**
       * The key is written first, then the boolean as 1 or 0.
       */
      public void setOption(String key, boolean value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(key);
          data.writeInt(((value)?(1):(0)));
          remote.transact(Stub.TRANSACTION_setOption, data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          data.recycle();
        }
      }
    }

    /**
     * Each code is an offset from FIRST_CALL_TRANSACTION and must equal the code the service
     * dispatches on. Changing an offset here routes the call to a different method, or to none.
     */
    static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 40);

    static final int TRANSACTION_speakText = (IBinder.FIRST_CALL_TRANSACTION + 38);

    static final int TRANSACTION_queueText = (IBinder.FIRST_CALL_TRANSACTION + 10);

    static final int TRANSACTION_queueTextWithCallback = (IBinder.FIRST_CALL_TRANSACTION + 55);

    static final int TRANSACTION_speakTagged = (IBinder.FIRST_CALL_TRANSACTION + 58);

    static final int TRANSACTION_registerNamedListener = (IBinder.FIRST_CALL_TRANSACTION + 46);

    static final int TRANSACTION_speakTaggedWithCallback = (IBinder.FIRST_CALL_TRANSACTION + 48);

    static final int TRANSACTION_getTextById = (IBinder.FIRST_CALL_TRANSACTION + 44);

    static final int TRANSACTION_getProperty = (IBinder.FIRST_CALL_TRANSACTION + 12);

    static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 3);

    static final int TRANSACTION_setVoiceTuning = (IBinder.FIRST_CALL_TRANSACTION + 31);

    static final int TRANSACTION_setParameter = (IBinder.FIRST_CALL_TRANSACTION + 34);

    static final int TRANSACTION_setFlag = (IBinder.FIRST_CALL_TRANSACTION + 29);

    static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 17);

    static final int TRANSACTION_isEnabled = (IBinder.FIRST_CALL_TRANSACTION + 11);

    static final int TRANSACTION_speakTextAt = (IBinder.FIRST_CALL_TRANSACTION + 56);

    static final int TRANSACTION_speakTextTo = (IBinder.FIRST_CALL_TRANSACTION + 49);

    static final int TRANSACTION_setValue = (IBinder.FIRST_CALL_TRANSACTION + 39);

    static final int TRANSACTION_setEnabled = (IBinder.FIRST_CALL_TRANSACTION + 53);

    static final int TRANSACTION_setProperty = (IBinder.FIRST_CALL_TRANSACTION + 15);

    static final int TRANSACTION_setPropertyInt = (IBinder.FIRST_CALL_TRANSACTION + 13);

    static final int TRANSACTION_setPropertyBool = (IBinder.FIRST_CALL_TRANSACTION + 14);

    static final int TRANSACTION_isSpeaking = (IBinder.FIRST_CALL_TRANSACTION + 8);

    static final int TRANSACTION_speakQueued = (IBinder.FIRST_CALL_TRANSACTION + 57);

    /**
     * Every offset listed here is distinct. A new method needs an unused offset, because two
     * methods sharing a code could not be told apart by the receiver.
     */
    static final int TRANSACTION_setOption = (IBinder.FIRST_CALL_TRANSACTION + 22);
  }

  public int registerListener(int speechId, SpeakListener listener) throws RemoteException;

  public int speakText(int speechId, String content, int stopOtherAtHead, SpeechCallback callback) throws RemoteException;

  public int queueText(String content, int interrupt) throws RemoteException;

  public int queueTextWithCallback(String content, int interrupt, SpeechCallback callback) throws RemoteException;

  public int speakTagged(String tag, String content, int interrupt, SpeechCallback callback) throws RemoteException;

  public int registerNamedListener(String tag, String eventName, SpeakListener listener) throws RemoteException;

  public int speakTaggedWithCallback(String tag, String eventName, String content, int interrupt, SpeechCallback callback) throws RemoteException;

  public String getTextById(int id) throws RemoteException;

  public String getProperty(String key, String def) throws RemoteException;

  /**
   * Void methods return no value, but when called through Proxy they still wait for the service's
   * reply before returning.
   */
  public void stop() throws RemoteException;

  public void setVoiceTuning(int id, float pitch, float speechRate, boolean immediate) throws RemoteException;

  public void setParameter(int id, String value) throws RemoteException;

  public void setFlag(int id, boolean flag) throws RemoteException;

  public void registerCallback(SpeakServiceCallback c) throws RemoteException;

  public boolean isEnabled(String key, boolean def) throws RemoteException;

  int speakTextAt(int speechId, String content, int queueMode, SpeechCallback callback) throws RemoteException;

  int speakTextTo(String tag, String content, int queueMode, SpeechCallback callback) throws RemoteException;

  public void setValue(int id, int value) throws RemoteException;

  public void setEnabled(int id, boolean enabled) throws RemoteException;

  public void setProperty(String key, String value) throws RemoteException;

  public void setPropertyInt(String key, int value) throws RemoteException;

  public void setPropertyBool(String key, boolean value) throws RemoteException;

  public boolean isSpeaking() throws RemoteException;

  public int speakQueued(String tag, String content, int queueMode, SpeechCallback callback) throws RemoteException;

  /**
   * Through Proxy, the boolean travels as 1 or 0 after the key.
   */
  public void setOption(String key, boolean value) throws RemoteException;
}
