/*
 * Incoming message that carries the URL of one image frame.
 */
package com.zensaro.sdk.socket

class VideoFrame(val imageUrl: String) : IncomingMessage()
