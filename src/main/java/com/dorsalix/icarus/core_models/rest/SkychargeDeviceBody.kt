/*
 * Carries one required, non-null device id that has no default value.
 */
package com.dorsalix.icarus.core_models.rest

data class SkychargeDeviceBody(val deviceId: String)
