/*
 * Koin module that builds a fresh FirstFlySettingsViewModel on each request, injecting two
 * resolved dependencies.
 */
package com.dorsalix.icarus.ui_first_fly

import org.koin.dsl.module

val firstFlyModule = module {
    factory { FirstFlySettingsViewModel(get(), get()) }
}
