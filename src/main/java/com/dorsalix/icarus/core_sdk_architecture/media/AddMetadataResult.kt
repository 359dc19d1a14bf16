/*
 * Internal result pairing an optional file and optional metadata with a temporary-file flag.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import java.io.File

internal data class AddMetadataResult(
    val isTempFile : Boolean,
    val file: File?,
    val metadata : AutoflyMediaMetadata?
)
