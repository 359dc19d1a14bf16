/*
 * Starts playback by suspending on MegaphoneContractV5Impl.startPlay.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

suspend fun startPlayAfterUpload(impl: MegaphoneContractV5Impl) {
    impl.startPlay()
}
