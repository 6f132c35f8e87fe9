/*
 * Client proxy for the advertising-id binder service: obtainAndWriteInterfaceToken starts a
 * request stamped with the descriptor, and transactAndReadException sends it under a given code
 * and returns the checked reply.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public zza(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final Parcel obtainAndWriteInterfaceToken() {
        Parcel parcel = Parcel.obtain();
        // The remote stub checks this token against its own descriptor before handling the call.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Sends code synchronously. The request is always recycled. The reply is returned only on
     * success, and the caller must recycle it.
     */
    public final Parcel transactAndReadException(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, request, reply, 0);
            // readException rethrows, as a RuntimeException, an exception the service wrote into
            // the reply.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
    }
}
