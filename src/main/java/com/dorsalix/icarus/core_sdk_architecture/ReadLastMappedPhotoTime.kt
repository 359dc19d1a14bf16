/*
 * Loads the last mapped photo time from the data store into the caller's reference holder.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

internal suspend inline fun AutoflyMediaExifManager.readLastMappedPhotoTime(
    lastMappedPhotoTime: Ref.ObjectRef<Long?>,
) {
    lastMappedPhotoTime.element = dataStoreRepository.getLong("metadata_mapping_last_mapped_photo_time")
}
