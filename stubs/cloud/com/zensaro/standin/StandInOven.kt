// Stand-in for a connected oven, reached through the stand-in cloud. It pairs as the SRP-6 client
// when its user types the pin, keeps the paired companions' public signing keys, checks the
// signature of each companion message, acknowledges pings and commands, runs a cook that a
// StartCooking starts until it is cancelled, and signs every message it sends that the companion
// does not take unsigned.
package com.zensaro.standin

import java.math.BigInteger
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import org.libsodium.jni.Sodium
import org.libsodium.jni.crypto.SecretBox
import org.libsodium.jni.keys.KeyPair
import org.libsodium.jni.keys.SigningKey
import org.libsodium.jni.keys.VerifyKey
import org.spongycastle.crypto.agreement.srp.SRP6StandardGroups
import org.spongycastle.crypto.agreement.srp.SRP6Util
import org.spongycastle.crypto.digests.SHA256Digest
import org.spongycastle.util.BigIntegers

class StandInOven(
    private val cloud: StandInCloud,
    val id: String = UUID.randomUUID().toString(),
    val name: String = "Kitchen oven",
    val model: String = "meerkat-2",
    val serialNumber: String = "SN-" + id.take(8),
    val version: String = "1.4.2"
) {
    private companion object {
        val GROUP = SRP6StandardGroups.rfc5054_2048!!
        val UNSIGNED_CODES = setOf(10026, 10027, 10022, 10011, 10010, 10021, 10030)
    }

    private val random = SecureRandom()
    private val signingKey = SigningKey()
    private val encryptionKeys = KeyPair()
    private val order = AtomicLong()
    private val scheduler = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in-oven").apply { isDaemon = true } }

    /** Paired companions: id to public signing key. */
    val companions = ConcurrentHashMap<String, ByteArray>()
    /** Companion messages whose signature was good. */
    val verifiedMessages = AtomicInteger()
    /** Running cooks: plan id to session id. */
    private val cooks = ConcurrentHashMap<Int, String>()

    /** Host side: with the door open, commands are acknowledged door-open; offline, nothing is answered. */
    @Volatile var doorOpen = false
    @Volatile var offline = false

    // The SRP-6 client's state while a pin is being paired.
    private var pin = ""
    private var a = BigInteger.ZERO
    private var aPublic = BigInteger.ZERO

    init {
        cloud.ovens[id] = this
    }

    /** Host side: the user types at the oven the pin that the companion shows. */
    fun typePin(typed: String) {
        val session = checkNotNull(cloud.pinSessions[typed.dropLast(3)]) { "No pairing session for $typed" }
        session.oven = this
        pin = typed
        a = BigIntegers.createRandomInRange(BigInteger.ONE, GROUP.n.subtract(BigInteger.ONE), random)
        aPublic = GROUP.g.modPow(a, GROUP.n)
        send(session.companionId, 10026, mapOf("key_info" to mapOf("A" to encode(BigIntegers.asUnsignedByteArray(aPublic)))))
    }

    /** The companion's B, salt and encrypted info, relayed by the cloud: pairs, then answers with the oven's own info. */
    internal fun companionInfo(companionId: String, b64B: String, b64Salt: String, encryptedInfo: String) {
        val b = BigInteger(1, decode(b64B))
        val digest = SHA256Digest()
        val x = SRP6Util.calculateX(digest, GROUP.n, decode(b64Salt), ByteArray(0), pin.toByteArray())
        val u = SRP6Util.calculateU(digest, GROUP.n, aPublic, b)
        val k = SRP6Util.calculateK(digest, GROUP.n, GROUP.g)
        val secret = b.subtract(k.multiply(GROUP.g.modPow(x, GROUP.n))).mod(GROUP.n).modPow(a.add(u.multiply(x)), GROUP.n)
        val key = ByteArray(32).also {
            val seed = BigIntegers.asUnsignedByteArray(secret)
            Sodium.crypto_generichash(it, it.size, seed, seed.size, ByteArray(0), 0)
        }

        val info = cloud.json.readTree(decrypt(key, encryptedInfo))
        companions[companionId] = decode(info["public_signing_key"].asText())
        cloud.associate(companionId, id)

        val ovenInfo = cloud.json.writeValueAsString(mapOf("oven_id" to id, "oven_name" to name, "model_number" to model,
            "version" to version, "serial_number" to serialNumber, "public_signing_key" to encode(signingKey.verifyKey.toBytes()),
            "public_encryption_key" to encode(encryptionKeys.publicKey.toBytes())))
        // The companion listens for the oven's info only once the REST answer has reached it.
        scheduler.schedule({
            send(companionId, 10026, mapOf("key_info" to mapOf("oven_info" to encrypt(key, ovenInfo))))
        }, 500, TimeUnit.MILLISECONDS)
    }

    /** Host side: the oven unpairs the companion. */
    fun unpair(companionId: String) {
        cloud.dissociate(companionId, id)
        send(companionId, 10022, mapOf("oven_id" to id))
    }

    internal fun forget(companionId: String) {
        companions.remove(companionId)
    }

    /** Host side: sends a device state message whose signature does not match it. */
    fun sendBrokenSignature(companionId: String) = send(companionId, 10018, mapOf("state" to "active")) {
        it.replace("\"state\":\"active\"", "\"state\":\"idle\"")
    }

    /** A message from a companion, relayed by the cloud. */
    internal fun receive(companionId: String, text: String) {
        if (offline) return
        val message = cloud.json.readTree(text)
        val order = message["order"].asLong()
        if (!verify(companionId, text, message["signature"]?.asText().orEmpty())) return ack(companionId, order, "invalid-request")
        verifiedMessages.incrementAndGet()
        val data = message["data"]
        when (message["message_code"].asInt()) {
            11011 -> ack(companionId, order, "success")
            11016 -> if (doorOpen) ack(companionId, order, "door-open") else {
                ack(companionId, order, "success")
                cook(companionId, data["name"].asText())
            }
            11004 -> {
                val sessionId = cooks.remove(data["plan_id"].asInt())
                ack(companionId, order, if (sessionId == null) "failure" else "success")
                sessionId?.let { send(companionId, 10017, mapOf("session_id" to it, "type" to "cancelled")) }
            }
            else -> ack(companionId, order, if (doorOpen) "door-open" else "success")
        }
    }

    private fun ack(companionId: String, order: Long, status: String) =
        send(companionId, 10020, mapOf("request_order" to order, "status" to status))

    /** Starts a cook of [program]: preheat, cook, then complete and hold, reported at the cook and hold steps. */
    private fun cook(companionId: String, program: String) {
        val planId = random.nextInt(1_000_000)
        val sessionId = UUID.randomUUID().toString()
        cooks[planId] = sessionId
        send(companionId, 10014, emptyMap())
        val steps = listOf(10 to "preheat", 20 to "cook_bound", 30 to "complete_and_hold").map { (stepId, type) ->
            mapOf("id" to stepId, "presentation_type" to type, "temperature_cavity" to 180, "bottom_power_0" to 50,
                "top_power_0" to 50, "top_power_1" to 50, "conv_0" to 0, "conv_1" to 0,
                "exit_criteria" to listOf(mapOf("type" to "duration", "target" to mapOf("value" to 600))))
        }
        listOf(Triple(20, 1, 60), Triple(30, 2, 600)).forEach { (stepId, index, elapsed) ->
            send(companionId, 10013, mapOf(
                "cook_plan_data" to mapOf("food" to mapOf("name" to program, "preset_version" to 1,
                    "plan" to mapOf("id" to planId, "steps" to steps)),
                    "temperature_unit" to "C", "session_id" to sessionId, "step_state" to mapOf("step_id" to stepId, "step_index" to index)),
                "cook_state_data" to mapOf("step_id" to stepId, "cook_time_elapsed" to elapsed, "cook_time_remaining" to 600 - elapsed,
                    "progress" to mapOf("percentage" to elapsed / 600f, "label_type" to "time", "label_value" to 600 - elapsed)),
                "sensor_data" to mapOf("cavity" to 180, "weight" to 0),
                "eta" to mapOf("status" to "acquired")))
        }
    }

    /** Checks the fingerprint and detached signature over the message with an empty signature. */
    private fun verify(companionId: String, text: String, signature: String): Boolean {
        val publicKey = companions[companionId] ?: return false
        val bytes = runCatching { decode(signature) }.getOrNull()?.takeIf { signature.isNotEmpty() && it.size > 8 } ?: return false
        return fingerprint(publicKey).contentEquals(bytes.copyOf(8)) &&
            VerifyKey(publicKey).verify(text.replace(signature, "").toByteArray(), bytes.copyOfRange(8, bytes.size))
    }

    private fun fingerprint(publicKey: ByteArray) =
        ByteArray(8).also { Sodium.crypto_generichash(it, it.size, publicKey, publicKey.size, ByteArray(0), 0) }

    private fun send(companionId: String, code: Int, data: Map<String, Any?>, afterSigning: (String) -> String = { it }) {
        val message = cloud.json.writeValueAsString(mapOf("message_code" to code, "v" to 2, "order" to order.incrementAndGet(),
            "time" to System.currentTimeMillis(), "signature" to "", "target" to mapOf("id" to companionId),
            "device_id" to id, "data" to data))
        cloud.sendToCompanion(companionId, afterSigning(if (code in UNSIGNED_CODES) message else sign(message)))
    }

    /** Puts the fingerprint and detached signature of the message with an empty signature in its place. */
    private fun sign(message: String): String {
        val signature = encode(fingerprint(signingKey.verifyKey.toBytes()) + signingKey.sign(message.toByteArray()))
        return message.replace("\"signature\":\"\"", "\"signature\":\"$signature\"")
    }

    private fun encrypt(key: ByteArray, message: String): String {
        val nonce = ByteArray(24).also(random::nextBytes)
        return encode(nonce + SecretBox(key).encrypt(nonce, message.toByteArray()))
    }

    private fun decrypt(key: ByteArray, encoded: String): String {
        val data = decode(encoded)
        return String(SecretBox(key).decrypt(data.copyOf(24), data.copyOfRange(24, data.size)))
    }

    private fun encode(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)
    private fun decode(text: String) = Base64.getDecoder().decode(text)
}
