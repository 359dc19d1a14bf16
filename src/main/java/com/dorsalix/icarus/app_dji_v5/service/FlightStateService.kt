/*
 * Configures the shared flight-state service with sendIfDroneNotConnected turned off.
 */
package com.dorsalix.icarus.app_dji_v5.service

import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightStateService

class FlightStateService : AutoflyFlightStateService() {

  override val sendIfDroneNotConnected: Boolean = false
}
