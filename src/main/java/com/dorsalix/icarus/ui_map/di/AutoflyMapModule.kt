/*
 * Declares a Koin module for the map feature, where each constructor argument is resolved by type
 * from the loaded Koin graph when the instance is first requested. Definitions are lazy, so their
 * order here does not matter, but each type fetched with get() must be registered in some loaded
 * module.
 */
package com.dorsalix.icarus.ui_map.di

import com.dorsalix.icarus.feature_aws.UploadFileManager
import com.dorsalix.icarus.ui_map.customLayer.CustomLayerManager
import com.dorsalix.icarus.ui_map.customLayer.CustomLayerUploadWorker
import com.dorsalix.icarus.ui_map.fullscreen_settings.AtlasViewModel
import com.dorsalix.icarus.ui_map.map.AutoflyMapDataManager
import com.dorsalix.icarus.ui_map.map.AutoflyMapViewModel
import com.dorsalix.icarus.ui_map.map.use_cases.auto_zoom.MapAutoZoomUseCase
import com.dorsalix.icarus.ui_map.map.use_cases.not_bounds_markers.NotBoundsMarkersUseCase
import com.dorsalix.icarus.ui_map.street_map.StreetMapManager

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.workmanager.dsl.worker
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * DI module of map related classes.
 *
 * It provides:
 * * [NotBoundsMarkersUseCase] - single;
 * * [MapAutoZoomUseCase] - single;
 * * [CustomLayerManager] - single;
 * * [AutoflyMapDataManager] - single;
 * * [AutoflyMapViewModel] - single, with an optional laser manager;
 * * [StreetMapManager] - single;
 * * [AtlasViewModel] - view model;
 * * [CustomLayerUploadWorker] - worker;
 */
val autoflyMapModule = module {
    single {
        MapAutoZoomUseCase(get())
    }
    single {
        NotBoundsMarkersUseCase(get(), get())
    }
    single {
        AutoflyMapDataManager(get(), get(), get(), get(), get(), get())
    }
    single {
        CustomLayerManager(get(), get(), get())
    }
    single {
        // getOrNull lets this view model be built even when no definition for its fourth argument
        // is loaded; it then receives null.
        AutoflyMapViewModel(get(), get(), get(), getOrNull(), get())
    }
    viewModel {
        AtlasViewModel(get())
    }
    worker {
        // The third argument must be the UploadFileManager registered under the qualifier
        // atlasAsset, and an unqualified definition of that type would not match.
        CustomLayerUploadWorker(get(), get(),
            get<UploadFileManager>(named("atlasAsset"))
        )
    }
    single {
        StreetMapManager(get(), get(), get())
    }
}
