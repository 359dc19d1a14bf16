/*
 * Pairs a device status with a flight mode, so that the two values can travel as one element.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyDeviceStatus
import com.dorsalix.icarus.core_models.local.AutoflyFlightMode

/** `(AutoflyDeviceStatus, AutoflyFlightMode) -> Pair<AutoflyDeviceStatus, AutoflyFlightMode>` holder. */
internal class WireStatusAndMode : suspend (AutoflyDeviceStatus, AutoflyFlightMode) -> Pair<AutoflyDeviceStatus, AutoflyFlightMode> {
    /**
     * Status is always the first value and mode the second; no other field is checked or altered.
     */
    override suspend fun invoke(status: AutoflyDeviceStatus, mode: AutoflyFlightMode): Pair<AutoflyDeviceStatus, AutoflyFlightMode> = status to mode
}
