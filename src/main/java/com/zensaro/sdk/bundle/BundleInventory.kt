package com.zensaro.sdk.bundle

import android.support.annotation.WorkerThread
import com.fasterxml.jackson.databind.ObjectMapper
import com.zensaro.sdk.injections.Injections
import com.zensaro.sdk.rest.Downloader
import com.zensaro.sdk.util.Logr
import com.zensaro.sdk.util.forEachFileAndEmptyDirectory
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.concurrent.write

/**
 * Manages an inventory of installed bundles.
 */
internal class BundleInventory<B>(
    private val installDir: File,
    private val stagingDir: File,
    private val objectMapper: ObjectMapper,
    private val downloader: Downloader,
    private val verifier: BundleVerifier,
    private val zipExtractor: ZipExtractor,
    private val deserializer: (BundleInventory<B>, BundleId) -> B?
) {
    constructor(vendor: String, model: String, deserializer: (BundleInventory<B>, BundleId) -> B?) : this(
        installDir = File(Injections.context.filesDir, buildPath(vendor, model)),
        stagingDir = File(Injections.context.cacheDir, buildPath(vendor, model)),
        objectMapper = Injections.objectMapper,
        downloader = Injections.junePresetsDownloader,
        verifier = Injections.bundleVerifier,
        zipExtractor = Injections.zipExtractor,
        deserializer = deserializer
    )

    /** Reentrant read/write lock used to manage concurrent access to bundles in the [installDir]. */
    private val readWriteLock = ReentrantReadWriteLock()

    /**
     * Read all of the bundles listed in the inventory, deserializing them along the way.
     *
     * This will acquire the inventory's read lock and may block if other threads have acquired the
     * write lock.
     *
     * @return The bundles, grouped by bundle id.
     */
    @WorkerThread
    fun readAll(): Map<BundleId, B> {
        // Holding the read lock keeps install and uninstall out while the deserializer runs.
        // ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so a deserializer
        // that calls install or uninstall deadlocks.
        val readLock = readWriteLock.readLock()
        readLock.withLock {
            // A missing install directory gives an empty map. Entries without a readable info
            // file, or rejected by the deserializer with null, are dropped. For duplicate ids,
            // toMap keeps the last one.
            return installDir
                .takeIf { it.isDirectory }
                ?.listFiles()
                ?.mapNotNull { readInfo(it) }
                ?.map { it.toBundleId() }
                ?.mapNotNull { bundleId -> deserializer(this, bundleId)?.let { bundleId to it } }
                ?.toMap()
                .orEmpty()
        }
    }

    /**
     * Open an input stream for a file within an installed bundle.
     *
     * This will **not** acquire the inventory's read lock. This function should only be called
     * by the caller of `readAll`.
     *
     * @param id The id of the bundle.
     * @param relativePath The relative path to open.
     * @return The input stream (must be closed when done).
     */
    @WorkerThread
    fun open(id: BundleId, relativePath: String): InputStream {
        // No lock is held here, so a concurrent uninstall can remove the file before it is opened,
        // and FileInputStream then throws FileNotFoundException.
        val bundleDir = toInstalledBundleDir(id)
        val target = File(bundleDir, relativePath)
        return FileInputStream(target)
    }

    /**
     * Install a bundle from a remote location.
     *
     * This will acquire the inventory's write lock and may block if other threads have acquired it.
     *
     * @param url The download URL of a bundle zip file.
     * @param id The id of the bundle.
     * @return True if successful.
     */
    @WorkerThread
    fun install(url: String, id: BundleId): Boolean {
        // Each install stages into its own random directory, so concurrent installs never share
        // files. Download, extraction and verification run without the lock; only the final move
        // takes the write lock.
        val installBundleDir = File(stagingDir, UUID.randomUUID().toString())
        try {
            // Validate that we can create the staging bundle directory.
            if (!installBundleDir.mkdirs()) {
                Logr.w(
                    tag = TAG,
                    msg = "Unable to create staging directory for $id: $url -> $installBundleDir"
                )
                return false
            }

            // Download the zip file.
            val zipFile = File(installBundleDir, "download-${UUID.randomUUID()}.zip")
            if (!downloader.download(url, zipFile)) {
                Logr.w(TAG, "Download failed for $id: $url -> $zipFile")
                return false
            }

            // Unzip into the staging directory.
            if (!zipExtractor.extract(zipFile, installBundleDir)) {
                Logr.w(TAG, "Unzip failed for $id: $zipFile")
                return false
            }

            // The zip is removed before verification, so the verified directory holds only
            // extracted content, and so does everything moved afterwards.
            if (!zipFile.delete()) {
                Logr.w(TAG, "Unable to delete downloaded zip file for $id: $zipFile")
                return false
            }

            // Verify that the bundle was extracted correctly.
            if (!verifier.verifyDir(installBundleDir)) {
                Logr.w(TAG, "Bundle verification failed for $id: $installBundleDir")
                return false
            }

            // After we are sure the files extracted to the staging directory are valid, we move them to
            // the install directory.
            return copyToInstallDir(installBundleDir, id)

        } finally {
            // Always clean up extracted staging files.
            if (!installBundleDir.deleteRecursively()) {
                Logr.w(TAG, "Cleanup failed for $id: $installBundleDir")
            }
        }
    }

    /**
     * Uninstall a bundle.
     *
     * This will acquire the inventory's write lock and may block if other threads have acquired it.
     *
     * @param id The id of the bundle.
     * @return True if successful.
     */
    @WorkerThread
    fun uninstall(id: BundleId): Boolean {
        // A missing directory counts as failure, so uninstalling twice returns false the second
        // time.
        return readWriteLock.write {
            val installBundleDir = toInstalledBundleDir(id)
            if (!installBundleDir.isDirectory) {
                Logr.w(
                    tag = TAG,
                    msg = "Uninstall failed for $id. Directory does not exist: $installBundleDir"
                )
                false

            } else if (!installBundleDir.deleteRecursively()) {
                Logr.w(
                    tag = TAG,
                    msg = "Uninstall failed for $id. Files could not be deleted: $installBundleDir"
                )
                false

            } else {
                Logr.d(
                    tag = TAG,
                    msg = "Successfully uninstalled $id: $installBundleDir"
                )
                true
            }
        }
    }

    /**
     * Move a bundle directory's files to the install directory.
     *
     * This will acquire the inventory's write lock and may block if other threads have acquired it.
     *
     * @param sourceBundleDir The root directory of the downloaded bundle files.
     * @param id The id of the bundle.
     * @return True if successful.
     */
    private fun copyToInstallDir(sourceBundleDir: File, id: BundleId): Boolean {
        return readWriteLock.write {
            val targetBundleDir = toInstalledBundleDir(id)
            // mkdirs returns false when the directory already exists, so installing an id that is
            // already installed fails here; uninstall it first.
            if (!targetBundleDir.mkdirs()) {
                Logr.w(
                    tag = TAG,
                    msg = "Unable to create install directory for $id: $sourceBundleDir -> $targetBundleDir"
                )
                return false
            }

            try {
                val sourceInfoFile = BundleHelper.getInfoFile(sourceBundleDir)
                sourceBundleDir.forEachFileAndEmptyDirectory { sourceFile ->
                    val targetFile = File(targetBundleDir, sourceFile.toRelativeString(sourceBundleDir))
                    // Every file except the info file moves first. readInfo ignores a directory
                    // without it, so readAll never lists a half-copied bundle.
                    if (sourceFile.isFile && sourceFile != sourceInfoFile) {
                        // Create file parent directories first
                        targetFile.parentFile?.mkdirs()

                        // Move file, skip info file for now
                        if (!sourceFile.renameTo(targetFile)) {
                            throw IOException("Unable to move file: $sourceFile -> $targetFile")
                        }

                    } else if (sourceFile.isDirectory) {
                        // Empty directories are recreated explicitly, since only moving a file
                        // creates its parent directories.
                        if (!targetFile.mkdirs()) {
                            throw IOException("Unable to create directory: $sourceFile -> $targetFile")
                        }
                    }
                }

                // Move info file that is used to denote that install was successful
                val targetInfoFile = File(targetBundleDir, sourceInfoFile.toRelativeString(sourceBundleDir))
                if (!sourceInfoFile.renameTo(targetInfoFile)) {
                    throw IOException("Unable to move file: $sourceInfoFile -> $targetInfoFile")
                }

                Logr.d(
                    tag = TAG,
                    msg = "Successfully installed $id: $sourceBundleDir -> $targetBundleDir"
                )
                true

            } catch (e: IOException) {
                Logr.w(
                    tag = TAG,
                    err = e,
                    msg = "Copy failed for $id: $sourceBundleDir -> $targetBundleDir"
                )

                // Always cleanup when we fail to copy everything over
                if (!targetBundleDir.deleteRecursively()) {
                    Logr.w(TAG, "Cleanup failed for $id: $targetBundleDir")
                }

                false
            }
        }
    }

    /**
     * Read bundle information from an installed bundle directory, if valid.
     *
     * @param installBundleDir The bundle directory to read from.
     * @return Bundle information from the info file within the [installBundleDir], or null if
     * the file does not exist or is invalid.
     */
    private fun readInfo(installBundleDir: File): BundleInfo? {
        // A directory whose info file is missing or unparseable is treated as not installed.
        val infoFile = BundleHelper.getInfoFile(installBundleDir).takeIf { it.isFile }
        return infoFile?.let { deserialize(it, BundleInfo::class.java) }
    }

    private fun toInstalledBundleDir(bundleId: BundleId): File {
        // Example: contentId "a/b", bundleVersion 2 and contentVersion 5 give "a_b_v2.5". The
        // slash is replaced so the id never adds nesting.
        return with(bundleId) { File(installDir, "${toDirName(contentId)}_v$bundleVersion.$contentVersion") }
    }

    /**
     * Deserialize file content into a model.
     */
    private fun <T> deserialize(file: File, toClass: Class<T>): T? {
        return try {
            // Jackson parse and mapping errors extend IOException, so malformed JSON yields null
            // instead of throwing.
            objectMapper.readValue(file, toClass)
        } catch (e: IOException) {
            Logr.w(TAG, e, "Unable to deserialize $file")
            null
        }
    }

    private fun toDirName(name: String): String {
        return name.replace('/', '_')
    }

    private companion object {
        const val TAG = "BundleInventory"

        fun buildPath(vendor: String, model: String): String {
            // Example: vendor "v1" and model "m2" give "presets/v1/m2" with Android's '/'
            // separator. The same relative path is used under filesDir and cacheDir.
            return listOf("presets", vendor, model).joinToString(File.separator)
        }
    }
}
