package com.zensaro.sdk

import com.zensaro.sdk.bundle.JunePresetsDownloader
import com.zensaro.sdk.bundle.ZipExtractor
import com.zensaro.standin.StandInOven
import java.io.File
import java.net.InetAddress
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PresetsTest {
    @Test
    fun startupInstallsTheCatalogAndLaterSyncsUpdateUninstallAndRefuseBadBundles() {
        val catalog = Host.cloud.presets
        catalog.presets.remove("pizza")
        val recorder = ControllerRecorder()
        val controller = startController(StandInOven(Host.cloud), recorder)
        Host.await { recorder.programChanges == 1 }
        assertEquals(setOf("bake", "toast"), controller.getCookPrograms().map { it.id }.toSet())

        catalog.presets["bake"] = catalog.read("bake").copy(contentVersion = 2)
        catalog.presets.remove("toast")
        catalog.presets["pizza"] = catalog.read("pizza").copy(broken = true)
        controller.shutdown()
        controller.startup()
        Host.await { recorder.programChanges == 2 }
        assertEquals(listOf("bake"), controller.getCookPrograms().map { it.id })
        assertEquals(setOf("bake_v1.2"), File(Host.app.filesDir, "presets/june/meerkat").list()!!.toSet())
    }

    @Test
    fun zipEntryOutsideItsFolderIsRefused() {
        val dir = Files.createTempDirectory("zip").toFile()
        val zip = File(dir, "bundle.zip")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("../outside.txt"))
            it.write("x".toByteArray())
        }
        assertFalse(ZipExtractor().extract(zip, File(dir, "bundle")))
        assertFalse(File(dir, "outside.txt").exists())
    }

    @Test
    fun failedDownloadReleasesItsConnection() {
        val server = MockWebServer().apply { enqueue(MockResponse().setResponseCode(404).setBody("missing")) }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val client = OkHttpClient()
        assertFalse(JunePresetsDownloader(client).download(server.url("/bundle.zip").toString(), File.createTempFile("bundle", ".zip")))
        assertEquals(1, client.connectionPool().idleConnectionCount())
        server.shutdown()
    }
}
