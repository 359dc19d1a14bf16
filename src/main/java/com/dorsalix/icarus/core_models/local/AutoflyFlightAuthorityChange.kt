/*
 * Authority change: whether the SDK requested it, plus a reason.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyFlightAuthorityChange(
    val isSdkRequested: Boolean,
    val reason: String
)
