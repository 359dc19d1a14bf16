package com.dorsalix.icarus.ui_map.street_map

import kotlinx.coroutines.CoroutineExceptionHandler

// Silently ignores uncaught exceptions of the initStyle coroutines.
internal fun initStyleExceptionHandler(): CoroutineExceptionHandler = CoroutineExceptionHandler { _, _ -> }
