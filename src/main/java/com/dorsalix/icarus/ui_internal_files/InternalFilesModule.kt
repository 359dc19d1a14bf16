/*
 * Koin factory that builds a new InternalFilesViewModel per request, with the Application from
 * get().
 */
package com.dorsalix.icarus.ui_internal_files

import org.koin.dsl.module

val internalFilesModule = module {
    factory { InternalFilesViewModel(get()) }
}
