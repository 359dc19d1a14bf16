package com.dorsalix.icarus.feature_atlas

import org.koin.androidx.workmanager.dsl.worker

val atlasModule =
org.koin.dsl.module {
        // Being single, every AtlasManager resolved from this module, including the worker's, is
        // one shared instance.
        single {
            AtlasManager(
                context = get(),
                getAtlasAssetsUseCase = GetAtlasAssetsUseCase(get()),
                atlasUseCase = get(),
                dataStoreRepository = get(),
                fetchTimeManager = get(),
                autoflyEventsManager = get()
            )
        }

        worker { AtlasAssetsContentDownloadWorker(get(), get(), get<AtlasManager>()) }
    }
