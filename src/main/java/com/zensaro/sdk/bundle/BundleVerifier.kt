/*
 * Checks an unpacked bundle directory against its manifest. verifyDir parses the manifest with the
 * injected ObjectMapper, compares the manifest's item count with the directory listing, then
 * checks each item's existence, size and hashes in turn. Every failure logs a warning and returns
 * false instead of throwing, and the first failing item ends the check.
 */
package com.zensaro.sdk.bundle

import com.fasterxml.jackson.databind.ObjectMapper
import com.zensaro.sdk.models.HashInfo
import com.zensaro.sdk.security.Cipher
import com.zensaro.sdk.util.Logr
import com.zensaro.sdk.util.listFilesAndEmptyDirectories
import java.io.File
import java.io.IOException

/**
 * Verifies a downloaded preset bundle by checking that all of the files listed in its
 * [BundleManifest] exist inside the bundle directory, and that their hashes and sizes match
 * the manifest. If any of these checks fail, the verification fails.
 */
internal class BundleVerifier(private val objectMapper: ObjectMapper, private val cipher: Cipher) {

    private companion object {
        const val TAG = "BundleVerifier"
    }

    /**
     * Holds what one manifest entry expects: the hashes to compare and the exact byte length.
     */
    data class CheckInfo(val hashes: List<HashInfo>, val size: Int)

    /** @return true if the specified bundle directory is verified, otherwise false **/
    fun verifyDir(bundleDir: File): Boolean {
        val manifestFile = BundleHelper.getManifestFile(bundleDir)
        if (!manifestFile.isFile) {
            Logr.w(TAG, "Failed. Manifest file does not exist: $manifestFile")
            return false
        }

        /**
         * A malformed manifest ends verification with false, the same as a missing one, so callers
         * only ever see the boolean.
         */
        val manifest = try {
            objectMapper.readValue(manifestFile, BundleManifest::class.java)
        } catch (e: IOException) {
            Logr.w(TAG, e, "Failed. Manifest file is malformed: $manifestFile")
            return false
        }
        /**
         * The count runs before any hashing, so surplus or missing entries fail cheaply. With
         * matching counts, an empty item list passes because all() is true on no items.
         */
        if (!fileCountMatches(bundleDir, manifestFile, manifest)) {
            return false
        }

        return manifest.items
            .all { verifyFile(File(bundleDir, it.name), CheckInfo(toHashInfos(it.hashes), it.size)) }
    }

    private fun fileCountMatches(bundleDir: File, manifestFile: File, manifest: BundleManifest): Boolean {
        // The manifest is dropped from the set so it is not counted as an item. For example, three
        // manifest items against a listing of the manifest plus three entries gives 3 == 3.
        val bundleDirFiles = listFilesAndEmptyDirectories(bundleDir).toMutableSet().apply {
            remove(manifestFile)
        }
        val manifestItemCount = manifest.items.size
        if (manifestItemCount != bundleDirFiles.size) {
            Logr.w(
                TAG, "Failed. Manifest item count ($manifestItemCount)" +
                    " does not match directory file count (${bundleDirFiles.size}): $bundleDir"
            )
            return false
        }

        return true
    }

    private fun verifyFile(bundleFile: File, checkInfo: CheckInfo): Boolean {
        val fileExists = bundleFile.exists()

        // Size is compared before hashing, so a wrong length fails without reading the file.
        return fileExists &&
            verifyFileSize(bundleFile, checkInfo.size) &&
            verifyFileHash(bundleFile, checkInfo.hashes)
    }

    private fun verifyFileSize(bundleFile: File, size: Int): Boolean {
        val fileSize = bundleFile.length().toInt()
        if (fileSize != size) {
            Logr.w(TAG, "Failed. File size does not match manifest: $bundleFile")
            return false
        }

        return true
    }

    private fun verifyFileHash(bundleFile: File, hashes: List<HashInfo>): Boolean {
        // Every listed hash must match. An algorithm other than SHA-256 gives a null digest, which
        // never equals the string, so the file fails.
        hashes.forEach { hash ->
            val digest: ByteArray? = when (hash.algorithm) {
                "SHA-256" -> cipher.sha256(bundleFile.readBytes())
                else -> null
            }

            // TODO: It would be great to make this constant-time.
            if (hash.digest.lowercase() != digest?.stringRepresentation()) {
                Logr.w(TAG, "Failed. Hash does not match manifest: $bundleFile")
                return false
            }
        }

        return true
    }

    private fun toHashInfos(hashes: List<BundleManifest.Hash>): List<HashInfo> {
        return hashes.map { HashInfo(it.algorithm, it.digest) }
    }

    /**
     * Writes each byte as two lowercase hex digits, so bytes 10 and -1 give "0aff", matching the
     * manifest digest after it is lowercased.
     */
    private fun ByteArray.stringRepresentation(): String {
        val hexBuilder = StringBuilder()
        forEach { hexBuilder.append(String.format("%02x", it)) }
        return hexBuilder.toString()
    }
}
