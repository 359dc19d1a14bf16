/*
 * Immutable snapshot of device loading, error, cache and selection state.
 */
package com.dorsalix.icarus.ui_devices

import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.rest.Device

/**
 * The defaults describe a fresh state: not loading, no error, nothing cached, cache label shown
 * and no device selected.
 */
data class DevicesState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val cacheStatus: CacheDataStatus = CacheDataStatus.NOT_CACHED,
    val showCacheLabel: Boolean = true,
    val selectedDevice: Device? = null,
)
