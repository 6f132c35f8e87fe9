package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {
    public final IBinder m;
    public final String n;

    public zza(IBinder remote, String descriptor) {
        this.m = remote;
        this.n = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return this.m;
    }

    /**
     * Every request starts with the interface token, which the remote side checks first.
     */
    public final Parcel f() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(n);
        return parcel;
    }

    /**
     * Sends code i synchronously. The request is always recycled. The reply is returned only on
     * success, and the caller must recycle it.
     */
    public final Parcel j(int i, Parcel obtain) throws RemoteException {
        Parcel obtain2 = Parcel.obtain();
        try {
            m.transact(i, obtain, obtain2, 0);
            obtain2.readException();
            return obtain2;
        } catch (RuntimeException e) {
            obtain2.recycle();
            throw e;
        } finally {
            obtain.recycle();
        }
    }
}
