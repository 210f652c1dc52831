package com.zensaro.sdk.cloud

import com.zensaro.sdk.framework.Clock
import com.zensaro.sdk.framework.SchedulerFactory
import com.zensaro.sdk.models.DeviceInfo
import com.zensaro.sdk.models.PairingCompanionInfo
import com.zensaro.sdk.models.PairingSessionInfo
import com.zensaro.sdk.rest.CompanionUnpairRequest
import com.zensaro.sdk.rest.JuneApi
import com.zensaro.sdk.rest.enqueueForSuccessBody
import com.zensaro.sdk.rest.executeForSuccessBody
import com.zensaro.sdk.rest.RegistrationManager
import com.zensaro.sdk.security.Cipher
import com.zensaro.sdk.security.CryptoKeys
import com.zensaro.sdk.security.SpongyCastleSrpVerifier
import com.zensaro.sdk.security.SrpKeys
import com.zensaro.sdk.socket.IncomingMessage
import com.zensaro.sdk.socket.Messaging
import com.zensaro.sdk.socket.PairingInfo
import com.zensaro.sdk.socket.Unpaired
import com.zensaro.sdk.storage.CryptoKeysStorage
import com.zensaro.sdk.storage.DeviceInfoStorage
import com.zensaro.sdk.storage.PairingSessionInfoStorage
import com.zensaro.sdk.util.Logr

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Manages pairing the companion with a June device.
 * Paired devices are stored as singletons within the PairingController
 * data model. In order to pair to an additional device, the companion must first delete the existing
 * pairing.
 *
 * Each function returns immediately and expects the caller to use a callback for follow up.
 */
