/*
 * Koin wiring: the repositories and LogsManager are singletons, SendLogsViewModel is a view model,
 * and get() resolves constructor dependencies.
 */
package com.dorsalix.icarus.feature_firebase

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val firebaseModule = module {
    single { FirebaseStorageRepository(get()) }
    single { FirebaseDatabaseRepository() }
    single { LogsManager(get(), get()) }
    viewModel { SendLogsViewModel(get()) }
}
