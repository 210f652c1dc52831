/*
 * Maps any bodiless Retrofit response to the CompanionSessionSent flow value; the response status
 * is never inspected here.
 */
package com.zensaro.sdk.cloud

import io.reactivex.functions.Function

import retrofit2.Response

import kotlin.Unit

internal object CompanionSessionSentMapper : Function<Response<Unit>, PairingController.Flow.CompanionSessionSent> {

    override fun apply(response: Response<Unit>): PairingController.Flow.CompanionSessionSent {
        return PairingController.Flow.CompanionSessionSent
    }

}
