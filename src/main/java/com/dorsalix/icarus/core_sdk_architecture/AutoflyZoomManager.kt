/*
 * Base for zoom managers: subclasses set currentZoom and can publish it through the protected
 * _currentZoomFlow, which readers see as currentZoomFLow starting at null, and they expose a
 * toggleable thermal PiP zoom link flag.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class AutoflyZoomManager : BaseManager() {

    protected var _currentZoomFlow = MutableStateFlow<Float?>(null)
    val currentZoomFLow = _currentZoomFlow.asStateFlow()

    abstract var currentZoom: Float?
        protected set

    abstract fun init()
    abstract fun destroy()

    abstract val thermalPipZoomLinkEnabledFlow: StateFlow<Boolean>
    abstract fun toggleThermalPipZoomLinkEnabled()

}
