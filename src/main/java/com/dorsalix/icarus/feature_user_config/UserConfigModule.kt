/*
 * Registers one shared UserConfigManager with Koin, which resolves its three constructor arguments
 * from the container.
 */
package com.dorsalix.icarus.feature_user_config

import org.koin.dsl.module

val userConfigModule = module {
    single { UserConfigManager(
        get(), get(), get()
    ) }
}
