/*
 * Describes a failed elevation request as a status string and a retry flag, with three factories
 * for API status errors, transport failures and missing network. The message always names the
 * status and adds ", error=..." only when errorMessage is not null.
 */
package com.dorsalix.icarus.feature_elevation

class ElevationApiException(
    val status: String,
    val isRetryable: Boolean,
    val errorMessage: String? = null,
    cause: Throwable? = null,
) : Throwable(
    message = "Elevation API failed: status=$status" + (errorMessage?.let { ", error=$it" } ?: ""),
    cause = cause
) {
    // True only for the two statuses this class sets itself, never for a status from the API
    // response.
    val isConnectivityIssue: Boolean get() = status == STATUS_NO_NETWORK || status == STATUS_TRANSPORT_ERROR

    companion object {
        const val STATUS_OK = "OK"
        const val STATUS_TRANSPORT_ERROR = "TRANSPORT_ERROR"
        const val STATUS_NO_NETWORK = "NO_NETWORK"

        // API statuses that may succeed when the request is repeated
        private val RETRYABLE_STATUSES = setOf("OVER_QUERY_LIMIT", "UNKNOWN_ERROR")

        /**
         * A null status becomes "MISSING_STATUS" and is not retryable. For example,
         * "OVER_QUERY_LIMIT" gives isRetryable true, while "REQUEST_DENIED" gives false.
         */
        fun fromStatus(status: String?, errorMessage: String?): ElevationApiException = ElevationApiException(
            status = status ?: "MISSING_STATUS",
            isRetryable = status in RETRYABLE_STATUSES,
            errorMessage = errorMessage
        )

        /**
         * Transport failures are always retryable and reuse the cause's message as errorMessage.
         */
        fun fromTransport(cause: Throwable): ElevationApiException = ElevationApiException(
            status = STATUS_TRANSPORT_ERROR,
            isRetryable = true,
            errorMessage = cause.message,
            cause = cause
        )

        /**
         * Not retryable, but still counts as a connectivity issue.
         */
        fun noNetwork(): ElevationApiException = ElevationApiException(
            status = STATUS_NO_NETWORK,
            isRetryable = false,
            errorMessage = "No network connection"
        )
    }
}
