/*
 * Declares the Koin definitions for the devices screen: one shared DevicesRepository and two view
 * models. Every constructor argument comes from get(), which Koin resolves by the parameter's type
 * from the graph.
 */
package com.dorsalix.icarus.ui_devices

import com.dorsalix.icarus.core_sdk_architecture.DevicesRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val devicesModule = module {
    // single keeps one DevicesRepository per Koin container, built on first request from four
    // arguments resolved by type.
    single {
        DevicesRepository(
            get(),
            get(),
            get(),
            get()
        )
    }

    // The number of get() calls must match the constructor's parameter count, since each one fills
    // a parameter by its type.
    viewModel {
        DevicesViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // viewModel registers StartViewModel so it is created through the ViewModel store.
    viewModel {
        StartViewModel(
            get(),
            get(),
            get()
        )
    }
}