internal class PairingController(
        val juneApi: JuneApi,
        val messaging: Messaging,
        val srpVerifier: SpongyCastleSrpVerifier,
        val clock: Clock,
        val cipher: Cipher,
        val cryptoKeysStorage: CryptoKeysStorage,
        val deviceInfoStorage: DeviceInfoStorage,
        val pairingSessionInfoStorage: PairingSessionInfoStorage,
        val registrationManager: RegistrationManager,
        val serializeCompanionSession: ((PairingCompanionInfo) -> String),
        val deserializeServerPairingSession: ((String) -> PairingSessionInfo),
        val schedulerFactory: SchedulerFactory
) {
    private val incomingMessages: Observable<IncomingMessage>
        get() = messaging.incomingMessagesObservable

    /**
     * The getter builds a new Single on every access, and each one takes the next PairingInfo
     * after it is subscribed. The first and third phases therefore wait for two separate messages,
     * and the third only starts listening once the second phase succeeds.
     */
    private val receivePairingMessage: Single<PairingInfo>
        get() = incomingMessages.ofType(PairingInfo::class.java).firstOrError()

    /**
     * Builds the [PairingCompanionInfo] from the stored crypto keys and the registered device info.
     *
     * @return Single that emits a value on success else emits an error.
     */
    private val readCompanionSession: Single<PairingCompanionInfo>
        get() = Single.create { emitter ->
            val cryptoKeys = cryptoKeysStorage.read()
            if (cryptoKeys != null) {
                val deviceInfo = registrationManager.getDeviceInfo()
                // The time zone is the device default at the moment of reading.
                emitter.onSuccess(PairingCompanionInfo(deviceInfo.deviceId,
                        deviceInfo.deviceName,
                        cipher.encodeBase64(cryptoKeys.signingKeyPair.publicKey),
                        cipher.encodeBase64(cryptoKeys.encryptionKeyPair.publicKey),
                        TimeZone.getDefault().id))
            } else {
                // Keys are stored in the first phase, so this error means they were cleared in
                // between.
                emitter.onError(RuntimeException("Can't generate companion pairing info"))
            }
        }

    /**
     * A [Flow] emission marks the state of the pairing process. A value in
     * [Flow.isTerminal] indicates the end of the process.
     */
    sealed class Flow private constructor(
            internal val isTerminal: Boolean
    ) {
        /**
         * Marks the user needing to supply the generated PIN to the June Portable.
         */
        object AwaitingOvenPinEntry : Flow(false)

        /**
         * A SRP handshake was established and sensitive data can be encrypted before sending.
         */
        object CompanionSessionGenerated : Flow(false)

        /**
         * The companion has sent its credentials to the oven.
         */
        object CompanionSessionSent : Flow(false)

        /**
         * The oven has sent its credentials back to the companion.
         */
        object OvenSessionReceived : Flow(false)

        /**
         * Successful pairing is complete.
         */
        data class Paired(val pairing: Pairing) : Flow(true)

        /**
         * Something went wrong with pairing and must be restarted.
         */
        data class Error(
                val reason: Reason,
                val cause: Throwable? = null
        ) : Flow(true) {
            enum class Reason {
                /**
                 * The server failed to process a pairing request.
                 */
                SERVER,

                TIME_TRAVEL,

                /**
                 * Unspecified pairing error.
                 */
                UNKNOWN
            }
        }

        /**
         * The state of the pairing process was erased and must be restarted.
         */
        object Reset : Flow(true)
    }

    internal var mFlowDisposable: Disposable? = null

    /**
     * Obtains the set of existing pairings. [retrieved] is called with the pairings, [serverRequestFailed]
     * if the server request fails.
     *
     * @param retrieved Callback fired on success.
     * @param serverRequestFailed  Callback fired if there is a server error.
     */
    fun syncPairings(
            retrieved: (Set<Pairing>) -> Unit,
            serverRequestFailed: () -> Unit
    ) {
        // LocalPairingsMapper fills this set while getLocalPairings runs, and concat runs that
        // before the server request. Matched ids are removed in the first loop, so only local-only
        // ids are left for the second loop.
        val localPairedIds = mutableSetOf<String>()

        // The local pairing, at most one.
        val getLocalPairings = Single.fromCallable { pairingSessionInfoStorage.read()?.let { setOf(it.toPairing()) } ?: setOf() }
                .map(LocalPairingsMapper(localPairedIds))

        val requestServerPairings = Single
                .fromCallable {
                    // An unregistered companion fails here, before any network call.
                    deviceInfoStorage.read()?.deviceId ?: throw RequestException("Companion is not registered", false)
                }
                .map {
                    // A null body, success == false, or null devices are all treated as a bad
                    // server response.
                    juneApi.getPairings(it).executeForSuccessBody()?.takeIf { it.success }?.devices ?: throw RequestException("Bad server response", true)
                }
                .map { serverDevices ->
                    val currentPairings = mutableSetOf<Pairing>()

                    // Identify server paired devices that are not locally paired, delete them from the server.
                    // Create Pairing objects of the locally paired devices.
                    for (serverDevice in serverDevices) {
                        val juneDeviceId = serverDevice.ovenId
                        // remove both tests for a local match and drops the id, so one call
                        // decides between keeping the pairing and deleting it from the server.
                        if (localPairedIds.remove(juneDeviceId)) {
                            currentPairings.add(Pairing(juneDeviceId, serverDevice.name, serverDevice.modelNumber,
                                    serverDevice.version, serverDevice.serialNumber))
                        } else {
                            Logr.d(TAG, "Paired device not recognized by companion. Deleting: $juneDeviceId")
                            // The delete runs asynchronously and its outcome is ignored. Local
                            // data is untouched here because clearPairedDeviceData only acts on
                            // the stored ovenId.
                            deletePairing(juneDeviceId,
                                    NoOpDeleteSucceeded,
                                    NoOpDeleteFailed)
                        }
                    }

                    var clearedLocalDevice = false

                    // For locally paired devices missing on the server, delete them from local storage.
                    for (juneDeviceId in localPairedIds) {
                        Logr.d(TAG, "Paired device not recognized by server. Deleting: $juneDeviceId")
                        // This also erases the crypto keys, not only the stored device info.
                        clearPairedDeviceData(juneDeviceId)
                        clearedLocalDevice = true
                    }
                    Result(currentPairings, clearedLocalDevice)
                }
                .onErrorReturn(SyncPairingsErrorMapper)

        // The local set is emitted first, then the server result. Server failures are mapped by
        // SyncPairingsErrorMapper instead of erroring the stream, so the consumer receives two
        // items in order.
        Single.concat(getLocalPairings, requestServerPairings)
                .subscribeOn(schedulerFactory.ioScheduler())
                .observeOn(schedulerFactory.uiScheduler())
                .subscribe(SyncPairingsResultConsumer(serverRequestFailed, retrieved))
    }

    /**
     * Calls [JuneApi.requestPin]. If the server responds with a success,
     * [startFlow] begins.
     *
     * @param codeGenerated    Callback fired when the server successfully generates an oven
     * pin. The string is the pin code and the long the TTL (Milliseconds till the pin expires)
     * @param handshakeStarted Callback fired when the companion and June Oven are beginning the SRP
     * handshake.
     * @param pairingSucceeded Callback fired when the pairing is successful.
     * @param pairingFailed    Callback fired when the pairing fails.
     */
    fun generatePin(
            codeGenerated: ((String, Long) -> Unit),
            handshakeStarted: (() -> Unit),
            pairingSucceeded: ((Pairing) -> Unit),
            pairingFailed: ((Flow.Error) -> Unit)
    ) {
        juneApi.requestPin().enqueueForSuccessBody(PinResponseHandler(
                this,
                pairingFailed,
                codeGenerated,
                handshakeStarted,
                pairingSucceeded
        ))
    }

    /**
     * Deletes the June device locally and on the server. The companion's [DeviceInfoStorage] entry
     * is required in order to construct the delete pairing request.
     *
     * If the server responds in failure the device data is not erased locally.
     *
     * @param juneDeviceId   The ID of the June device to unpair.
     * @param deleteSucceeded Callback fired when paired and local data is successfully deleted.
     * @param deleteFailed    Callback fired when the delete fails.
     */
    fun deletePairing(
            juneDeviceId: String,
            deleteSucceeded: (String) -> Unit,
            deleteFailed: (DeletePairingErrorReason) -> Unit
    ) {
        Single.create<DeviceInfo> { emitter ->
            val deviceInfo = deviceInfoStorage.read()
            if (deviceInfo != null) {
                emitter.onSuccess(deviceInfo)
            } else {
                emitter.onError(DeleteException(DeletePairingErrorReason.COMPANION_NOT_REGISTERED))
            }
        }.map {
            val companionId = it.deviceId
            val unpairRequest = CompanionUnpairRequest.create(
                    clock,
                    companionId,
                    it.deviceName,
                    juneDeviceId
            )
            // execute is synchronous on the io scheduler, and a thrown network error reaches
            // DeletePairingErrorConsumer.
            val response = juneApi.deletePairing(companionId, unpairRequest).execute()
            response.isSuccessful
        }.doOnSuccess {
            // When the server rejects the delete, local data is kept.
            if (it) {
                clearPairedDeviceData(juneDeviceId)
            }
        }
        .subscribeOn(schedulerFactory.ioScheduler())
        .observeOn(schedulerFactory.uiScheduler())
        .subscribe(DeletePairingResponseConsumer(deleteSucceeded, juneDeviceId, deleteFailed),
            DeletePairingErrorConsumer(deleteFailed))
    }

    private var receiveDeletePairingMessageDisposable: Disposable? = null

    /**
     * Listens for messages from the server notifying that a pairing has been terminated remotely.
     *
     * @param pairingDeleted Observer of deleted pairings.
     */
    fun watchIncomingPairingDeletes(pairingDeleted: (String) -> Unit) {
        // Only one watcher is active at a time, so calling this again replaces the previous
        // callback.
        receiveDeletePairingMessageDisposable?.dispose()

        receiveDeletePairingMessageDisposable = incomingMessages
            .ofType(Unpaired::class.java)
            .filter {
                Logr.d(TAG, "Received delete pairing message")

                // The filter has a side effect: a matching message clears local pairing data
                // before the item is emitted.
                val companionInfo = deviceInfoStorage.read()
                return@filter if (companionInfo == null) {
                    Logr.w(TAG, "Companion currently does not have a device ID. Are we registered?")
                    false
                } else if (companionInfo.deviceId != it.companionDeviceId) {
                    Logr.w(TAG, "Delete pairing message's companion device ID " +
                            " " + it.companionDeviceId + " does not match registered ID" + " " + companionInfo.deviceId)
                    false
                } else {
                    val juneDeviceInfo = clearPairedDeviceData(it.juneDeviceId)
                    // The id is passed on only when a stored pairing for that June device was
                    // actually cleared.
                    juneDeviceInfo?.ovenId != null
                }
            }
            .map(UnpairedDeviceIdMapper)
            .subscribeOn(schedulerFactory.ioScheduler())
            .observeOn(schedulerFactory.uiScheduler())
            .subscribe(PairingDeletedConsumer(pairingDeleted))
    }

    internal fun startFlow(
            basePin: String,
            finalPin: String,
            expireMillis: Long
    ): Observable<Flow> {
        // These vars are overwritten inside the first phase and read only inside later lambdas.
        // That works because concat does not subscribe to a later phase until the first has
        // finished, so reading them outside a lambda would see the initial values.
        var srpKeys = SrpKeys("", "", ByteArray(0))
        var symmetricEncryptionKey = ByteArray(0)

        // The timeout covers only the wait for the first pairing message. Its TimeoutException
        // becomes Flow.Reset, not an Error, and the wait for the oven's session message has no
        // timeout.
        val generateCompanionSessionPhase = receivePairingMessage
                .timeout(expireMillis, TimeUnit.MILLISECONDS)
                .map {
                    srpVerifier.init(finalPin)
                    srpKeys = srpVerifier.startAuthentication(it.data)
                    symmetricEncryptionKey = cipher.getSymmetricEncryptionKey(srpKeys.secret)
                    CryptoKeys(cipher.generateEncryptionKeyPair(), cipher.generateSigningKeyPair())
                }
                .map {
                    cryptoKeysStorage.store(it)
                    Flow.CompanionSessionGenerated
                }

        // Step 2: Send the companion device session info to the June device
        val sendCompanionSessionPhase = readCompanionSession
                .map(serializeCompanionSession)
                .map { json ->
                    cipher.encrypt(json, symmetricEncryptionKey)
                }
                .map { encryptedCompanionInfo ->
                    val response = juneApi.sendCompanionPairingInfo(
                            basePin,
                            srpKeys.base64BKey,
                            srpKeys.base64salt,
                            encryptedCompanionInfo
                    ).execute()
                    // A null response or a non-2xx status becomes a SERVER error.
                    response?.takeIf { it.isSuccessful } ?:
                    throw FlowException(Flow.Error.Reason.SERVER, "Failed to send companion session")
                }
                .map(CompanionSessionSentMapper)

        // Step 3: Receive the June device's session info
        val receiveOvenSessionPhase = receivePairingMessage
                .map { cipher.decrypt(symmetricEncryptionKey, it.data) }
                .map(deserializeServerPairingSession)
                .map(OvenSessionStorer(pairingSessionInfoStorage))
                .map(OvenSessionReceivedMapper)

        // Step 4: Invalidate the pairing session and emit the stored pairing
        val finalizingPhase = Single.create<Flow> { emitter ->
            invalidatePairingSession(basePin)

            // This reads back the session stored by OvenSessionStorer in the third phase, after
            // the server pairing session has been invalidated.
            val juneDeviceInfo = pairingSessionInfoStorage.read()
            if (juneDeviceInfo != null) {
                emitter.onSuccess(Flow.Paired(juneDeviceInfo.toPairing()))
            } else {
                Logr.e(TAG, "Successfully paired, but no June device information stored.")
                emitter.onError(FlowException(Flow.Error.Reason.UNKNOWN))
            }
        }

        // The four phases run strictly in order, because Single.concat subscribes to each one only
        // after the previous one succeeds. The first error skips the remaining phases and goes to
        // onErrorReturn. takeUntil passes the first terminal Flow through and then ends the
        // stream, and a Reset from pairingRestartObservable can end it at any point.
        return Single.concat(Flowable.fromArray(
                generateCompanionSessionPhase,
                sendCompanionSessionPhase,
                receiveOvenSessionPhase,
                finalizingPhase))
                .toObservable()
                .subscribeOn(schedulerFactory.ioScheduler())
                .onErrorReturn { t: Throwable ->
                    Logr.w(TAG, t, "Pairing flow failed")
                    // runCatching stops a failing invalidation call from replacing the original
                    // error. The keys stored in the first phase are erased either way, so a failed
                    // flow never keeps them.
                    runCatching { invalidatePairingSession(basePin) }
                    eraseCryptoKeys()

                    when (t) {
                        is TimeoutException -> Flow.Reset
                        is FlowException -> t.toError()
                        else -> Flow.Error(Flow.Error.Reason.UNKNOWN, t)
                    }
                }.mergeWith(pairingRestartObservable).takeUntil(TerminalFlowFilter)
    }

    /**
     * When the server reports the session invalidated, the flow ends with Reset.
     */
    private val pairingRestartObservable: Observable<Flow>
        get() {
            return messaging
                    .incomingMessagesObservable
                    .filter(PairingSessionInvalidatedFilter)
                    .map(FlowResetMapper)
        }

    /**
     * The response is ignored, and only a thrown exception signals failure.
     */
    private fun invalidatePairingSession(pin: String) {
        juneApi.invalidatePairingSession(pin).execute()
    }

    /**
     * Deletes crypto keys and stored June device information.
     */
    private fun clearPairedDeviceData(juneDeviceId: String): PairingSessionInfo? {
        // Only one pairing is stored. If its ovenId differs from juneDeviceId, nothing is erased
        // and null is returned.
        val juneDeviceInfo = pairingSessionInfoStorage.read()?.takeIf { it.ovenId == juneDeviceId } ?: return null
        eraseCryptoKeys()

        pairingSessionInfoStorage.clear()

        return juneDeviceInfo
    }

    private fun eraseCryptoKeys() {
        cryptoKeysStorage.clear()
    }

    private fun PairingSessionInfo.toPairing(): Pairing {
        return Pairing(ovenId, ovenName, ovenModel.jsonValue, version, serialNumber)
    }

    /**
     * Represents an established pairing.
     */
    data class Pairing(val id: String,
                       val name: String,
                       val model: String,
                       val softwareVersion: String,
                       val serialNumber: String)

    enum class DeletePairingErrorReason {
        /**
         * The companion has not been registered and cannot be unpaired.
         */
        COMPANION_NOT_REGISTERED,
        /**
         * Companion failed to send the delete pairing request to the server.
         */
        NETWORK,
        /**
         * The client was not paired.
         */
        NOT_PAIRED,
        /**
         * The server could not process the request.
         */
        SERVER
    }

    private data class FlowException(
            val reason: Flow.Error.Reason,
            override val message: String? = null
    ) : Exception(message) {
        /**
         * The exception is kept as the cause of the resulting Flow.Error.
         */
        fun toError() = Flow.Error(reason, this)
    }

    private companion object {

        const val TAG = "PairingController"
    }
}
