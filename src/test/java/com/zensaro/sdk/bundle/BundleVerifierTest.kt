package com.zensaro.sdk.bundle

import com.zensaro.sdk.injections.ObjectMapperFactory
import com.zensaro.sdk.security.LibsodiumCipher
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BundleVerifierTest {
    private val mapper = ObjectMapperFactory()
    private val verifier = BundleVerifier(mapper, LibsodiumCipher())

    private fun bundle(sizeOffset: Int = 0): File {
        val dir = Files.createTempDirectory("bundle").toFile()
        val files = mapOf("info.json" to "{}", "steps/plan.json" to """{"steps":[]}""")
        val items = files.map { (name, text) ->
            File(dir, name).apply { parentFile.mkdirs() }.writeText(text)
            // The digest is the uppercase hex SHA-256 of the file's text, as the manifest lists
            // it.
            val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
            // sizeOffset records a wrong size while the hash stays right. text.length equals the
            // byte count here only because the text is ASCII.
            mapOf("name" to name, "size" to text.length + sizeOffset, "hashes" to listOf(mapOf("algo" to "SHA-256", "digest" to digest)))
        }
        File(dir, "_meta/manifest.json").apply { parentFile.mkdirs() }
            .writeText(mapper.writeValueAsString(mapOf("created_time" to 1, "items" to items)))
        return dir
    }

    @Test
    fun bundleVerifiesOnlyWhenItsFilesMatchTheManifest() {
        assertTrue(verifier.verifyDir(bundle()))
        // An extra file, an extra empty directory, a wrong size or a missing manifest each make
        // verification fail.
        assertFalse(verifier.verifyDir(bundle().also { File(it, "extra.txt").writeText("x") }))
        assertFalse(verifier.verifyDir(bundle().also { File(it, "empty").mkdir() }))
        assertFalse(verifier.verifyDir(bundle(sizeOffset = 1)))
        assertFalse(verifier.verifyDir(bundle().also { File(it, "_meta/manifest.json").delete() }))
    }
}
