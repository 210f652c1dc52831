// Stand-in for the cloud's preset catalog: bundles built from the plain source folders in
// stubs/presets (each with its info.json and files), zipped on the fly with a _meta/manifest.json
// that lists every other file with its size and SHA-256. The host side changes the catalog
// through [presets].
package com.zensaro.standin

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class StandInPresets(private val sources: File, private val json: ObjectMapper) {

    /** A listed bundle; a broken one has a file that no longer matches its manifest. */
    data class Preset(val contentId: String, val bundleVersion: Int, val contentVersion: Int, val broken: Boolean = false)

    /** The catalog, by content id: at first every source folder at the versions of its info.json. */
    val presets = ConcurrentHashMap<String, Preset>()

    init {
        sources.listFiles()!!.filter { it.isDirectory }.forEach { source -> presets[source.name] = read(source.name) }
    }

    fun read(contentId: String): Preset = json.readTree(File(sources, "$contentId/info.json")).let {
        Preset(contentId, it["bundle_version"].asInt(), it["content_version"].asInt())
    }

    fun catalog(baseUrl: String): Map<String, Any> = mapOf("version" to 1, "hierarchies" to emptyList<Any>(),
        "presets" to presets.values.sortedBy { it.contentId }.map { preset ->
            val zip = zip(preset)
            mapOf("bundle_version" to preset.bundleVersion, "content_id" to preset.contentId,
                "content_version" to preset.contentVersion, "created_time" to 1764547200L,
                "hashes" to listOf(mapOf("algo" to "SHA-256", "digest" to sha256(zip))), "platform" to "meerkat",
                "size" to zip.size, "url" to "${baseUrl}presets/${preset.contentId}/${preset.bundleVersion}.${preset.contentVersion}.zip",
                "uuid" to preset.contentId)
        })

    /** The zip of the listed bundle at the path's versions, or null. */
    fun download(path: String): ByteArray? = Regex("/presets/([^/]+)/(\\d+)\\.(\\d+)\\.zip").matchEntire(path)?.let { match ->
        presets[match.groupValues[1]]
            ?.takeIf { "${it.bundleVersion}.${it.contentVersion}" == "${match.groupValues[2]}.${match.groupValues[3]}" }
            ?.let(::zip)
    }

    private fun zip(preset: Preset): ByteArray {
        val dir = File(sources, preset.contentId)
        val files = dir.walkTopDown().filter { it.isFile }.sortedBy { it.path }.associate { file ->
            val name = file.toRelativeString(dir)
            name to if (name == "info.json") {
                (json.readTree(file) as ObjectNode).put("bundle_version", preset.bundleVersion)
                    .put("content_version", preset.contentVersion).toString().toByteArray()
            } else file.readBytes()
        }
        val manifest = mapOf("created_time" to 1764547200L, "items" to files.map { (name, bytes) ->
            mapOf("name" to name, "size" to bytes.size, "hashes" to listOf(mapOf("algo" to "SHA-256", "digest" to sha256(bytes))))
        })
        val entries = files.mapValues { (name, bytes) -> if (preset.broken && name != "info.json") bytes.reversedArray() else bytes } +
            ("_meta/manifest.json" to json.writeValueAsBytes(manifest))
        return ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                entries.forEach { (name, bytes) ->
                    zip.putNextEntry(ZipEntry(name).apply { time = 0 })
                    zip.write(bytes)
                }
            }
        }.toByteArray()
    }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
