package com.zensaro.sdk.util

import java.io.File
import java.io.IOException
import java.io.InputStream

/** Calls [action] for every file and every empty directory below this directory. */
fun File.forEachFileAndEmptyDirectory(action: (File) -> Unit) =
    walkTopDown().filter { it != this && (it.isFile || it.list()?.isEmpty() == true) }.toList().forEach(action)

/** The files and empty directories below [dir]. */
fun listFilesAndEmptyDirectories(dir: File): List<File> =
    mutableListOf<File>().apply { dir.forEachFileAndEmptyDirectory { add(it) } }

/** Writes [input] to this file and closes it; false on an I/O error. */
fun File.writeFrom(input: InputStream): Boolean = try {
    input.use { source -> outputStream().use { source.copyTo(it) } }
    true
} catch (e: IOException) {
    Logr.w("Files", e, "Unable to write $this")
    false
}
