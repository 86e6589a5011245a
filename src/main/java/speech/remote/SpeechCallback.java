/*
 * Binder stub that receives onResult calls carrying a speak id and a status, and hands both ints
 * to the subclass's onResult.
 */
package speech.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result callback of a speak call: the service reports the speak id and its status (0 = finished).
 */
public interface SpeechCallback extends IInterface {
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements SpeechCallback {
    public static final String DESCRIPTOR = "com.elvator.phoneapp.ISpeechCallback";

    static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code == TRANSACTION_onResult) {
        data.enforceInterface(DESCRIPTOR);
        // The ints are read in the order the sender wrote them, speak id first and status second;
        // swapping the reads would swap the two values.
        this.onResult(data.readInt(), data.readInt());
        return true;
      }
      // Codes other than onResult, such as interface queries, fall through to Binder's own
      // handling.
      return super.onTransact(code, data, reply, flags);
    }
  }

  public void onResult(int speakId, int status) throws RemoteException;
}
