package com.dorsalix.icarus.feature_conductor_tracker

import com.dorsalix.icarus.core_common.AutoflyFramesManager
import org.koin.dsl.module

/**
 * Koin module for the conductor tracker feature.
 *
 * Binds [ConductorTrackerManager] as a singleton, built from the resolved
 * [AutoflyFramesManager] and a detection interval of 4.
 */
val conductorTrackerModule = module {
    // single makes every injection share one manager for the Koin container's lifetime.
    single { ConductorTrackerManager(get<AutoflyFramesManager>(), 4) }
}
