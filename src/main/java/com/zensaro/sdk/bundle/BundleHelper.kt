/*
 * Resolves a bundle directory's info and manifest paths without touching the disk.
 */
package com.zensaro.sdk.bundle

import java.io.File

object BundleHelper {
    private const val INFO_FILE_PATH = "info.json"

    /**
     * Built with the platform separator because the manifest sits in a subdirectory.
     */
    private val MANIFEST_FILE_PATH = "_meta${File.separator}manifest.json"

    fun getManifestFile(bundleDir: File): File = File(bundleDir, MANIFEST_FILE_PATH)

    fun getInfoFile(bundleDir: File): File = File(bundleDir, INFO_FILE_PATH)
}
