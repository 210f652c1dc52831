/*
 * Passes only acknowledgements whose status is not SUCCESS, so a filter keeps failures.
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.socket.Acknowledgement

import io.reactivex.functions.Predicate

internal object AckErrorFilter : Predicate<Acknowledgement> {
    override fun test(message: Acknowledgement) = message.status != Acknowledgement.Status.SUCCESS
}
