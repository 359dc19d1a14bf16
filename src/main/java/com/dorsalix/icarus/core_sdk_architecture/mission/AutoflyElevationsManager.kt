/*
 * Converts an AGL mission's route altitudes to WGS84 altitudes by adding each point's terrain
 * elevation and geoid offset. Elevations come from a database cache. Points missing from the cache
 * are fetched through ElevationUtils and saved back before the cache is read again, so
 * fetchMissingElevations must finish before loadCachedElevations is called. Database reads and
 * writes run in a supervisorScope child with a no-op exception handler, so a failure becomes an
 * empty list or is ignored instead of being thrown. getAglTransformedMission reports each point
 * where it stops as an AglTransformFailure inside the returned Result.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import android.app.Application
import com.google.gson.JsonParser
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.asAutoflyLocation2D
import com.dorsalix.icarus.core_common.extensions.copyWithNewRoute
import com.dorsalix.icarus.core_common.extensions.findCoordinate
import com.dorsalix.icarus.core_database.use_case.ElevationUseCase
import com.dorsalix.icarus.core_models.local.AglTransformFailure
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.ElevationResult
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_sdk_architecture.utils.ElevationFetchResult
import com.dorsalix.icarus.core_sdk_architecture.utils.ElevationUtils
import com.dorsalix.icarus.core_sdk_architecture.utils.GeoidOffsetUtil
import io.sentry.instrumentation.file.SentryFileReader
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber
import kotlin.Result.Companion.failure
import kotlin.Result.Companion.success

/**
 * geoidOffsetUtil may be null. In that case getAglTransformedMission fails with NoGeoidUtil and
 * calculateElevations yields an empty list.
 */
