/*
 * Lists three storage conditions, including storage not being inserted.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyStorageState {
    NORMAL,
    NOT_INSERTED,
    WARNING,
}
