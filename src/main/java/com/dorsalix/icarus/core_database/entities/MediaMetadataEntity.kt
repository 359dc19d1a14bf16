package com.dorsalix.icarus.core_database.entities

import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata

/**
 * The media metadata record as the sync code names it: the same class the metadata API sends.
 */
typealias MediaMetadataEntity = AutoflyMediaMetadata
