/*
 * Registers one shared DataStoreManager with Koin, plus the repository built on it.
 */
package com.dorsalix.icarus.core_datastore

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val dataStoreModule = module {
    single { DataStoreManager(androidContext()) }
    single<DataStoreRepository> { DataStoreRepositoryImpl(get()) }
}
