/*
 * Defines a Binder interface for fetching visible extension data and for asking extensions to
 * update across processes. Stub is the receiving side: an implementation subclasses it, and
 * onTransact turns incoming codes 1 and 2 into calls on its two methods. asInterface gives callers
 * either the local object or a Proxy that packs each call into a Parcel and sends it through the
 * binder. Both sides must agree on the descriptor string and on these codes, or the calls won't
 * match.
 */
package com.google.android.apps.dashclock.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDashClockDataProvider extends IInterface
{
  public abstract List<VisibleExtension> getVisibleExtensionData()
    throws RemoteException;

  public abstract void updateExtensions()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IDashClockDataProvider
  {
    private static final String DESCRIPTOR = "com.google.android.apps.dashclock.api.IDashClockDataProvider";
    static final int TRANSACTION_getVisibleExtensionData = 1;
    static final int TRANSACTION_updateExtensions = 2;

    public Stub()
    {
      attachInterface(this, "com.google.android.apps.dashclock.api.IDashClockDataProvider");
    }

    public static IDashClockDataProvider asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      // A binder from the same process is returned as the implementation itself, so nothing is
      // marshalled; any other binder is wrapped in a Proxy.
      IInterface iin = obj.queryLocalInterface("com.google.android.apps.dashclock.api.IDashClockDataProvider");
      if ((iin != null) && ((iin instanceof IDashClockDataProvider)))
        return (IDashClockDataProvider)iin;
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // Answers this code with the descriptor string alone, without checking an interface token.
      case 1598968902:
        reply.writeString("com.google.android.apps.dashclock.api.IDashClockDataProvider");
        return true;
      case 1:
        data.enforceInterface("com.google.android.apps.dashclock.api.IDashClockDataProvider");
        List<VisibleExtension> result = getVisibleExtensionData();
        reply.writeNoException();
        reply.writeTypedList(result);
        return true;
      case 2:
      }
      // Only case 2 reaches here, since every other branch returns. No reply is written, which
      // matches the one-way send in the proxy.
      data.enforceInterface("com.google.android.apps.dashclock.api.IDashClockDataProvider");
      updateExtensions();
      return true;
    }

    private static class Proxy
      implements IDashClockDataProvider
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "com.google.android.apps.dashclock.api.IDashClockDataProvider";
      }

      public List<VisibleExtension> getVisibleExtensionData()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.apps.dashclock.api.IDashClockDataProvider");
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows any exception the remote side reported, before the list is read.
          reply.readException();
          List<VisibleExtension> result = reply.createTypedArrayList(VisibleExtension.CREATOR);
          return result;
        }
        finally
        {
          // Both parcels come from a shared pool, so they are recycled even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      public void updateExtensions()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.apps.dashclock.api.IDashClockDataProvider");
          // Flag 1 makes the call one-way: no reply parcel is passed, and transact returns without
          // waiting for updateExtensions to run.
          this.mRemote.transact(2, data, null, 1);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
    }
  }
}
