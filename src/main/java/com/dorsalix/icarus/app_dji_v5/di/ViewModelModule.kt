/*
 * Declares a Koin module telling the dependency container how to build the app's view models and
 * its UI manager from services registered elsewhere. Each definition fetches its constructor
 * arguments with get, so those services must be registered in modules loaded alongside this one,
 * or resolution throws when the object is first requested. The factory definitions return a new
 * instance on every request, while the UI manager is created once and shared.
 */
package com.dorsalix.icarus.app_dji_v5.di

import com.dorsalix.icarus.app_dji_v5.viewmodel.RTKDialogViewModel
import com.dorsalix.icarus.app_dji_v5.viewmodel.UIManagerV5Impl
import com.dorsalix.icarus.core_common.AutoflyFramesManager
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFocusManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyGimbalManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyIntelligentFlightManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyPOIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRCButtonsMappingManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRCButtonsMappingViewModel
import com.dorsalix.icarus.core_sdk_architecture.AutoflyShootPhotoVideoManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIManager
import com.dorsalix.icarus.core_sdk_architecture.OverlayMenuManager
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.icarus.core_streaming.AutoflyStreamDataSource
import com.dorsalix.icarus.core_streaming.AutoflyStreamingViewModel
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import com.dorsalix.icarus.ui_register_sdk.ConnectionViewModel
import org.koin.dsl.module
import org.koin.dsl.bind

val viewModelModule = module {
    // Named arguments are not used here, so the order of these six lookups must match the
    // constructor's parameter order.
    factory {
        AutoflyStreamingViewModel(
            get<NetworkConnectivityManager>(),
            get<AutoflyBaseStreamManager>(),
            get<AutoflyStreamDataSource>(),
            get<AutoflyFramesManager>(),
            get<UserConfigManager>(),
            get<AutoflyEventsManager>()
        )
    }
    factory { ConnectionViewModel(get<DataStoreRepository>()) }
    // The single definition makes every consumer receive the same instance, and bind lets requests
    // for AutoflyUIManager resolve to that same object, so code using either type sees shared
    // state.
    single { UIManagerV5Impl(get<DJIManager>(), get<UserConfigManager>()) } bind AutoflyUIManager::class
    factory {
        // laserManager and conductorAutopilot use getOrNull, so the view model is still built,
        // with null for them, when no definition exists; every other argument must be registered
        // or creation fails.
        AutoflyRCButtonsMappingViewModel(
            djiManager = get<AutoflyDJIManager>(),
            rcButtonsManager = get<AutoflyRCButtonsMappingManager>(),
            shootPhotoVideoManager = get<AutoflyShootPhotoVideoManager>(),
            gimbalManager = get<AutoflyGimbalManager>(),
            focusManager = get<AutoflyFocusManager>(),
            eventsManager = get<AutoflyEventsManager>(),
            intelligentFlightManager = get<AutoflyIntelligentFlightManager>(),
            laserManager = getOrNull<LaserManager>(),
            overlayManager = get<OverlayMenuManager>(),
            userConfigManager = get<UserConfigManager>(),
            executorContract = get<SdkExecutorContract>(),
            poiManager = get<AutoflyPOIManager>(),
            conductorAutopilot = getOrNull<ConductorAutopilotExecutor>()
        )
    }
    // Shares DataStoreRepository with ConnectionViewModel through the container.
    factory { RTKDialogViewModel(get<UserConfigManager>(), get<DataStoreRepository>()) }
}
