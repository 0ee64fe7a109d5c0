/*
 * Asks ConnectivityManager through the application context. Having no active network counts as
 * offline, since a null network info does not equal true.
 */
package com.jy.cailing.ldx.util

import android.content.Context
import android.net.ConnectivityManager

import com.jy.cailing.ldx.appdy.MyDyApplication

/**
 * True when the active network is connected.
 */
@Suppress("DEPRECATION")
fun isInternetAvailable(): Boolean {
    val manager = MyDyApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}
