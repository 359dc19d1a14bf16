/*
 * Orders audio files newest first by createdAt.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneAudioFile

internal class UpdateRecentFilesComparator : Comparator<MegaphoneAudioFile> {
    override fun compare(o1: MegaphoneAudioFile, o2: MegaphoneAudioFile): Int {
        // The arguments are swapped, so createdAt 200 sorts before 100.
        return compareValues(o2.createdAt, o1.createdAt)
    }
}
