/*
 * Manages a custom map layer built from user-placed points, held as a state machine in
 * customLayerMarkers. Initialized becomes InEdit on the first point, and InEdit can move to
 * DeleteConfirm and back. saveLayer writes the points as a GeoJSON FeatureCollection file and
 * registers it with atlasManager as a temporary asset. It then emits that asset's id on
 * customLayerAddedFlow and queues a per-file WorkManager upload tagged with the cached device id.
 * Every updateState call also clears the selected add mode.
 */
package com.dorsalix.icarus.ui_map.customLayer

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_common.extensions.cachedDeviceName
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_common.worker.getNetworkConstraints
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.feature_atlas.AtlasManager
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class CustomLayerManager(
    private val context: Application,
    private val dataStoreRepository: DataStoreRepository,
    private val atlasManager: AtlasManager
) : BaseManager() {

    /**
     * Directory under the app's private files dir where saved layers are written; saveToFile
     * creates it on demand.
     */
    private val customLayersPath = context.filesDir.absolutePath +
            File.separator +
            "custom_layers"

    val customLayerMarkers = MutableLiveData<CustomLayerState>(CustomLayerState.NotInitialized)
    /**
     * One slot of extra buffer lets the non-suspending tryEmit in saveLayer succeed while a
     * collector is still handling the previous id; with no replay, ids emitted while nobody
     * collects are not kept.
     */
    private val _customLayerAddedFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val customLayerAddedFlow: SharedFlow<String> = _customLayerAddedFlow.asSharedFlow()

    /**
     * Set only through updateMode and reset to null by every updateState call.
     */
    var mode: AddMode? = null
        private set

    /**
     * Uses setValue, so callers must be on the main thread, unlike the other transitions, which
     * post.
     */
    fun updateState(state: CustomLayerState) {
        customLayerMarkers.value = state
        this.mode = null
    }

    /**
     * Initialized starts a one-point edit, and InEdit appends, so two points become three.
     * NotInitialized or null stays NotInitialized, and the other states ignore the new point.
     */
    fun addMarker(point: Point) {
        val newValue = when (val current = customLayerMarkers.value) {
            CustomLayerState.Initialized -> CustomLayerState.InEdit(listOf(point))
            is CustomLayerState.InEdit -> CustomLayerState.InEdit(current.points + point)
            null, CustomLayerState.NotInitialized -> CustomLayerState.NotInitialized
            is CustomLayerState.DeleteConfirm -> return
            is CustomLayerState.Saved -> return
            CustomLayerState.ErrorOnUpload -> return
        }

        customLayerMarkers.postValue(newValue)
    }

    /**
     * Dropping the only remaining point returns to Initialized rather than an empty InEdit: [a]
     * gives Initialized, while [a, b] gives InEdit([a]).
     */
    fun removeLastMarker() {
        when (val current = customLayerMarkers.value) {
            is CustomLayerState.InEdit -> {
                if (current.points.size <= 1) {
                    customLayerMarkers.postValue(CustomLayerState.Initialized)
                    return
                }
                val newValue = current.copy(points = current.points.dropLast(1))
                customLayerMarkers.postValue(newValue)
            }

            else -> {}
        }
    }

    /**
     * Only InEdit can enter DeleteConfirm; the points travel along so switchToEditMode can restore
     * them.
     */
    fun startDeleteLayer() {
        when (val current = customLayerMarkers.value) {
            is CustomLayerState.InEdit -> customLayerMarkers.postValue(
                CustomLayerState.DeleteConfirm(current.points)
            )

            else -> {
                // No-op
            }
        }
    }

    fun updateMode(mode: AddMode) {
        this.mode = mode
    }

    /**
     * Reverses startDeleteLayer, putting the same points back into InEdit.
     */
    fun switchToEditMode() {
        when (val current = customLayerMarkers.value) {
            is CustomLayerState.DeleteConfirm -> customLayerMarkers.postValue(
                CustomLayerState.InEdit(current.points)
            )

            else -> {
                // No-op
            }
        }
    }

    /**
     * The GeoJSON string is built on the calling thread; device lookup, file writing and asset
     * registration run in ioCoroutineScope.
     */
    fun saveLayer(points: List<Point>) {
        val geoJson = createGeoJson(points)

        ioCoroutineScope.launch {
            // Only the device lookup, name encoding and file write are inside runCatching;
            // addTemporaryAsset and the work enqueue run outside it.
            val result = runCatching {
                val deviceId = dataStoreRepository.cachedDeviceId().orEmpty()
                val deviceName = dataStoreRepository
                    .cachedDeviceName()
                    .orEmpty()

                // Encoded here, then reduced by saveToFile to letters and digits, so "My Drone"
                // becomes "My+Drone" and then "My_Drone".
                val encodedName = URLEncoder.encode(deviceName, StandardCharsets.UTF_8.toString())
                val file = saveToFile(geoJson, deviceName = encodedName)
                deviceId to file
            }

            // On failure, shows ErrorOnUpload for 1000 ms, then restores InEdit with the same
            // points so the user can save again.
            val (deviceId, file) = result.getOrElse {
                customLayerMarkers.postValue(CustomLayerState.ErrorOnUpload)
                delay(1000)
                customLayerMarkers.postValue(CustomLayerState.InEdit(points))
                return@launch
            }

            // The pair's first element is the file handed to the upload worker; the second is the
            // asset whose id is emitted and kept in Saved.
            val addedAsset = atlasManager.addTemporaryAsset(file)
            _customLayerAddedFlow.tryEmit(addedAsset.second.id)

            startUploadWorker(deviceId to addedAsset.first)
            customLayerMarkers.postValue(CustomLayerState.Saved(addedAsset.second))
        }
    }

    fun shutdown() {
        updateState(CustomLayerState.NotInitialized)
    }

    /**
     * Work is unique per file name, and APPEND queues a new request behind any pending one with
     * the same name. Retries use linear backoff, so they wait 60 s, then 120 s, and so on. The two
     * input keys are what the upload worker reads.
     */
    private fun startUploadWorker(data: Pair<String, File>) {
        val workManager = WorkManager.getInstance(context)

        val uniqueWorkName = "CustomLayerUploadWorker - ${data.second.nameWithoutExtension}"
        val uploadWork = OneTimeWorkRequest.Builder(CustomLayerUploadWorker::class.java)
            .setConstraints(getNetworkConstraints())
            .setInputData(
                Data.Builder()
                    .put("WORK_FILEPATH_KEY", data.second.absolutePath)
                    .put("WORK_DEVICE_ID_KEY", data.first)
                    .build()
            )
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                60,
                TimeUnit.SECONDS
            )
            .addTag("CustomLayerUploadWorker")
            .build()

        workManager.enqueueUniqueWork(uniqueWorkName, ExistingWorkPolicy.APPEND, uploadWork)
    }

    /**
     * Each point becomes its own Point feature with no properties, so three points give three
     * features rather than a line or polygon.
     */
    private fun createGeoJson(points: List<Point>): String {
        val features = points.map { point -> Feature.fromGeometry(point) }
        val collection = FeatureCollection.fromFeatures(features)
        return collection.toJson()
    }

    private fun saveToFile(json: String,  deviceName: String): File {
        // Produces names like "My_Drone-Autofly-" followed by the day-month-year hour:minute
        // stamp, with ".geojson" added below.
        val cleanedDeviceName = deviceName.replace(Regex("[^a-zA-Z0-9]"), "_")
        val fileNameWithExtension = "$cleanedDeviceName-Autofly-" +
                DateUtil.currentDateFormatted("dd-MM-yyyy HH:mm")

        val fullPath = FileHelper.createOrGetMainDirectory(customLayersPath).absolutePath +
                File.separator +
                fileNameWithExtension +
                ".geojson"

        val file = File(fullPath)
        // The Sentry wrapper instruments the write, and use closes the stream even if copying
        // throws.
        SentryFileOutputStream.Factory.create(FileOutputStream(file), file).use {
            json.byteInputStream().copyTo(it)
        }

        return file
    }
}
