package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Advertising-id service calls, each of which may fail with RemoteException across the binder.
 * This interface replaces play-services-ads-identifier's zzf, and AdvertisingIdClient calls the
 * service under that library's names.
 */
public interface zzf extends IInterface {
    boolean zze(boolean z) throws RemoteException;

    String zzc() throws RemoteException;

    boolean zzd() throws RemoteException;
}
