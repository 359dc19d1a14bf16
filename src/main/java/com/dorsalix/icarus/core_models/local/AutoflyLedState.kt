/*
 * On/off flags for four LEDs plus modes for two auxiliary lights; each field defaults to null, a
 * third value distinct from true and false.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyLedState(
    val navigationLedOn: Boolean? = null,
    val statusLedOn: Boolean? = null,
    val frontLedOn: Boolean? = null,
    val backLedOn: Boolean? = null,
    val auxLightTopMode: AutoflyAuxiliaryLightMode? = null,
    val auxLightBottomMode: AutoflyAuxiliaryLightMode? = null
)
