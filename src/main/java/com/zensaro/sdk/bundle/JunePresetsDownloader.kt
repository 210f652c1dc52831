/*
 * Fetches a URL with a synchronous OkHttp GET and streams the response body into the destination
 * file. It reports the outcome as a boolean instead of throwing.
 */
package com.zensaro.sdk.bundle

import android.support.annotation.WorkerThread
import com.zensaro.sdk.rest.Downloader
import com.zensaro.sdk.util.Logr
import com.zensaro.sdk.util.writeFrom
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A [Downloader] that uses OkHttp to download preset bundles from a remote endpoint
 */
internal class JunePresetsDownloader(
    val httpClient: OkHttpClient
) : Downloader {

    private companion object {
        const val TAG = "JunePresetsDownloader"
    }

    @WorkerThread
    override fun download(url: String, destFile: File): Boolean {
        try {
            val request = Request.Builder()
                .url(url)
                .get()
                .build()
            // execute() blocks until the response arrives, which is why download is marked for
            // worker threads.
            val response = httpClient.newCall(request).execute()
            if (response.isSuccessful) {
                val responseBodyStream = response.body()?.byteStream()
                if (responseBodyStream != null) {
                    // The result of writeFrom is returned unchanged; apply only logs it.
                    return destFile.writeFrom(responseBodyStream).apply {
                        if (this) Logr.d(TAG, "Success: $destFile <- $url")
                        else Logr.w(TAG, "Failed: $destFile <- $url")
                    }
                }
            } else {
                // A non-2xx response is closed here and falls through to return false. A
                // successful response with no body also returns false.
                Logr.w(TAG, "Failed. Server returned code ${response.code()} <- $url")
                response.close()
            }
        } catch (e: UnknownHostException) {
            // UnknownHostException must be caught before IOException because it is a subclass of
            // it. Both paths return false.
            Logr.w(TAG, e, "Failed to locate host: $url")
        } catch (e: IOException) {
            Logr.w(TAG, e, "Failed: $url")
        }

        return false
    }
}
