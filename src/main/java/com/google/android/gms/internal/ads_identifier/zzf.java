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
}
