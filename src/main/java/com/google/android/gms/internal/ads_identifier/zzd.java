/*
 * Calls the advertising-id service over binder: each method builds a request through zza, sends it
 * under its own transaction code, reads one value from the reply, and recycles the reply.
 */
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
    public final boolean zze(boolean bool) throws RemoteException {
        Parcel request = obtainAndWriteInterfaceToken();
        request.writeInt(ParcelCodec.MARKER);
        // Transaction 2 carries ParcelCodec.MARKER after the token and answers with a boolean.
        Parcel reply = transactAndReadException(2, request);
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final String zzc() throws RemoteException {
        // Transaction 1 answers with a string, read before the reply parcel is recycled.
        Parcel reply = transactAndReadException(1, obtainAndWriteInterfaceToken());
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    @Override
    public final boolean zzd() throws RemoteException {
        // Transaction 6 answers with a boolean decoded by ParcelCodec.readBoolean.
        Parcel reply = transactAndReadException(6, obtainAndWriteInterfaceToken());
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
