package com.dorsalix.icarus.core_streaming

import com.dorsalix.icarus.core_models.local.AudioProfile

import kotlinx.coroutines.flow.FlowCollector

internal class InitAudioProfilesCatchBlock {
        /**
         * Emits nothing, so a failing profiles flow simply ends without a value.
         */
        suspend operator fun FlowCollector<List<AudioProfile>>.invoke(e: Throwable) {
                // errors of the audio profiles flow are ignored
        }
}
