package com.zensaro.sdk.socket

/**
 * Indicates the cook plan has started
 */
class CookPlanStarted : IncomingMessage()
