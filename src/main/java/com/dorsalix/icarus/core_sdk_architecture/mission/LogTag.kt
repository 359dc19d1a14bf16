package com.dorsalix.icarus.core_sdk_architecture.mission

import timber.log.Timber

/** Log tags for the mission listeners' debug output. */
enum class LogTag {
    MISSION,
}

/** Logs a debug line under [tag] with the error that ended a listener. */
internal inline fun d(tag: LogTag, throwable: Throwable?, message: () -> String) {
    Timber.tag(tag.name).d(throwable, message())
}
