package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zaa implements IInterface {
    public final IBinder m;
    public final String n;

    public zaa(IBinder remote, String descriptor) {
        this.m = remote;
        this.n = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.m;
    }

    // One-way call: no reply parcel is read
    public final void h0(int i, Parcel parcel) throws RemoteException {
        try {
            // Flag 1 is FLAG_ONEWAY, so transact returns without waiting for the remote side.
            this.m.transact(i, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Every request starts with the interface token, which the remote side checks first.
     */
    public final Parcel f() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.n);
        return parcel;
    }

    /**
     * Synchronous call whose reply goes to the caller, who must recycle it. The request is always
     * recycled.
     */
    public final Parcel j(int i, Parcel parcel) throws RemoteException {
        Parcel parcel2 = Parcel.obtain();
        try {
            this.m.transact(i, parcel, parcel2, 0);
            parcel2.readException();
            return parcel2;
        } catch (RuntimeException e) {
            parcel2.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * For calls with no result: both parcels are recycled here, and only a remote exception
     * reaches the caller.
     */
    public final void m(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            m.transact(i, parcel, obtain, 0);
            obtain.readException();
        } finally {
            parcel.recycle();
            obtain.recycle();
        }
    }

    // This class replaces play-services-base's zaa in the build, and that library's proxies call
    // these names.
    protected final Parcel zaa() {
        return f();
    }

    protected final Parcel zab(int i, Parcel parcel) throws RemoteException {
        return j(i, parcel);
    }

    protected final void zac(int i, Parcel parcel) throws RemoteException {
        m(i, parcel);
    }

    protected final void zad(int i, Parcel parcel) throws RemoteException {
        h0(i, parcel);
    }
}
