package com.google.android.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class b extends Binder implements IInterface {
    public b() {
        // This descriptor must match the token the proxy writes, or enforceInterface rejects the
        // call.
        this.attachInterface(this, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int executeCallback) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder itself
        if (i > 16777215) {
            if (super.onTransact(i, parcel, parcel2, executeCallback)) {
                return true;
            }
        } else {
            parcel.enforceInterface(this.getInterfaceDescriptor());
        }
        // System codes that super does not handle still reach f, without a token check.
        return f(i, parcel, parcel2);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Subclasses must override this; the base throws a NullPointerException.
     */
    public boolean f(int i, Parcel parcel, Parcel parcel2) throws RemoteException {
        throw null;
    }
}
