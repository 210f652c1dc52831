/*
 * Holds the SDK's shared services in one process-wide object that other code reads directly. Most
 * services are built lazily on first access, and some read `context` or `config`, so `init` must
 * run before any of those are touched. `clock`, `schedulerFactory` and `deviceModelProvider` are
 * assigned when the object loads and need neither.
 */
package com.zensaro.sdk.injections

import android.app.Application

import com.fasterxml.jackson.databind.ObjectMapper
import com.zensaro.sdk.Config
import com.zensaro.sdk.bundle.BundleVerifier
import com.zensaro.sdk.bundle.ZipExtractor
import com.zensaro.sdk.cloud.PairingController
import com.zensaro.sdk.framework.AndroidClock
import com.zensaro.sdk.framework.AndroidDeviceModelProvider
import com.zensaro.sdk.framework.AndroidDeviceNameProvider
import com.zensaro.sdk.framework.AndroidSchedulerFactory
import com.zensaro.sdk.framework.Clock
import com.zensaro.sdk.framework.DeviceModelProvider
import com.zensaro.sdk.framework.DeviceNameProvider
import com.zensaro.sdk.framework.NetworkStateProvider
import com.zensaro.sdk.framework.SchedulerFactory
import com.zensaro.sdk.rest.Downloader
import com.zensaro.sdk.rest.JuneApi
import com.zensaro.sdk.rest.RegistrationManager
import com.zensaro.sdk.security.Cipher
import com.zensaro.sdk.security.KeyStoreCipher
import com.zensaro.sdk.security.LibsodiumCipher
import com.zensaro.sdk.security.SpongyCastleSrpVerifier
import com.zensaro.sdk.serialization.CryptoKeysSerDes
import com.zensaro.sdk.socket.Messaging
import com.zensaro.sdk.storage.CryptoKeysSecureStorage
import com.zensaro.sdk.storage.CryptoKeysStorage
import com.zensaro.sdk.storage.DeviceInfoStorage
import com.zensaro.sdk.storage.PairingSessionInfoStorage
import com.zensaro.sdk.storage.SessionInfoStorage
import com.zensaro.sdk.storage.SharedPreferencesDeviceInfoStorage

import okhttp3.OkHttpClient

internal object Injections {
    /**
     * Set only through init; reading it or config earlier throws
     * UninitializedPropertyAccessException, which also surfaces from any lazy factory that reads
     * them.
     */
    lateinit var context: Application
    lateinit var config: Config

    val clock: Clock = AndroidClock
    val schedulerFactory: SchedulerFactory = AndroidSchedulerFactory()
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still build just one
     * instance per property.
     */
    val networkStateProvider: NetworkStateProvider by lazy { NetworkStateProviderFactory() }
    /**
     * Captures the config present at first access; a later init call does not rebuild this or any
     * other lazy value that has already been created.
     */
    val juneApi: JuneApi by lazy { JuneApi(config) }
    val okHttpClient: OkHttpClient by lazy { OkHttpClientFactory() }
    val juneAuthOkHttpClient: OkHttpClient by lazy { JuneAuthOkHttpClientFactory() }
    val cipher: Cipher by lazy { LibsodiumCipher() }
    internal val keyStoreCipher: KeyStoreCipher by lazy { KeyStoreCipherFactory() }
    val verifier: SpongyCastleSrpVerifier by lazy { VerifierFactory() }
    val registrationManager: RegistrationManager by lazy { RegistrationManagerFactory() }
    val deviceNameProvider: DeviceNameProvider by lazy { AndroidDeviceNameProvider(context) }
    val deviceModelProvider: DeviceModelProvider = AndroidDeviceModelProvider
    val objectMapper: ObjectMapper by lazy { ObjectMapperFactory() }
    val deviceInfoStorage: DeviceInfoStorage by lazy { SharedPreferencesDeviceInfoStorage(context) }
    val pairingSessionInfoStorage: PairingSessionInfoStorage by lazy { PairingSessionInfoStorageFactory() }
    val sessionInfoStorage: SessionInfoStorage by lazy { SessionInfoStorageFactory() }
    /**
     * First access also builds objectMapper and keyStoreCipher. The same CryptoKeysSerDes instance
     * fills two constructor parameters.
     */
    internal val cryptoKeysStorage: CryptoKeysStorage by lazy {
        val serDes = CryptoKeysSerDes(objectMapper)
        CryptoKeysSecureStorage(context, keyStoreCipher, serDes, serDes)
    }
    val messaging: Messaging by lazy { MessagingFactory() }
    val pairingController: PairingController by lazy { PairingControllerFactory() }
    val junePresetsDownloader: Downloader by lazy { JunePresetsDownloaderFactory() }
    val bundleVerifier: BundleVerifier by lazy { BundleVerifier(objectMapper, cipher) }
    val zipExtractor: ZipExtractor by lazy { ZipExtractorFactory() }

    /**
     * Calling this again replaces context and config, but services that already exist keep the
     * values they were built with.
     */
    fun init(application: Application, config: Config) {
        context = application
        this.config = config
    }
}
