/*
 * Tracks Android connectivity by having a receiver for connectivity-change broadcasts push an
 * online flag into the inherited publisher. The base class adds or removes that receiver as
 * subscribers come and go.
 */
package com.zensaro.sdk.framework

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

internal class AndroidNetworkStateProvider(private val context: Context) : BaseNetworkStateProvider() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            publisher.onNext(isOnline(cm))
        }
    }

    @SuppressLint("MissingPermission")
    private fun isOnline(cm: ConnectivityManager): Boolean {
        // Counts as online if any known network reports connected, not only the default one. Null
        // entries or missing network info count as not connected.
        cm.allNetworks.forEach { network ->
            if (network?.let { cm.getNetworkInfo(network)?.isConnected }
                    ?: false) return true
        }
        return false
    }

    /**
     * Checks only the active default network, unlike the receiver's scan of all networks.
     */
    @get:SuppressLint("MissingPermission")
    override val isNetworkOnline: Boolean
        get() = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let { cm ->
            cm.activeNetworkInfo?.isConnected == true
        }

    override fun registerListener() {
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun unregisterListener() {
        context.unregisterReceiver(receiver)
    }
}
