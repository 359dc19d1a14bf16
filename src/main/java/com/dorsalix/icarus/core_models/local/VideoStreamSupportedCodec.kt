package com.dorsalix.icarus.core_models.local

/**
 * Information for supported codec on device
 * */
data class VideoStreamSupportedCodec(
    var type: String? = null,
    var encoderName: String? = null,
    var decoderName: String? = null,
    var colorFormat: Int = 0
)
