package com.dorsalix.icarus.feature_dji_sdk_v5.extensions

import com.dorsalix.icarus.core_models.local.MediaFileSyncStatus
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.models.S3UploadInfo
import dji.sdk.keyvalue.value.camera.MediaFileType
import dji.v5.manager.datacenter.media.MediaFile

/**
 * A file still on the drone's card: status NEW, the SDK file kept for download, dated by the
 * camera's clock.
 */
fun MediaFile.toAutoflyMediaNotSynced(session: Long): AutoflyMedia = AutoflyMedia(
    type = AutoflyMediaType.DJI_V5,
    name = fileName,
    isVideo = fileType == MediaFileType.MP4 || fileType == MediaFileType.MOV,
    syncStatus = MediaFileSyncStatus.NEW,
    djiMediaFile = this,
    fileIndex = fileIndex,
    s3UploadInfo = S3UploadInfo("", session),
    createdAt = date.toMilliseconds(),
)
