package com.dorsalix.icarus.sdk_dji_v5_impl

/**
 * Private, so only this file can read it.
 */
private const val DEFAULT_LANDING_CONFIRMATION_HEIGHT = 0.3f
