/*
 * Wrapper type that routes an AutoflyMedia to AutoflyDJIFullImageFetcher instead of the thumbnail
 * fetcher.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.preview

import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia

data class AutoflyMediaFullImage(val media: AutoflyMedia)
