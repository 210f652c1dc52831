/*
 * Keeps an in-memory map of paired appliances keyed by device id, each holding its pairing and an
 * oven controller, and keeps it in step with the pairing controller. init must run before
 * startPairing or deletePairing, which both check it, and it also registers a watcher for deletes
 * made elsewhere. updatePairings reconciles the whole map against the server list, while the
 * pairing and delete flows add or remove single entries. Removals go through removeSafely so the
 * controller is shut down, and changes notify the weakly held Callback.
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.DeletePairingCallback
import com.zensaro.sdk.DevicePairing
import com.zensaro.sdk.PairingCallback
import com.zensaro.sdk.injections.Injections
import com.zensaro.sdk.models.OvenTarget
import com.zensaro.sdk.util.Logr
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class DeviceManager {

    interface Callback {
        fun pairedDevicesChanged()
    }

    private companion object {
        const val TAG = "DeviceManager"
    }

    /**
     * Returns null until the first successful updatePairings, so callers can tell "not yet known"
     * apart from an empty set.
     */
    fun pairedDevices(): Set<DevicePairing>? {
        return if (mDidRetrievePairings) {
            mAppliances.values.map { it.pairing }.toSet()
        } else null
    }

    fun init() {
        // getAndSet lets only the first call through; later calls return at once, so the delete
        // watcher is registered a single time.
        var shouldPerformInit = !mDidInitialize.getAndSet(true)

        if (!shouldPerformInit) {
            return
        }

        Injections.pairingController.watchIncomingPairingDeletes { deletedJuneDeviceId ->
            // Remove the pairing from global state
            mAppliances.removeSafely(deletedJuneDeviceId)

            // Notify the callback
            mCallbackRef?.get()?.pairedDevicesChanged()
        }
    }

    fun setCallback(callback: Callback?) {
        // Held weakly so the manager does not keep the listener alive; once it is collected,
        // notifications are dropped.
        mCallbackRef = callback?.let { WeakReference(it) }
    }

    /**
     * Example: the map holds A and B, and the server returns B and C. removeTheseIds starts as {A,
     * B}. B is taken out and its entry kept. C is missing from the set, so it is added with a new
     * controller. A is left over, so it is removed and its controller shut down. The callback
     * fires once. The first retrieval always notifies, even when the list is empty.
     */
    internal fun updatePairings() {
        Injections.pairingController.syncPairings(
            retrieved = { retrievedPairings ->
                var shouldNotifyCallback = !mDidRetrievePairings
                val removeTheseIds = mAppliances.keys.toMutableSet()

                retrievedPairings.forEach { p ->
                    if (!removeTheseIds.remove(p.id)) {
                        // remove returns false when the id was not already cached, so this pairing
                        // is new.
                        shouldNotifyCallback = true

                        // Handle newly paired JUNE device
                        mAppliances[p.id] = Appliance(p.toDevicePairing())
                    }
                }

                removeTheseIds.forEach { id ->
                    shouldNotifyCallback = true

                    // Handle a JUNE device that is no longer paired on the server
                    mAppliances.removeSafely(id)
                }

                mDidRetrievePairings = true

                if (shouldNotifyCallback) {
                    mCallbackRef?.get()?.pairedDevicesChanged()
                }
            },
            serverRequestFailed = { Logr.w(TAG, "Unable to retrieve previous pairings from server") })
    }

    /**
     * Throws IllegalStateException if init has not run. On success, the entry is stored and the
     * global Callback is notified before the per-call callback.
     */
    fun startPairing(callback: PairingCallback) {
        checkInit()
        Injections.pairingController
            .generatePin(
                codeGenerated = { pin, ttl -> callback.codeGenerated(pin, ttl) },
                handshakeStarted = { callback.handshakeStarted() },
                pairingSucceeded = { pairing ->
                    val devicePairing = pairing.toDevicePairing()
                    mAppliances.put(pairing.id, Appliance(devicePairing))
                    mCallbackRef?.get()?.pairedDevicesChanged()

                    callback.pairingSucceeded(devicePairing)
                },
                pairingFailed = { error -> callback.pairingFailed(error.toPairingCallbackError()) })
    }

    fun deletePairing(devicePairing: DevicePairing, callback: DeletePairingCallback) {
        checkInit()
        Injections.pairingController
            .deletePairing(
                juneDeviceId = devicePairing.id,
                deleteSucceeded = { juneDeviceId ->
                    // Remove the Appliance object matching this pairing
                    val removedAppliance = mAppliances.removeSafely(juneDeviceId)

                    // Sanity
                    if (removedAppliance == null) {
                        // Only logged. Listeners are still notified, and success is still
                        // reported.
                        Logr.e(
                            TAG,
                            "Successfully deleted pairing, but no such June " +
                                    "device exists in cache: $juneDeviceId")
                    }

                    // Notify the client
                    mCallbackRef?.get()?.pairedDevicesChanged()
                    callback.deleteSucceeded(devicePairing)
                },
                deleteFailed = { reason ->
                    callback.deleteFailed(
                        devicePairing,
                        DeletePairingCallback.Error(reason.toDeletePairingCallbackErrorReason()))
                })
    }

    /**
     * Looks up by id alone. It returns null if that id is not cached, for example before pairings
     * are retrieved or after a delete.
     */
    fun controller(forAppliancePairing: DevicePairing): ApplianceController<OvenTarget>? {
        return mAppliances[forAppliancePairing.id]?.controller
    }

    private val mDidInitialize = AtomicBoolean(false)
    private var mDidRetrievePairings = false
    private val mAppliances = mutableMapOf<String, Appliance>()
    /**
     * Null until setCallback is called with a listener; setCallback(null) clears it.
     */
    private var mCallbackRef: WeakReference<Callback?>? = null

    private fun checkInit() {
        if (!mDidInitialize.get()) {
            throw IllegalStateException("Was init(Application) called?")
        }
    }

    /**
     * Only SERVER and TIME_TRAVEL carry over; every other reason becomes UNKNOWN.
     */
    private fun PairingController.Flow.Error.toPairingCallbackError(): PairingCallback.Error {
        val reason = when (this.reason) {
            PairingController.Flow.Error.Reason.SERVER -> PairingCallback.Error.Reason.SERVER
            PairingController.Flow.Error.Reason.TIME_TRAVEL -> PairingCallback.Error.Reason
                .TIME_TRAVEL
            else -> PairingCallback.Error.Reason.UNKNOWN
        }

        return PairingCallback.Error(reason)
    }

    private fun PairingController.DeletePairingErrorReason
            .toDeletePairingCallbackErrorReason(): DeletePairingCallback.Error.Reason {
        // Any reason not listed here falls through to UNKNOWN.
        return when (this) {
            PairingController.DeletePairingErrorReason
                .NOT_PAIRED -> DeletePairingCallback.Error.Reason.NOT_PAIRED
            PairingController.DeletePairingErrorReason
                .NETWORK -> DeletePairingCallback.Error.Reason.NETWORK
            PairingController.DeletePairingErrorReason
                .SERVER -> DeletePairingCallback.Error.Reason.SERVER
            PairingController.DeletePairingErrorReason
                .COMPANION_NOT_REGISTERED -> DeletePairingCallback.Error.Reason.COMPANION_NOT_REGISTERED
            else -> DeletePairingCallback.Error.Reason.UNKNOWN
        }
    }

    // Used internally to not only remove pairing, but clean up associated
    // ApplianceController
    private fun MutableMap<String, Appliance>.removeSafely(juneDeviceId: String): Appliance? {
        // shutdown runs only when an entry existed. The removed Appliance is returned, or null if
        // the id was absent.
        return remove(juneDeviceId)?.also {
            it.controller.shutdown()
        }
    }

    private data class Appliance(
        val pairing: DevicePairing,
        val controller: ApplianceController<OvenTarget>) {
        /**
         * Each Appliance built from a pairing alone gets its own new OvenController.
         */
        constructor(pairing: DevicePairing) : this(pairing, pairing.createController())

        private companion object {
            fun DevicePairing.createController(): ApplianceController<OvenTarget> {
                return OvenController(this)
            }
        }
    }

    /**
     * Copies only id, model and serialNumber.
     */
    private fun PairingController.Pairing.toDevicePairing(): DevicePairing {
        return DevicePairing(
            id = id,
            model = model,
            serialNumber = serialNumber)
    }
}
