/*
 * Lists video feed choices and provides a primary-feed test.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyVideoSource {
    AUTO,
    PRIMARY,
    SECONDARY,
    UNKNOWN
}

/**
 * AUTO counts as primary too.
 */
fun AutoflyVideoSource.isPrimary(): Boolean {
    return this == AutoflyVideoSource.AUTO || this == AutoflyVideoSource.PRIMARY
}
