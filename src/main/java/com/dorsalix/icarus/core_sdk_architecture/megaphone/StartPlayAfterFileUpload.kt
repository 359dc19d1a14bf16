/*
 * Starts playback through the contract, doing nothing when none is set.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

internal suspend fun AutoflyMegaphoneManager.startPlayAfterFileUpload() {
    contract?.startPlay()
}
