/*
 * Receiving side of a one-method Binder callback that the speech service can call. The Stub
 * constructor registers the object under DESCRIPTOR so that a same-process lookup finds it, and
 * onTransact checks the token before running onSpeakEvent.
 */
package speech.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SpeakServiceCallback extends IInterface {
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements SpeakServiceCallback {
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    public IBinder asBinder() {
      return this;
    }

    public static final String DESCRIPTOR = "com.elvator.phoneapp.ISpeakServiceCallback";

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onSpeakEvent: {
          // enforceInterface throws if the token differs, so onSpeakEvent runs only for Parcels
          // written for this interface, and no reply data is written.
          data.enforceInterface(DESCRIPTOR);
          this.onSpeakEvent();
          return true;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    static final int TRANSACTION_onSpeakEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);
  }

  public void onSpeakEvent() throws RemoteException;
}
