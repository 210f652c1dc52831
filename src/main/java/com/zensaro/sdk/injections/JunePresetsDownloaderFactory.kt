/*
 * Creates a JunePresetsDownloader on the authenticated client, so its requests pass through the
 * auth interceptor and the token-refresh authenticator.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.bundle.JunePresetsDownloader

internal object JunePresetsDownloaderFactory : () -> JunePresetsDownloader {
    override fun invoke(): JunePresetsDownloader {
        return JunePresetsDownloader(httpClient = Injections.juneAuthOkHttpClient)
    }
}
