/*
 * Offers connectivity both as a stream of online flags and as a snapshot.
 */
package com.zensaro.sdk.framework

import io.reactivex.Observable

internal interface NetworkStateProvider {
    val networkStateObservable: Observable<Boolean>
    val isNetworkOnline: Boolean
}
