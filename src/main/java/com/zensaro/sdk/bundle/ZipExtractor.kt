/*
 * Unpacks every entry of a zip archive into a target directory, creating folders as needed and
 * refusing entries whose names resolve outside it. Any exception, including that refusal, stops
 * unpacking and makes extract return false. Entries already written stay on disk.
 */
package com.zensaro.sdk.bundle

import android.support.annotation.WorkerThread
import com.zensaro.sdk.util.Logr
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * Facilitates the unpacking of preset bundles to the local disk.
 */
internal class ZipExtractor {
    private companion object {
        const val TAG = "ZipExtractor"
    }

    @WorkerThread
    fun extract(archive: File, targetDirectory: File): Boolean {
        try {
            targetDirectory.mkdirs()
            ZipFile(archive).use { unpack(it, targetDirectory) }
            return true
        } catch (e: Exception) {
            Logr.e(TAG, e, "Could not extract $archive -> $targetDirectory")
        }

        return false
    }

    private fun unpack(zipFile: ZipFile, targetDirectory: File) {
        zipFile.entries().asSequence().forEach { entry ->
            extract(entry, zipFile, targetDirectory)
        }
    }

    private fun extract(entry: ZipEntry, zipFile: ZipFile, targetDirectory: File) {
        // Reject entries whose names would resolve outside the target directory
        val targetPath = targetDirectory.canonicalPath
        val entryPath = targetDirectory.resolve(entry.name).canonicalPath
        // Canonical paths collapse ".." segments and links. Appending the separator stops a
        // sibling such as /out2 from passing as inside /out.
        if (entryPath != targetPath && !entryPath.startsWith(targetPath + File.separator)) {
            throw IOException("Zip entry is outside of the target directory: ${entry.name}")
        }

        if (entry.isDirectory) {
            targetDirectory.resolve(entry.name).mkdirs()
            return
        }

        val inputStream = zipFile.getInputStream(entry)
        inputStream.copyToFile(entry.name, targetDirectory)
    }

    private fun InputStream.copyToFile(fileName: String, targetDirectory: File) {
        use {
            val file = targetDirectory.resolve(fileName)
            // Parents are created here because an archive may list a file without a separate entry
            // for its directory.
            file.parentFile.mkdirs()
            // The outer use closes the entry stream and this one closes the output file, even when
            // copying throws.
            file.outputStream().use {
                copyTo(it)
            }
        }
    }
}
