package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

class AutoflyMapStyleLifecycleCollector(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<String>,
    private val map: AutoflyMap,
) {

    suspend fun run() {
        owner.repeatOnLifecycle(minActiveState) {
            // Upstream errors are swallowed and end collection until the next lifecycle restart.
            flow.catch { }
                .collect(object : FlowCollector<String> {
                    override suspend fun emit(value: String) {
                        // Skip while a style is loading or when the requested URI is already the
                        // valid style, so repeated emissions don't reload.
                        if (!map.isLoadingStyle && map.validStyle?.styleURI != value) {
                            map.cleanupAnnotations()
                            // Waits 200 ms after clearing annotations before loading the new
                            // style.
                            delay(LOAD_STYLE_TIMEOUT)
                            map.loadStyle(value)
                        }
                    }
                })
        }
    }

    private companion object {
        const val LOAD_STYLE_TIMEOUT = 200L
    }
}
