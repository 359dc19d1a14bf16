/*
 * Registers the media feature's dependencies with Koin: three view models through Koin's viewModel
 * factory, one shared SyncReducer, and one SD-bucket manager. The manager is also reachable
 * through the AutoflySyncBucketsManager type.
 */
package com.dorsalix.icarus.ui_media.di

import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMediaExifManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaRepository
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncBucketsManager
import com.dorsalix.icarus.core_sdk_architecture.media.SyncSDBucketsManager
import com.dorsalix.icarus.ui_media.DirectoryPickerViewModel
import com.dorsalix.icarus.ui_media.MediaPreviewViewModel
import com.dorsalix.icarus.ui_media.MediaSelectionViewModel
import com.dorsalix.icarus.ui_media.sync.SyncReducer
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

val mediaModule = module {
    viewModel { DirectoryPickerViewModel(get(), get()) }
    viewModel { MediaPreviewViewModel() }
    viewModel { MediaSelectionViewModel() }
    // getOrNull lets the reducer be built even if no AutoflyMediaRepository or
    // AutoflyMediaExifManager is registered, and then passes null for those arguments. The plain
    // get() calls still fail when their types are missing.
    single {
        SyncReducer(
            get(),
            getOrNull<AutoflyMediaRepository<*>>(),
            getOrNull<AutoflyMediaExifManager>(),
            get(),
        )
    }
    // bind exposes this same single instance under the AutoflySyncBucketsManager type as well as
    // its own.
    single(named("sdBucketManager")) {
        SyncSDBucketsManager(get<DataStoreRepository>())
    }.bind(AutoflySyncBucketsManager::class)
}
