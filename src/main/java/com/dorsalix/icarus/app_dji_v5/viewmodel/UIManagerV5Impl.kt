package com.dorsalix.icarus.app_dji_v5.viewmodel

import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager

import dji.sdk.keyvalue.value.common.ComponentIndexType

class UIManagerV5Impl(
    djiManager: DJIManager,
    userConfigManager: UserConfigManager
) : AutoflyUIManager(djiManager, userConfigManager) {

    /**
     * Any camera other than FPV counts as the primary view; only FPV sets isCameraSourcePrimary to false.
     */
    fun onFPVSourceChange(camera: ComponentIndexType) {
        uiState = uiState.copy(
            isCameraSourcePrimary = camera != ComponentIndexType.FPV,
        )
    }
}
