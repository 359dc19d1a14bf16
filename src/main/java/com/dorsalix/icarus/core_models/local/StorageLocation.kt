/*
 * Enumerates two storage locations: the SD card or internal storage.
 */
package com.dorsalix.icarus.core_models.local

enum class StorageLocation {
    SD_CARD, INTERNAL
}
