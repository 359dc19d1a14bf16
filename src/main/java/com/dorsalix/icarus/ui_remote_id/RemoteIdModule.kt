/*
 * Koin module that builds a new settings view model on each request.
 */
package com.dorsalix.icarus.ui_remote_id

import org.koin.dsl.module

val remoteIdUiModule = module {

    factory { RemoteIdSettingsViewModel(get()) }
}
