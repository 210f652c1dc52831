/*
 * Builds the base OkHttpClient, which pins certificates for the configured API host pattern and
 * allows 15 seconds for each write.
 */
package com.zensaro.sdk.injections

import java.util.concurrent.TimeUnit

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

internal object OkHttpClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient = OkHttpClient()
            .newBuilder()
            .certificatePinner(CertificatePinner.Builder()
                    .add(Injections.config.apiCertificateRoot,
                            *Injections.config.apiCertificateHashes)
                    .build())
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
}
