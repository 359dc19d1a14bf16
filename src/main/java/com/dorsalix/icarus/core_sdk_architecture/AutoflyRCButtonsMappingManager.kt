/*
 * Base class for mapping remote-controller buttons. Subclasses start and stop listening to
 * hardware input and push into the protected shared flows: button presses, stick-moved signals and
 * stick positions. Consumers read those flows through the public read-only views. Button-to-action
 * assignments are written through the user config manager on the IO scope.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

abstract class AutoflyRCButtonsMappingManager(
    private val userConfigManager: UserConfigManager
) : BaseManager() {

    /**
     * There is no replay, so collectors see only presses emitted after they subscribe. The single
     * extra buffer slot lets one press be emitted without suspending while a collector is still
     * busy.
     */
    protected val rcButtonEventFlow: MutableSharedFlow<AutoflyRCButtonEvent> = MutableSharedFlow(extraBufferCapacity = 1)
    val rcButtonEvent: SharedFlow<AutoflyRCButtonEvent> by lazy {
        rcButtonEventFlow.asSharedFlow()
    }

    // Event emitted when any mapped stick movement occurs
    protected val _stickMovedEventFlow: MutableSharedFlow<Unit> = MutableSharedFlow(extraBufferCapacity = 1)
    val stickMovedEventFlow: SharedFlow<Unit> = _stickMovedEventFlow.asSharedFlow()

    // Stick position change events
    protected val _stickPositionFlow: MutableSharedFlow<Int> = MutableSharedFlow(extraBufferCapacity = 4)
    val stickPositionFlow: SharedFlow<Int> = _stickPositionFlow.asSharedFlow()

    fun setButtonAction(button: AutoflyRCButtonEvent, action: String) {
        // This returns at once and runs the write on the IO scope. The empty exception handler
        // absorbs any failure from the config write, so the caller never learns whether the action
        // was stored.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            userConfigManager.setCustomButtonCommand(button, action)
        }
    }

    abstract fun startListeningRCButtonsEvents()
    abstract fun stopListeningRCButtonsEvents()
    abstract fun isLRButtonsAvailable(): Boolean
}
