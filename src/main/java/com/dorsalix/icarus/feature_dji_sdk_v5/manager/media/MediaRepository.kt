/*
 * Binds the generic media repository to the DJI SDK v5 MediaFile type. It supplies the v5
 * download, upload, SDK sync, bucket sync and delete managers, along with storage, cache, toast,
 * identity, event and log-upload collaborators.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager.media

import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaRepository
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncDBManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncInternalStorageManager
import com.dorsalix.icarus.core_sdk_architecture.sync.UploadLogsDataUseCase
import com.dorsalix.icarus.feature_aws.IdentityRepository
import dji.v5.manager.datacenter.media.MediaFile

/**
 * All behaviour comes from AutoflyMediaRepository, and this constructor only forwards its
 * arguments. The forwarding order differs from the order declared here: the SDK sync and bucket
 * managers come first, and download and upload come after delete. Any added or reordered parameter
 * must follow the superclass's positional order.
 */
class MediaRepository(
    djiManager: AutoflyDJIManager,
    downloadMediaManager: DownloadMediaManagerImpl,
    uploadMediaManager: UploadMediaManagerImpl,
    syncMediaManager: SyncSDKManagerImpl,
    syncBucketsManager: SyncBucketsManagerImpl,
    deleteMediaManager: DeleteMediaManagerImpl,
    syncLocalStorageManager: AutoflySyncInternalStorageManager,
    syncCacheManager: AutoflySyncDBManager,
    toastUtils: ToastUtils,
    identityRepository: IdentityRepository,
    eventsManager: AutoflyEventsManager,
    uploadDataUseCase: UploadLogsDataUseCase
) : AutoflyMediaRepository<MediaFile>(
    djiManager,
    syncMediaManager,
    syncBucketsManager,
    syncLocalStorageManager,
    deleteMediaManager,
    downloadMediaManager,
    uploadMediaManager,
    syncCacheManager,
    toastUtils,
    identityRepository,
    eventsManager,
    uploadDataUseCase
)
