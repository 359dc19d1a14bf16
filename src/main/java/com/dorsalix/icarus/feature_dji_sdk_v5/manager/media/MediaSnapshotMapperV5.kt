/*
 * Turns a list of DJI v5 media files into EXIF mapper records, each holding the capture time in
 * milliseconds, the file index and the file name.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager.media

import com.dorsalix.icarus.core_sdk_architecture.MediaFileExifMapper
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaSnapshotMapper
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toMilliseconds
import dji.v5.manager.datacenter.media.MediaFile

class MediaSnapshotMapperV5: AutoflyMediaSnapshotMapper<MediaFile> {
    override fun snapshotToExifMapper(snapshot: List<MediaFile>?): List<MediaFileExifMapper>? {
        // A null snapshot gives null and an empty snapshot gives an empty list. A file with no
        // date gets a null timestamp instead of failing.
        return if (snapshot != null) {
            snapshot.map { entity ->
                MediaFileExifMapper(
                    entity.date?.toMilliseconds(),
                    entity.fileIndex,
                    entity.fileName
                )
            }
        } else null
    }
}
