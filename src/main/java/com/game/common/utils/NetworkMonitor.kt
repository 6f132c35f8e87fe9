/*
 * Tracks device connectivity through one lazily created instance, which registers for network
 * changes when it is built, using whichever mechanism the OS level supports: a default-network
 * callback from Nougat, a callback on matching networks from Lollipop, otherwise a connectivity
 * broadcast receiver. Each change is turned into a NetworkState and posted through a handler to
 * the registered observers, so they are notified via the handler's queue rather than inside the
 * system callback. Callers can also query the current state, a coarse generation (2G to 5G or
 * Wi-Fi) and whether the active network is validated, with the query path chosen by OS level.
 */
package com.game.common.utils

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.game.common.ApplicationHelper
import unnamed.BuildVersion

/**
 * Built only through SingletonHolder, so the registration in init runs once for the holder's
 * lifetime.
 */
class NetworkMonitor private constructor() {

  // Messages posted to this handler need no handling of their own
  private val handler: Handler by lazy {
    WeakMessageHandler.create {}
  }

  private val context: Application by lazy { ApplicationHelper.getApplication() }

  private val connectivityManager: ConnectivityManager by lazy {
    ContextCompat.getSystemService(context, ConnectivityManager::class.java)!!
  }

  /**
   * Kept free of duplicates by addObserver; observers are notified in the order they were added.
   */
  private val observers = mutableListOf<NetworkObserver>()

  /**
   * The branch taken decides which path reports changes: ConnectivityCallback on Lollipop and
   * later, ConnectivityReceiver below that.
   */
  init {
    if (BuildVersion.isAtLeastNougat()) {
      connectivityManager.registerDefaultNetworkCallback(ConnectivityCallback())
    } else if (BuildVersion.isAtLeastLollipop()) {
      // A request with no transport added is not tied to the default network, so onAvailable and
      // onLost fire for each matching network, not just the default one.
      val request = NetworkRequest.Builder().build()
      connectivityManager.registerNetworkCallback(request, ConnectivityCallback())
    } else {
      val intentFilter = IntentFilter()
      intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
      context.registerReceiver(ConnectivityReceiver(), intentFilter)
    }
  }

  companion object {
    fun getInstance() = SingletonHolder.monitor

    val instance: NetworkMonitor
      @JvmName("instanceValue") get() = getInstance()
  }

  /** [isConnected] under the other forms its callers use */
  val isConnected: Boolean
    @JvmName("connected") get() = isConnected()

  private object SingletonHolder {
    @SuppressLint("StaticFieldLeak")
    val monitor = NetworkMonitor()
  }

  /**
   * available is derived from the state alone: true for WIFI or CELLULAR, false only for NONE.
   */
  private fun notifyObservers(networkState: NetworkState) {
    observers.forEach {
      it.onNetworkStateChanged(networkState != NetworkState.NONE, networkState)
    }
  }

  fun getNetworkState(network: Network? = null): NetworkState {
    // Without a network named, the active one (before Marshmallow, the active network info)
    if (BuildVersion.isAtLeastLollipop() && (network != null || BuildVersion.isAtLeastMarshmallow())) {
      // A null network on Lollipop before Marshmallow takes the else branch instead, because
      // activeNetwork is only read from Marshmallow on.
      val capabilities = connectivityManager.getNetworkCapabilities(network ?: connectivityManager.activeNetwork)
          ?: return NetworkState.NONE

      // Wi-Fi is checked first, so a network carrying both transports counts as WIFI; other
      // transports, such as Ethernet, map to NONE.
      return when {
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkState.WIFI
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkState.CELLULAR
        else -> NetworkState.NONE
      }
    } else {
      // Only the type is read, not whether the network is connected; a null info gives a null type
      // and so NONE.
      val networkInfo = connectivityManager.activeNetworkInfo
      return when (networkInfo?.type) {
        ConnectivityManager.TYPE_MOBILE -> NetworkState.CELLULAR
        ConnectivityManager.TYPE_WIFI -> NetworkState.WIFI
        else -> NetworkState.NONE
      }
    }
  }

