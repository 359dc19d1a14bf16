/*
 * Koin wiring that provides one shared AtlasManager, built around an API-backed asset use case,
 * and a WorkManager worker that uses it.
 */
package com.dorsalix.icarus.feature_atlas

import org.koin.androidx.workmanager.dsl.worker

val atlasModule =
org.koin.dsl.module {
        single {
            AtlasManager(
                context = get(),
                apiUseCase = GetAtlasAssetsUseCase(get()),
                dbUseCase = get(),
                dataStoreRepository = get(),
                fetchTimeManager = get(),
                eventsManager = get()
            )
        }

        // The worker is given the same single AtlasManager instance.
        worker { AtlasAssetsContentDownloadWorker(get(), get(), get<AtlasManager>()) }
    }
