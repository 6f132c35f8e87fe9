package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zab extends Binder implements IInterface {
    /**
     * Registers this stub under descriptor. onTransact checks incoming tokens against it.
     */
    public zab(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Subclasses must override this, or zaa, to handle calls; the base throws a NullPointerException.
     */
    public boolean e1(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        return zaa(i, parcel, parcel2, i2);
    }

    // This class replaces play-services-base's zab in the build, and that library's stubs override
    // this name.
    protected boolean zaa(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        throw null;
    }

    @Override
    public final boolean onTransact(int i, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder itself
        if (i <= 16777215) {
            data.enforceInterface(this.getInterfaceDescriptor());
        } else if (super.onTransact(i, data, reply, flags)) {
            return true;
        }
        return this.e1(i, data, reply, flags);
    }
}
