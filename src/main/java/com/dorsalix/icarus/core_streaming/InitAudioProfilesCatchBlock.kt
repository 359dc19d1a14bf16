package com.dorsalix.icarus.core_streaming

import com.dorsalix.icarus.core_models.local.AudioProfile

import kotlinx.coroutines.flow.FlowCollector

internal class InitAudioProfilesCatchBlock {
        context(FlowCollector<List<AudioProfile>>)
        /**
         * Emits nothing, so a failing profiles flow simply ends without a value.
         */
        suspend operator fun invoke(e: Throwable) {
                // errors of the audio profiles flow are ignored
        }
}
