/*
 * Pairs an option list with an index in an AutoflyValueRange, passing both unchanged.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyValueRange

private fun buildEvRange(
    list: List<String>,
    index: Int,
): AutoflyValueRange =
    AutoflyValueRange(list, index)
