package lib.common.option;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side binder contract of the vendor's system option service (package com.elvator.dmoption,
 * action com.elvator.SystemOptionService.fordownload), which writes files where the app itself may
 * not. A file is opened for writing, written in pieces through its descriptor and closed.
 */
public interface OptionService extends IInterface {
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements OptionService {
    /**
     * This must match the descriptor the service checks, or every call is rejected.
     */
    public static final String DESCRIPTOR = "lib.common.option.OptionService";

    /**
     * Codes follow method order and must match the service's numbering. Reordering the methods
     * breaks calls.
     */
    static final int TRANSACTION_openWritableFile = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_writeFile = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_closeFile = (IBinder.FIRST_CALL_TRANSACTION + 2);

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an OptionService interface, generating a proxy if needed.
     */
    public static OptionService asInterface(IBinder obj) {
      if ((obj==null)) {
        return null;
      }
      // In the same process the stub itself is returned and calls are not marshalled.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof OptionService))) {
        return ((OptionService)iin);
      }
      return new Proxy(obj);
    }

    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements OptionService {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      public IBinder asBinder() {
        return remote;
      }

      public int openWritableFile(String path, boolean append) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(path);
          // The boolean is sent as 1 or 0.
          data.writeInt(append ? 1 : 0);
          remote.transact(Stub.TRANSACTION_openWritableFile, data, _reply, 0);
          // Rethrows an exception the service reported before any result is read.
          _reply.readException();
          return _reply.readInt();
        } finally {
          // Both parcels are recycled even when the transaction throws.
          _reply.recycle();
          data.recycle();
        }
      }

      public void writeFile(int fd, byte[] buffer, int offset, int length) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(fd);
          // Only length bytes from offset are sent. Each piece goes in one binder transaction, so
          // pieces must fit within the binder transaction buffer.
          data.writeByteArray(buffer, offset, length);
          remote.transact(Stub.TRANSACTION_writeFile, data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          data.recycle();
        }
      }

      public void closeFile(int fd) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(fd);
          remote.transact(Stub.TRANSACTION_closeFile, data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          data.recycle();
        }
      }
    }
  }

  /** Opens the file for writing (truncated unless append) and returns its descriptor. */
  public int openWritableFile(String path, boolean append) throws RemoteException;

  /** Writes length bytes of buffer from offset to the open file. */
  public void writeFile(int fd, byte[] buffer, int offset, int length) throws RemoteException;

  /**
   * Releases a descriptor returned by openWritableFile.
   */
  public void closeFile(int fd) throws RemoteException;
}
