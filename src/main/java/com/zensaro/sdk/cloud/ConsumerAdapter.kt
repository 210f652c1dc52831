/*
 * Wraps a Kotlin lambda as an RxJava Consumer, forwarding each value.
 */
package com.zensaro.sdk.cloud

import io.reactivex.functions.Consumer

internal class ConsumerAdapter<T>(
        private val function: (T) -> Unit
) : Consumer<T> {
    override fun accept(value: T) = function(value)
}
