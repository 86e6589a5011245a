/*
 * Binder stub that receives onResult calls from another process and passes the int id to the
 * subclass. The subclass supplies onResult, and the sender must use the same descriptor.
 */
package speech.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Listener that the service calls back with the id of a registered or named command.
 */
public interface SpeakListener extends IInterface {
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements SpeakListener {
    /**
     * The caller's interface token must equal this string, or enforceInterface rejects the call.
     */
    public static final String DESCRIPTOR = "com.elvator.phoneapp.ISpeakListener";

    static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Only the onResult code is handled here; every other code goes to Binder's default
      // handling.
      if (code == TRANSACTION_onResult) {
        // Throws SecurityException when the token the sender wrote first differs from DESCRIPTOR.
        data.enforceInterface(DESCRIPTOR);
        this.onResult(data.readInt());
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
  }

  public void onResult(int id) throws RemoteException;
}
