/*
 * Contract for fetching a URL into a local file, returning a Boolean result.
 */
package com.zensaro.sdk.rest

import android.support.annotation.WorkerThread
import java.io.File

interface Downloader {

    /**
     * Marked for worker threads, so callers should not invoke it from the main thread.
     */
    @WorkerThread
    fun download(url: String, destFile: File): Boolean

}
