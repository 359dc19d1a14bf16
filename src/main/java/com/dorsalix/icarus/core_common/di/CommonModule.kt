/*
 * Koin module that wires shared utilities and two view models by type. Each `single` is built once
 * on first request and then reused, and each `viewModel` is built per owner's ViewModel scope.
 * Every `get()` resolves a constructor argument from the graph, so each type requested must be
 * defined somewhere Koin can see.
 */
package com.dorsalix.icarus.core_common.di

import android.content.Context

import com.dorsalix.icarus.analytics.mixpanel.MixpanelAnalyticsTracker
import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.BaseActivityViewModel
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.PermissionsManager
import com.dorsalix.icarus.core_common.SensorsRepository
import com.dorsalix.icarus.core_common.SensorsViewModel
import com.dorsalix.icarus.core_common.StreamsCountManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.VibrationUtil
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val commonModule = module {
    // Resolution fails at first request if no MixpanelAnalyticsTracker definition is loaded.
    single { AutoflyEventsManager(get<MixpanelAnalyticsTracker>()) }
    single { ToastUtils(get<Context>()) }
    single { StreamsCountManager() }
    single { NetworkConnectivityManager(get()) }
    single { SensorsRepository() }
    // All three arguments are inferred from the constructor's parameter types.
    viewModel { SensorsViewModel(get(), get(), get()) }
    viewModel { BaseActivityViewModel(get()) }
    single { PermissionsManager(get()) }
    single { AudioUtil(get()) }
    single { VibrationUtil(get()) }
}