class AutoflyElevationsManager(
    private val context: Application,
    private val elevationUtils: ElevationUtils,
    internal val dbUseCase: ElevationUseCase,
    internal val geoidOffsetUtil: GeoidOffsetUtil?
): BaseManager() {
    companion object {
        private const val TAG = "ElevationsManager"
    }
    /**
     * A non-AGL mission is returned unchanged. Otherwise every route point must get both an
     * elevation and a geoid offset, and the whole call fails at the first point lacking either.
     * Success also requires the rewritten route to keep its size and to have altitudeWGS set on
     * every point.
     */
    suspend fun getAglTransformedMission(mission: Mission): Result<Mission> {
        if (mission.isAGL().not()) return success(mission)
        val util = this.geoidOffsetUtil ?: run {
            Timber.tag(TAG).e("GeoidOffsetUtil is null, can't perform AGL transformation")
            return failure(AglTransformFailure.NoGeoidUtil)
        }
        val route = mission.missionRoute?.takeIf { it.isNotEmpty() }
            ?: return failure(AglTransformFailure.NoRoute)
        val coordinates: List<AutoflyLocationCoordinate2D> = route.map { it.asAutoflyLocation2D() }
        var result = mission

        // The fetch result is kept only to attach its cause to the error logged and returned for a
        // missing point. The elevations themselves come from the cache reload on the next line,
        // which sees the newly saved points.
        val fetchResult = fetchMissingElevations(coordinates)

        val elevationsCount = loadCachedElevations(coordinates)
        // Inside this lambda, route is the single MissionPoint and shadows the outer route list.
        val newRoute: List<MissionPoint> = route.mapIndexed { i, route ->
            val elevation = elevationsCount.findCoordinate(route.asAutoflyLocation2D())?.elevation
                ?: run {
                    // Evaluated only at the first miss, it counts misses across all coordinates,
                    // not just up to index i.
                    val missingCount = coordinates.count { elevationsCount.findCoordinate(it) == null }
                    val cause = (fetchResult as? ElevationFetchResult.Failure)?.cause
                    Timber.tag(TAG).e(
                        cause,
                        "Can't find elevation for $missingCount of ${coordinates.size} points, " +
                            "first miss at index $i (${route.latitude}, ${route.longitude})"
                    )
                    return failure(AglTransformFailure.ElevationUnavailable(
                        missingCount = missingCount,
                        totalCount = coordinates.size,
                        isNetworkIssue = cause != null && cause.isConnectivityIssue,
                        cause = cause,
                    ))
                }
            // A NaN offset is treated the same as a missing one.
            val geoidOffsetWgs = util.getGeoidOffset(route.latitude, route.longitude)?.takeIf { it.isNaN().not() }
                ?: run {
                    Timber.tag(TAG).e("Can't find geoid offset for point: ${route.latitude}, ${route.longitude}")
                    return failure(AglTransformFailure.GeoidOffsetUnavailable(route.latitude, route.longitude))
                }
            // For example, altitude 50, elevation 120 and geoid offset -30 give 140, which is
            // stored as a Float.
            val newAltitude = route.altitude + elevation + geoidOffsetWgs
            // The egm96ToWGS84 value is only logged for comparison and never stored.
            Timber.tag(TAG).d("${route.latitude}, ${route.longitude}: index $i | WGS84: $newAltitude; WGS84FromUtils:${util.egm96ToWGS84(route.altitude + elevation, route.latitude, route.longitude)} (EGM96:$elevation;Geoid:$geoidOffsetWgs)")
            route.copy(altitudeWGS = newAltitude.toFloat())
        }

        result = result.copyWithNewRoute(newRoute)

        // This catches a copyWithNewRoute that drops points or leaves altitudeWGS unset.
        val resultRoute = result.missionRoute
        if (resultRoute == null
            || resultRoute.size != route.size
            || resultRoute.all { it.altitudeWGS != null }.not()
        ) {
            Timber.tag(TAG).e(
                "AGL altitudes were not applied: expected ${route.size} points, " +
                    "got ${resultRoute?.size}, ${resultRoute?.count { it.altitudeWGS == null }} still null"
            )
            return failure(AglTransformFailure.RouteWriteBackFailed)
        }

        return success(result)
    }

    /**
     * Terrain elevation plus 100 plus geoid offset for each coordinate; null where either value is missing.
     */
    private suspend fun calculateElevations(coordinates: List<AutoflyLocationCoordinate2D>): List<ElevationResult?> {
        // Written inside the child coroutine and read after join. If the child throws, the handler
        // swallows the exception, result stays null, and the caller gets an empty list.
        var result: List<ElevationResult?>? = null
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                val util = geoidOffsetUtil ?: run {
                    Timber.tag(TAG).e("GeoidOffsetUtil is null, can't perform AGL transformation")
                    result = emptyList()
                    return@launch
                }
                fetchMissingElevations(coordinates)
                val elevationsCount = loadCachedElevations(coordinates)
                val elevations: List<ElevationResult?> = coordinates.map {
                    val elevation = elevationsCount.findCoordinate(it)?.elevation
                        ?: return@map null
                    val geoid = util.getGeoidOffset(it.latitude, it.longitude)
                        ?: return@map null

                    // For example, elevation 120 and geoid offset -30 give 190.
                    val newAlt = elevation + 100 + geoid
                    ElevationResult(it, newAlt)
                }
                result = elevations
            }.join()
        }
        return result ?: emptyList()
    }

    private fun readMultipleFiles(filePaths: List<String>): List<ElevationResult> = filePaths.flatMap { parseFile(it) }

    /**
     * Expects JSON nested as kml, Document, Folder, Placemark array. Any missing key, bad number
     * or IO error lands in the catch and discards every placemark, including those already parsed.
     */
    private fun parseFile(filePath: String): List<ElevationResult> {
        try {
            val fileReader = SentryFileReader(filePath)
            val jsonObject = JsonParser.parseReader(fileReader).asJsonObject

            val placemarks = jsonObject
                .getAsJsonObject("kml")
                .getAsJsonObject("Document")
                .getAsJsonObject("Folder")
                .getAsJsonArray("Placemark")

            val elevations = mutableListOf<ElevationResult>()

            for (placemark in placemarks) {
                val placemarkObject = placemark.asJsonObject
                val pointObject = placemarkObject.getAsJsonObject("Point")
                val coordinates = pointObject.get("coordinates").asString.split(",")
                // The first comma-separated token is read as latitude and the second as longitude.
                // They are then passed to the constructor longitude first.
                val latitude = coordinates[0].toDouble()
                val longitude = coordinates[1].toDouble()
                val elevation =
                    placemarkObject
                        .getAsJsonObject("executeHeight")
                        .get("__text")
                        .asString
                        .toDoubleOrNull()

                elevations.add(ElevationResult(AutoflyLocationCoordinate2D(longitude, latitude), elevation))
            }

            return elevations
        } catch (e: Exception) {
            println("Error reading or parsing JSON file: ${e.message}")
            e.printStackTrace()
            return emptyList()
        }
    }

    suspend fun performTesting() {
    }

    /**
     * Get a list of elevation readings for the given points.
     * Missing readings are fetched from Google API and database cache is updated.
     * Mind that if save operation is failed, it is ignored.
     */
    suspend fun fetchElevations(
        coordinates: List<AutoflyLocationCoordinate2D>
    ): ElevationFetchResult = fetchMissingElevations(coordinates)

    /**
     * Fetches elevations that are not in cache and saves the once that were successfully retrieved from API.
     * Returns a sealed [ElevationFetchResult] indicating whether all requested elevations were fetched.
     */
    internal suspend fun fetchMissingElevations(coordinates: List<AutoflyLocationCoordinate2D>): ElevationFetchResult {
        // Only points without a cache match are requested. For example, with 10 coordinates and 7
        // cached, 3 are sent to getElevationsGoogle.
        val cachedElevations = loadCachedElevations(coordinates)

        val missingRoutes: List<AutoflyLocationCoordinate2D> = coordinates.filter {
            cachedElevations.findCoordinate(it) == null
        }
        // A Success here carries an empty list, so its elevations hold only newly fetched points,
        // never cached ones.
        if (missingRoutes.isEmpty()) return ElevationFetchResult.Success(emptyList())

        val fetchResult = elevationUtils.getElevationsGoogle(missingRoutes)

        // Partial results are saved even when the fetch as a whole is a Failure.
        if (fetchResult.elevations.isNotEmpty()) {
            // Save failures are swallowed by the handler
            supervisorScope {
                // join makes the save finish before the caller reads the cache again.
                launch(CoroutineExceptionHandler { _, _ -> }) {
                    dbUseCase.saveElevations(fetchResult.elevations)
                }.join()
            }
        }

        if (fetchResult is ElevationFetchResult.Failure) {
            Timber.tag(TAG).w(
                fetchResult.cause,
                "Elevation fetch failed for ${missingRoutes.size} coordinates, " +
                    "${fetchResult.elevations.size} recovered"
            )
        }

        // The fetch result is returned as-is. A Failure is only logged here, never converted or
        // thrown.
        return fetchResult
    }

    /**
     * Reads cached elevations near the given coordinates; any failure yields an empty list.
     */
    internal suspend fun loadCachedElevations(routes: List<AutoflyLocationCoordinate2D>): List<ElevationResult> {
        // Stays null if getElevationsNear throws, since the handler swallows the exception. The
        // caller then gets an empty list, which looks like every point missing from the cache.
        var cachedElevations: List<ElevationResult>? = null
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                cachedElevations = dbUseCase.getElevationsNear(routes)
            }.join()
        }
        return cachedElevations ?: emptyList()
    }
}
