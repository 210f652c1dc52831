/*
 * Sealed root of the incoming and outgoing socket message hierarchy.
 */
package com.zensaro.sdk.socket

sealed class Message
