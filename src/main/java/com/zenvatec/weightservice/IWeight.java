/*
 * Defines a Binder IPC contract for a weight service, where a caller either gets the
 * implementation directly (same process) or a Proxy that packs each call into Parcels and sends it
 * with transact. On the receiving side Stub.onTransact unpacks the call by its integer code, runs
 * the implementing method and writes the result back. Every request starts with the interface
 * descriptor token, which the receiver checks with enforceInterface before reading arguments. The
 * codes, argument order and reply layout in Proxy and onTransact must stay in step, because
 * neither side checks the other beyond the token.
 */
package com.zenvatec.weightservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWeight
  extends IInterface
{
  public abstract void doNumberTare(int number)
    throws RemoteException;
  
  public abstract Weight getWeight()
    throws RemoteException;
  
  public abstract boolean reset()
    throws RemoteException;
  
  public abstract boolean setTare()
    throws RemoteException;
  
  public abstract boolean setZero()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IWeight
  {
    /**
     * The same descriptor string is also written out literally in every call below; all copies
     * must stay identical or enforceInterface rejects the transaction.
     */
    private static final String DESCRIPTOR = "com.zenvatec.weightservice.IWeight";
    /**
     * These codes must match both the case labels in onTransact and the first argument of each
     * Proxy transact call, e.g. getWeight is 1 on both sides.
     */
    static final int TRANSACTION_doNumberTare = 4;
    static final int TRANSACTION_getWeight = 1;
    static final int TRANSACTION_reset = 5;
    static final int TRANSACTION_setTare = 2;
    static final int TRANSACTION_setZero = 3;
    
    public Stub()
    {
      // Registers this object under the descriptor so queryLocalInterface finds it when a caller
      // in the same process holds this binder.
      attachInterface(this, "com.zenvatec.weightservice.IWeight");
    }
    
    /**
     * Returns null for a null binder, the local object itself when it lives in this process (no
     * marshalling), and otherwise a Proxy that forwards calls across processes.
     */
    public static IWeight asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.zenvatec.weightservice.IWeight");
      if ((localInterface != null) && ((localInterface instanceof IWeight))) {
        return (IWeight)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      Weight weight;
      switch (code)
      {
      // Unknown codes go to Binder's default handling, which reports them as not handled.
      default: 
        return super.onTransact(code, data, reply, flags);
      // INTERFACE_TRANSACTION
      case 1598968902: 
        reply.writeString("com.zenvatec.weightservice.IWeight");
        return true;
      case 1: 
        data.enforceInterface("com.zenvatec.weightservice.IWeight");
        weight = getWeight();
        reply.writeNoException();
        // A null result is sent as a single 0; otherwise a 1 precedes the parcelled Weight, and
        // the Proxy reads this flag before deciding whether to build an object.
        if (weight != null)
        {
          reply.writeInt(1);
          // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return
          // value.
          weight.writeToParcel(reply, 1);
          return true;
        }
        reply.writeInt(0);
        return true;
      case 2: 
        data.enforceInterface("com.zenvatec.weightservice.IWeight");
        boolean tareSet = setTare();
        reply.writeNoException();
        // Booleans travel as an int, 1 for true and 0 for false.
        reply.writeInt(tareSet ? 1 : 0);
        return true;
      case 3: 
        data.enforceInterface("com.zenvatec.weightservice.IWeight");
        boolean zeroSet = setZero();
        reply.writeNoException();
        reply.writeInt(zeroSet ? 1 : 0);
        return true;
      case 4: 
        data.enforceInterface("com.zenvatec.weightservice.IWeight");
        // Reads the single int argument in the same position the Proxy wrote it after the
        // interface token.
        doNumberTare(data.readInt());
        reply.writeNoException();
        return true;
      case 5: 
        data.enforceInterface("com.zenvatec.weightservice.IWeight");
        boolean flag = reset();
        reply.writeNoException();
        reply.writeInt(flag ? 1 : 0);
        return true;
      }
    }
    
    /**
     * Client-side implementation used when the service is in another process; each method blocks
     * in transact until the reply arrives.
     */
    private static class Proxy
      implements IWeight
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
      
      public void doNumberTare(int number)
        throws RemoteException
      {
        // Both Parcels are recycled in the finally block, so they go back to the pool even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenvatec.weightservice.IWeight");
          data.writeInt(number);
          this.mRemote.transact(4, data, reply, 0);
          // Rethrows any exception the remote side recorded in place of writeNoException.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.zenvatec.weightservice.IWeight";
      }
      
      public Weight getWeight()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenvatec.weightservice.IWeight");
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          // Mirrors the presence flag written by onTransact: 0 means the service returned null.
          if (reply.readInt() != 0)
          {
            return Weight.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean reset()
        throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenvatec.weightservice.IWeight");
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          // Any nonzero int is treated as true, matching the 1/0 encoding in onTransact.
          int i = reply.readInt();
          if (i != 0) {
            bool = true;
          }
          return bool;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean setTare()
        throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenvatec.weightservice.IWeight");
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            bool = true;
          }
          return bool;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean setZero()
        throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenvatec.weightservice.IWeight");
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            bool = true;
          }
          return bool;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
