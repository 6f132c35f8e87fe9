package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Advertising-id service calls, each of which may fail with RemoteException across the binder.
 */
public interface zzf extends IInterface {
    boolean C(boolean z) throws RemoteException;

    String a() throws RemoteException;

    boolean c() throws RemoteException;

    // This class replaces play-services-ads-identifier's zzf in the build, and AdvertisingIdClient
    // calls the service under that library's names.
    default String zzc() throws RemoteException {
        return a();
    }

    default boolean zzd() throws RemoteException {
        return c();
    }

    default boolean zze(boolean z) throws RemoteException {
        return C(z);
    }
}
