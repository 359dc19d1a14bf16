/*
 * Declares the Koin bindings for the streaming view model and repository.
 */
package com.dorsalix.icarus.core_streaming

import com.dorsalix.icarus.core_streaming.ui.AutoflyScreenShareViewModel
import org.koin.dsl.module

val streamingModule = module {
    // factory builds a new view model on every lookup, while the repository below is one shared
    // instance.
    factory { AutoflyScreenShareViewModel(get(), get(), get(), get()) }
    single { StreamingRepository(get()) }
}
