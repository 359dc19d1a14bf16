/*
 * Holds one optional integer status, which is null when no value is given.
 */
package com.dorsalix.icarus.core_models.rest

data class SkychargeStatusDTO(val status: Int? = null)
