/*
 * Handles uncaught failures from coroutines that load map layers by showing an error toast and
 * clearing the map's layer-loading flag.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_common.R
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class AutoflyMapLoadAssetsExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val map: AutoflyMap
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        map.toastUtils.showToast(map.context.getString(R.string.error_adding_source))
        // A thrown exception skips the reset at the end of loadAtlasAssets, so without this line
        // the flag would stay true.
        map.viewModel.mapDataManager.isLoadingLayersToMap = false
    }
}
