/*
 * Creates a new ZipExtractor on each call, with no configuration or dependencies.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.bundle.ZipExtractor

internal object ZipExtractorFactory : () -> ZipExtractor {
    override fun invoke(): ZipExtractor = ZipExtractor()
}