  /**
   * On Marshmallow and later, NONE and WIFI are decided from capabilities; a cellular network
   * falls through to the NetworkInfo path so the radio subtype can be read.
   */
  fun getCurrentNetworkType(): NetworkType {
    if (BuildVersion.isAtLeastMarshmallow()) {
      val activeNetwork =
          connectivityManager.activeNetwork ?: return NetworkType.NETWORK_NONE
      when (getNetworkState(activeNetwork)) {
        NetworkState.NONE -> return NetworkType.NETWORK_NONE
        NetworkState.WIFI -> return NetworkType.NETWORK_WIFI
        else -> null
      }
    }

    val networkInfo = connectivityManager.activeNetworkInfo
    if (networkInfo != null && networkInfo.isConnected) {
      if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
        return NetworkType.NETWORK_WIFI
      }
      // subtype is a TelephonyManager network type; for example NETWORK_TYPE_LTE resolves to
      // NETWORK_4G.
      return NetworkType.resolve(networkInfo.subtype, networkInfo.subtypeName)
    }
    return NetworkType.NETWORK_NONE
  }

  /**
   * From Marshmallow this needs NET_CAPABILITY_VALIDATED, so a network that is up but has not
   * passed the system's connectivity check gives false even while getNetworkState reports WIFI or
   * CELLULAR; older versions accept any connected, available active network.
   */
  fun isConnected(): Boolean {
    return if (BuildVersion.isAtLeastMarshmallow()) {
      val activeNetwork = connectivityManager.activeNetwork ?: return false
      val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
      capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
    } else {
      val activeNetworkInfo = connectivityManager.activeNetworkInfo
      @Suppress("DEPRECATION")
      activeNetworkInfo != null &&
          activeNetworkInfo.isConnected &&
          activeNetworkInfo.isAvailable
    }
  }

  /**
   * The check uses equals, so an observer added twice is still notified only once per change.
   */
  fun addObserver(observer: NetworkObserver) {
    if (!observers.contains(observer)) {
      observers.add(observer)
    }
  }

  fun removeObserver(observer: NetworkObserver) {
    observers.remove(observer)
  }

  /**
   * The state is computed now, in the callback or receiver, and only the notification is deferred;
   * observers receive states in the order they were posted.
   */
  private fun dispatchState(networkState: NetworkState) {
    handler.post { notifyObservers(networkState) }
  }

  private inner class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
      dispatchState(getNetworkState(null))
    }
  }

  private inner class ConnectivityCallback : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
      dispatchState(getNetworkState(network))
    }

    override fun onLost(network: Network) {
      // The default network lost reports NONE (a new default comes through onAvailable); before
      // Nougat every network is tracked, so the state of the one still active is reported.
      dispatchState(if (BuildVersion.isAtLeastNougat()) NetworkState.NONE else getNetworkState())
    }
  }

  enum class NetworkState {
    NONE,
    WIFI,
    CELLULAR
  }

  interface NetworkObserver {

    fun onNetworkStateChanged(available: Boolean, networkState: NetworkState)
  }

  /**
   * type holds a short text label for each value.
   */
  enum class NetworkType(val type: String) {
    NETWORK_2G("2G"),
    NETWORK_3G("3G"),
    NETWORK_4G("4G"),
    NETWORK_5G("5G"),
    NETWORK_WIFI("WIFI"),
    NETWORK_NONE("NONE"),
    NETWORK_UNKNOWN("UNKNOWN");

    companion object {

      /**
       * typeName is consulted only for codes not listed and must match one of three names exactly,
       * case included: an unlisted code with name WCDMA gives NETWORK_3G, with a null name
       * NETWORK_UNKNOWN.
       */
      fun resolve(
        type: Int,
        typeName: String? = null,
      ): com.game.common.utils.NetworkMonitor.NetworkType {
        return when (type) {
          TelephonyManager.NETWORK_TYPE_1xRTT,
          TelephonyManager.NETWORK_TYPE_CDMA,
          TelephonyManager.NETWORK_TYPE_EDGE,
          TelephonyManager.NETWORK_TYPE_GPRS,
          TelephonyManager.NETWORK_TYPE_IDEN,
          TelephonyManager.NETWORK_TYPE_GSM -> com.game.common.utils.NetworkMonitor.NetworkType.NETWORK_2G

          TelephonyManager.NETWORK_TYPE_EVDO_0,
          TelephonyManager.NETWORK_TYPE_EVDO_A,
          TelephonyManager.NETWORK_TYPE_EHRPD,
          TelephonyManager.NETWORK_TYPE_EVDO_B,
          TelephonyManager.NETWORK_TYPE_HSPA,
          TelephonyManager.NETWORK_TYPE_HSPAP,
          TelephonyManager.NETWORK_TYPE_HSDPA,
          TelephonyManager.NETWORK_TYPE_HSUPA,
          TelephonyManager.NETWORK_TYPE_UMTS -> {
            com.game.common.utils.NetworkMonitor.NetworkType.NETWORK_3G
          }

          // IWLAN is grouped with LTE, so it reports 4G.
          TelephonyManager.NETWORK_TYPE_LTE,
          TelephonyManager.NETWORK_TYPE_IWLAN -> {
            com.game.common.utils.NetworkMonitor.NetworkType.NETWORK_4G
          }

          TelephonyManager.NETWORK_TYPE_NR -> { // 5G
            com.game.common.utils.NetworkMonitor.NetworkType.NETWORK_5G
          }

          else ->
              if ("TD-SCDMA".equals(typeName, ignoreCase = false)) {
                com.game.common.utils.NetworkMonitor.NetworkType.NETWORK_3G
              } else if ("WCDMA".equals(typeName, ignoreCase = false)) {
                com.game.common.utils.NetworkMonitor.NetworkType.NETWORK_3G
              } else if ("CDMA2000".equals(typeName, ignoreCase = false)) {
                com.game.common.utils.NetworkMonitor.NetworkType.NETWORK_3G
              } else {
                com.game.common.utils.NetworkMonitor.NetworkType.NETWORK_UNKNOWN
              }
        }
      }
    }
  }
}
