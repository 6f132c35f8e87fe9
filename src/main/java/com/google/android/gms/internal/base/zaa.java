/*
 * Base proxy for calling a binder service whose descriptor is given at construction. A caller
 * builds a request with zaa, then sends it with zad as a one-way call, with zab to get the reply
 * back, or with zac to only check the reply for an exception. Each sender recycles the request
 * parcel.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This class replaces play-services-base's zaa, and that library's proxies call its methods by
 * these names.
 */
public class zaa implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public zaa(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    // One-way call: no reply parcel is read
    protected final void zad(int code, Parcel data) throws RemoteException {
        try {
            // With FLAG_ONEWAY transact returns without waiting for the remote side.
            this.remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    protected final Parcel zaa() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    /**
     * The reply is returned to the caller, who must recycle it; it is recycled here only when a
     * RuntimeException is thrown.
     */
    protected final Parcel zab(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    protected final void zac(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            // Both parcels are recycled whether the call succeeds or throws, since nothing is
            // returned.
            reply.recycle();
        }
    }
}
