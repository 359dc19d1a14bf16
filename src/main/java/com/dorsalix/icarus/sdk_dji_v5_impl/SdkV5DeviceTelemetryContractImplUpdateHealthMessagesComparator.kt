/*
 * Orders nullable health messages by warning level from highest to lowest by comparing the second
 * level against the first. A null message or level counts as ordinal 0, so a first message at
 * ordinal 2 sorts ahead of a second at ordinal 0.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyDeviceHealthMessage

import java.util.Comparator

private class SdkV5DeviceTelemetryContractImplUpdateHealthMessagesComparator :
    Comparator<AutoflyDeviceHealthMessage?> {
    override fun compare(
        first: AutoflyDeviceHealthMessage?,
        second: AutoflyDeviceHealthMessage?
    ): Int {
        val secondLevel = second?.warningLevel?.ordinal ?: 0
        val firstLevel = first?.warningLevel?.ordinal ?: 0
        return compareValues(secondLevel, firstLevel)
    }

}
