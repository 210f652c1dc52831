/*
 * Keeps the locally installed oven cook-program bundles in step with the server's presets catalog.
 * syncBundles does its work on the IO thread. It reads the inventory from disk and reports it on
 * the UI thread, then fetches the catalog. handleCatalog then installs, upgrades or removes
 * bundles by content id, using shouldUpdatePreset's version rules, and the disk is re-read for the
 * final callback. An AtomicBoolean is set before any work starts and cleared on the UI thread just
 * before the success or failure callback, so only one sync runs at a time.
 */
package com.zensaro.sdk.cloud

import android.support.annotation.WorkerThread
import com.zensaro.sdk.DevicePairing
import com.zensaro.sdk.bundle.BundleId
import com.zensaro.sdk.bundle.BundleInventory
import com.zensaro.sdk.bundle.toBundleId
import com.zensaro.sdk.injections.Injections
import com.zensaro.sdk.models.CookPresetsCatalog
import com.zensaro.sdk.models.OvenCookProgram
import com.zensaro.sdk.rest.JuneApi
import com.zensaro.sdk.rest.PresetsCatalogRequest
import com.zensaro.sdk.rest.executeForSuccessBody
import com.zensaro.sdk.util.Logr
import com.zensaro.sdk.util.runOnIo
import com.zensaro.sdk.util.runOnUi
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The inventory defaults to one built for the paired device's model, with Companion::deserialize
 * passed in to turn ids into programs.
 */
