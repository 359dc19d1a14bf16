/*
 * Registers a Koin module that creates one shared IdentityRepository and one IotManager, with each
 * constructor dependency resolved from the container by type.
 */
package com.dorsalix.icarus.feature_aws.di

import android.app.Application
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.IotManager
import org.koin.dsl.module

val moduleAWS = module {
    single {
        IdentityRepository(
            get<Application>(),
            get<NetworkConnectivityManager>(),
            get<DataStoreRepository>(),
            get<AutoflyEventsManager>(),
        )
    }

    single {
        // IotManager receives the same IdentityRepository singleton that is declared above, so
        // both share one identity instance.
        IotManager(
            get<IdentityRepository>(),
            get<DataStoreRepository>(),
        )
    }
}
