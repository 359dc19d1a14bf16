/*
 * Pairs the health message list with a set parsed from a comma-separated string, dropping blank
 * entries and duplicates; a null string gives an empty set.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyDeviceHealthMessage

internal fun deviceHealthPairing(
    list: List<AutoflyDeviceHealthMessage>,
    s: String?,
): Pair<List<AutoflyDeviceHealthMessage>, Set<String>> = list to
    (s
        ?.split(",")
        ?.filter { it.isNotBlank() }
        ?.toSet() ?: emptySet())
