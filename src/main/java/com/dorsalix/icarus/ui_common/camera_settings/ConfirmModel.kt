/*
 * Pairs an optional confirmation id with an optional Long time, both null by default.
 */
package com.dorsalix.icarus.ui_common.camera_settings

internal data class ConfirmModel(
    val confirmId: String? = null,
    val showTime: Long? = null,
)
