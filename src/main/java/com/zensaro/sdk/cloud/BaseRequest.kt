/*
 * Each request takes its id from the injected clock's next message order when it is constructed.
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.injections.Injections

abstract class BaseRequest: ApplianceController.Request {
  override val id: Long = Injections.clock.nextMessageOrder
}
