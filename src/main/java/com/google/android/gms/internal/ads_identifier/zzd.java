package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import unnamed.ParcelCodec;

public final class zzd extends zza implements zzf {
    public zzd(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean C(boolean bool) throws RemoteException {
        Parcel createRequestParcel = f();
        int i = ParcelCodec.MARKER;
        createRequestParcel.writeInt(1);
        // Transaction 2 carries the int written above and replies with a boolean.
        Parcel transactAndReadException = j(2, createRequestParcel);
        boolean a = ParcelCodec.readBoolean(transactAndReadException);
        transactAndReadException.recycle();
        return a;
    }

    @Override
    public final String a() throws RemoteException {
        // Transaction 1 replies with a single string. Each reply is recycled as soon as it has
        // been read.
        Parcel transactAndReadException = j(1, f());
        String readString = transactAndReadException.readString();
        transactAndReadException.recycle();
        return readString;
    }

    @Override
    public final boolean c() throws RemoteException {
        // Transaction 6 replies with a boolean.
        Parcel transactAndReadException = j(6, f());
        boolean a = ParcelCodec.readBoolean(transactAndReadException);
        transactAndReadException.recycle();
        return a;
    }
}
