package com.zensaro.sdk

/**
 * Settings of the SDK's network clients, handed to [ZensaroSdk.init].
 */
class Config(
    val restUrl: String,
    val clientId: String,
    val clientSecret: String,
    val apiCertificateRoot: String,
    val apiCertificateHashes: Array<String>,
    val messagingUrl: String = "wss://messaging.appliance-cloud.example/1/messaging/websocket/companion"
)
