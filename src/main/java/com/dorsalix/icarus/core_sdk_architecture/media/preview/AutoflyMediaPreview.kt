/*
 * Holds one AutoflyMedia item as the subject of a preview.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.preview

import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia

data class AutoflyMediaPreview(
    val media: AutoflyMedia,
)