internal class PresetsController(
    devicePairing: DevicePairing,
    val juneApi: JuneApi = Injections.juneApi,
    val bundleInventory: BundleInventory<OvenCookProgram> =
        BundleInventory("june", devicePairing.model, Companion::deserialize)
) {

    private companion object {
        const val TAG = "PresetsController"

        // Builds a stub program whose id and name are both the bundle's content id
        @WorkerThread
        fun deserialize(inventory: BundleInventory<OvenCookProgram>, id: BundleId): OvenCookProgram {
            return OvenCookProgram(id.contentId, id.contentId)
        }
    }

    /**
     * True from the moment a sync is claimed until its final UI callback is about to run.
     */
    private val mIsSyncInProgress = AtomicBoolean(false)

    /**
     * Built once from the pairing's model and serial number, and the same request is sent on every
     * sync.
     */
    private val mSyncBundlesRequest =
        PresetsCatalogRequest(
            deviceType = "companion",
            buildNumber = "1.0",
            catalogVersionSupported = 2,
            minBundleVersionSupported = 6,
            maxBundleVersionSupported = 6,
            applianceModel = devicePairing.model,
            applianceSerialNumber = devicePairing.serialNumber)

    /**
     * Synchronize the bundles with server.
     *
     * You can expect the following callbacks:
     *
     * Success: [diskReadSucceeded] and then [serverSyncSucceeded].
     *
     * Disk failure: [failed] is called immediately
     *
     * Server failure: [diskReadSucceeded] and then [failed] invoked
     */
    fun syncBundles(
        diskReadSucceeded: (Set<OvenCookProgram>) -> Unit,
        serverSyncSucceeded: (installed: Set<OvenCookProgram>, numNewBundlesInstalled: Int) -> Unit,
        failed: () -> Unit
    ) {
        // getAndSet checks and claims in one atomic step, so an overlapping call returns at once
        // and gets no callback at all.
        if (mIsSyncInProgress.getAndSet(true)) {
            Logr.d(TAG, "Already syncing. Ignoring request to sync.")
            return
        }

        runOnIo {
            try {
                // Read the bundles from the local file system
                val previouslyInstalledMap: Map<String, InstalledBundle> =
                    bundleInventory.readAll().map {
                        // Keyed by content id so catalog items match regardless of version; if two
                        // bundles share a content id, only the last survives and the other is
                        // neither reported nor removed.
                        InstalledBundle(it.key, it.value)
                    }.associateBy { it.id.contentId }

                val previouslyInstalledPrograms: Set<OvenCookProgram> =
                    previouslyInstalledMap.map { it.value.program }.toSet()

                // Posted before the network call, so cached programs reach the UI even when the
                // fetch later fails.
                runOnUi {
                    diskReadSucceeded(previouslyInstalledPrograms)
                }

                // A null success body and any thrown error both land in the catch, so failed
                // follows an already-posted diskReadSucceeded.
                val catalog = juneApi.getPresetsCatalog(mSyncBundlesRequest)
                    .executeForSuccessBody()?.toPresetsCatalog()
                    ?: throw Exception("Unable to fetch presets catalog")

                Logr.d(TAG, "Fetched catalog: ${catalog.presets.size} presets")

                val numPresetsUpdated = handleCatalog(previouslyInstalledMap, catalog)

                // The successful callback must wait until the file system is updated before
                // we read it so that it represents what is in JUNED
                val updatedInstalledPrograms = bundleInventory.readAll().values.toSet()

                runOnUi {
                    // Clearing the flag before the callback lets a sync requested from inside that
                    // callback proceed.
                    mIsSyncInProgress.set(false)
                    serverSyncSucceeded(updatedInstalledPrograms, numPresetsUpdated)
                }
            } catch (t: Throwable) {
                Logr.w(TAG, t, "Failed to sync bundles")
                runOnUi {
                    mIsSyncInProgress.set(false)
                    failed()
                }
            }
        }
    }

    private data class InstalledBundle(val id: BundleId, val program: OvenCookProgram)

    private fun handleCatalog(
        installedContent: Map<String, InstalledBundle>,
        catalog: CookPresetsCatalog
    ): Int {
        /**
         * A copy is used because each catalog match is removed, so whatever remains afterwards is
         * installed but absent from the catalog.
         */
        val uninstallThese = installedContent.toMutableMap()

        var numPresetsUpdated = 0
        catalog.presets.forEachIndexed { i, cookPresetCatalogItem ->
            val incomingId = cookPresetCatalogItem.toBundleId()
            // Because the entry is removed here, a repeated content id later in the catalog finds
            // nothing and is treated as a fresh install.
            val installedId = uninstallThese.remove(incomingId.contentId)?.id
            val logPrefix = "${i + 1} of ${catalog.presets.size}: $incomingId --"

            if (shouldUpdatePreset(incomingId, installedId)) {

                if (installedId != null) {
                    Logr.d(TAG, "$logPrefix Updating from $installedId")
                    // When the old bundle cannot be removed, the new one is skipped and stays
                    // uncounted; the old one remains, since it already left uninstallThese.
                    if (!bundleInventory.uninstall(installedId)) {
                        Logr.w(TAG, "$logPrefix Could not uninstall old bundle $installedId")
                        return@forEachIndexed
                    }
                } else {
                    Logr.d(TAG, "$logPrefix Installing ...")
                }

                // Only successful installs are counted, and a failed install does not fail the
                // sync.
                if (bundleInventory.install(cookPresetCatalogItem.url, incomingId)) {
                    numPresetsUpdated++
                }
            } else {
                Logr.d(TAG, "$logPrefix Already up-to-date")
            }
        }

        /**
         * Removals also count, so two upgrades plus one stale bundle return 3.
         */
        uninstallThese.forEach { contentId, installedBundle ->
            Logr.d(TAG, "Not in catalog. Uninstalling: ${installedBundle.id}")
            if (bundleInventory.uninstall(installedBundle.id)) {
                numPresetsUpdated++
            }
        }

        Logr.d(TAG, "Done processing catalog. Number of presets updated: $numPresetsUpdated")
        return numPresetsUpdated
    }

    /**
     * For example, installed bundle 6/content 3 against incoming 6/4 gives true; incoming 5/9
     * against installed 6/1 gives false.
     */
    private fun shouldUpdatePreset(incoming: BundleId, installed: BundleId?): Boolean {
        return when {
            installed == null ->
                // No installed version ==> install it
                true

            incoming.bundleVersion > installed.bundleVersion ->
                // Newer bundle version ==> update
                true

            incoming.bundleVersion == installed.bundleVersion ->
                // Same bundle version ==> update only if the content is newer
                incoming.contentVersion > installed.contentVersion

            else ->
                // Already have a higher version installed
                false
        }
    }
}
