package com.zensaro.sdk.cloud

import io.reactivex.functions.Function

/**
 * Adapts a Kotlin function to an RxJava [Function].
 */
internal class FunctionAdapter(private val function: (Any?) -> Any?) : Function<Any?, Any?> {

    override fun apply(value: Any): Any? {
        return function(value)
    }

}
