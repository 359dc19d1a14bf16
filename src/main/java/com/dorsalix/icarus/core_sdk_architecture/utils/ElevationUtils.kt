/*
 * Fetches elevations for a list of coordinates in chunks of at most 100, trying each chunk up to
 * three times. getElevationsGoogle checks for empty input and for a network, then calls fetchChunk
 * on each chunk in order and joins the results. The first chunk that fails ends the run, and the
 * elevations gathered so far are returned with that chunk's error. fetchChunk records an exception
 * thrown by the use case instead of letting it propagate.
 */
package com.dorsalix.icarus.core_sdk_architecture.utils

import com.dorsalix.icarus.core_models.local.ElevationResult
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.feature_elevation.ElevationApiException
import com.dorsalix.icarus.feature_elevation.GoogleElevationUseCase
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

class ElevationUtils(
    val googleElevationUseCase: GoogleElevationUseCase,
    private val networkConnectivityManager: NetworkConnectivityManager
) {
    suspend fun getElevationsGoogle(coordinates: List<AutoflyLocationCoordinate2D>): ElevationFetchResult {
        // Empty input succeeds at once, before any network check.
        if (coordinates.isEmpty()) {
            return ElevationFetchResult.Success(emptyList())
        }
        if (!networkConnectivityManager.isNetworkAvailableNow()) {
            Timber.tag(TAG).w("No network available, skipping elevation fetch")
            return ElevationFetchResult.Failure(emptyList(), ElevationApiException.noNetwork())
        }
        val newElevations = mutableListOf<ElevationResult>()

        // For example, 250 coordinates make chunks of 100, 100 and 50, with indices 0, 1 and 2.
        for ((index, chunk) in coordinates.chunked(MAX_REQUEST_ITEMS_SIZE).withIndex()) {
            when (val chunkResult = fetchChunk(chunk, index)) {
                is ElevationFetchResult.Success -> newElevations.addAll(chunkResult.elevations)
                is ElevationFetchResult.Failure -> {
                    // The partial list holds only earlier chunks, so failing on chunk 2 of 250
                    // coordinates returns 200 elevations.
                    return ElevationFetchResult.Failure(newElevations, chunkResult.cause)
                }
            }
        }

        return ElevationFetchResult.Success(newElevations)
    }

    private suspend fun fetchChunk(
        chunk: List<AutoflyLocationCoordinate2D>,
        chunkIndex: Int
    ): ElevationFetchResult {
        var result: List<ElevationResult>? = null
        var lastError: ElevationApiException? = null

        // Retries only while the last error is retryable and the network is still available.
        for (attempt in 0 until REQUEST_ATTEMPTS) {
            // In supervisorScope the child's failure goes to its handler rather than cancelling
            // this coroutine, and join waits, so result and lastError are set before they are
            // checked below.
            supervisorScope {
                // Throwables that are not ElevationApiException are wrapped with fromTransport, so
                // lastError can be tested with isRetryable.
                val handler = CoroutineExceptionHandler { _, throwable ->
                    lastError = throwable as? ElevationApiException
                        ?: ElevationApiException.fromTransport(throwable)
                    Timber.tag(TAG).w(
                        throwable,
                        "Elevation chunk $chunkIndex failed on attempt ${attempt + 1}/$REQUEST_ATTEMPTS"
                    )
                    result = null
                }
                launch(handler) {
                    result = googleElevationUseCase.getLocationsElevations(chunk)
                }.join()
            }

            if (result != null) {
                break
            }
            val error = lastError
            if (error != null && error.isRetryable && networkConnectivityManager.isNetworkAvailableNow()) {
                delay(RETRY_DELAY_MS)
            } else {
                break
            }
        }

        val elevations = result
        return if (elevations != null) {
            ElevationFetchResult.Success(elevations)
        } else {
            // If no error was recorded, fromStatus(null, null) provides a generic cause.
            ElevationFetchResult.Failure(
                emptyList(),
                lastError ?: ElevationApiException.fromStatus(null, null)
            )
        }
    }

    companion object {
        private const val TAG = "ElevationUtils"
        private const val MAX_REQUEST_ITEMS_SIZE = 100
        private const val REQUEST_ATTEMPTS = 3
        private const val RETRY_DELAY_MS = 2_000L
    }
}
