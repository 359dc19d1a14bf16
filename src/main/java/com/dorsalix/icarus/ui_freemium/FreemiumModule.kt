/*
 * Registers with Koin a factory that builds FreemiumViewModel from the DataStoreRepository and
 * UserConfigManager bindings already in the container.
 */
package com.dorsalix.icarus.ui_freemium

import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val freemiumModule: Module = module {
    viewModel {
        FreemiumViewModel(
            dataStoreRepository = get<DataStoreRepository>(),
            userConfigManager = get<UserConfigManager>(),
        )
    }
}
