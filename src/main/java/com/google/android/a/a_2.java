/*
 * Client proxy for a binder service whose interface descriptor is the fixed install-referrer name.
 * A caller builds a request with obtainAndWriteInterfaceToken, fills it, and passes it to
 * transactAndReadException, which sends it as transaction 1, recycles the request, and hands back
 * the reply for the caller to read and recycle.
 */
package com.google.android.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {

    public final IBinder remote;

    public final String descriptor;

    public a_2(IBinder remote) {
        this.remote = remote;
        this.descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    }

    public final Parcel obtainAndWriteInterfaceToken() {
        Parcel _data = Parcel.obtain();
        _data.writeInterfaceToken(this.descriptor);
        return _data;
    }

    public final Parcel transactAndReadException(Parcel _data) throws RemoteException {
        Parcel _reply = Parcel.obtain();
        try {
            this.remote.transact(1, _data, _reply, 0);
            _reply.readException();
        } catch (RuntimeException e) {
            _reply.recycle();
            throw e;
        } finally {
            _data.recycle();
        }
        return _reply;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
