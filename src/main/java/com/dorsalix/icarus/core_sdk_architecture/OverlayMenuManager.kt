/*
 * Holds the overlay display settings, publishes them through a state flow and stores them as one
 * JSON string in the data store. Every assignment to settings wraps the overlay position into the
 * supported range, pushes the value to the flow and restarts a delayed save. A view lifecycle
 * observer restores settings on start and writes them at once on stop. An integer multiplier lives
 * in its own flow and is not stored.
 */
package com.dorsalix.icarus.core_sdk_architecture

import android.graphics.Color
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyOverlaySettings
import com.dorsalix.icarus.core_models.local.AutoflySupportedOverlays
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OverlayMenuManager(
    private val dataStoreRepository: DataStoreRepository,
    private val uiManager: AutoflyUIManager,
) : BaseManager() {

    companion object {
        /**
         * Used only when neither the combined JSON entry nor the separate position key exists.
         */
        const val DEFAULT_OVERLAY_POSITION = 3
        const val DEFAULT_SIZE = 0.47f
        const val DEFAULT_THICKNESS = 0.3f
    }

    /**
     * Set the first time settings arrive enabled by any path; after that, enableIfNeedOnSISelected
     * no longer turns the overlay on.
     */
    private var firstTimeEnabled = false
    private var saveSettingsJob: Job? = null

    /**
     * On each start the stored settings are read back, and on each stop the current ones are
     * written without the delay.
     */
    val viewLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    restoreSettings()
                }
                Lifecycle.Event.ON_STOP -> {
                    saveSettings()
                }
                else -> {}
            }
        }
    }

    var settings: AutoflyOverlaySettings = AutoflyOverlaySettings()
        set(settings) {
            // The position wraps by the number of supported overlays, e.g. with 4 overlays a
            // position of 5 becomes 1.
            field =
                settings.copy(overlayPosition = settings.overlayPosition % AutoflySupportedOverlays.overlays.size)
            _settingsFlow.update { field }
            if (settings.enabled && !firstTimeEnabled) {
                firstTimeEnabled = true
            }
            scheduleSaveSettings()
        }

    /**
     * The property initializer does not run the setter, so this flow exists before any assignment
     * uses it.
     */
    private val _settingsFlow = MutableStateFlow(settings)
    val settingsFlow: StateFlow<AutoflyOverlaySettings> = _settingsFlow.asStateFlow()

    /**
     * Starts at 100 and is never stored or restored.
     */
    private var _multiplierFlow: MutableStateFlow<Int> = MutableStateFlow(100)
    val multiplierFlow = _multiplierFlow.asStateFlow()
    val multiplier: Int
        get() = _multiplierFlow.value

    fun enableIfNeedOnSISelected() {
        // Turns the overlay on only when the UI option is on, the overlay is off and it has never
        // been enabled here.
        if (uiManager.uiState.screenUIState.isAutoShowGridOverlayOnSISelection && !settings.enabled && !firstTimeEnabled) {
            firstTimeEnabled = true
            settings = settings.copy(enabled = true)
        }
    }

    fun toggleOverlayEnabled() {
        settings = settings.copy(enabled = !settings.enabled)
    }

    fun handleMultiplierChange(multiplier: Int) {
        _multiplierFlow.value = multiplier
    }

    private fun scheduleSaveSettings() {
        // Replacing the pending job makes a burst of changes end in one write, 300 ms after the
        // last change.
        saveSettingsJob.cancelCoroutine()
        saveSettingsJob = null
        // The empty handler discards any failure from the write.
        saveSettingsJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // debounce quick successive changes before persisting
            delay(300)
            dataStoreRepository.setString(
                key = "overlays_settings",
                value = gson.toJson(settings)
            )
        }
    }

    private fun saveSettings() {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            dataStoreRepository.setString(
                key = "overlays_settings",
                value = gson.toJson(settings)
            )
        }
    }

    private fun restoreSettings() {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // The combined JSON entry takes precedence over the separate keys.
            val settings = dataStoreRepository.getString("overlays_settings")
            if (settings != null) {
                withContext(Dispatchers.Main) {
                    // Going through the setter also wraps the position, updates the flow and
                    // schedules another save.
                    this@OverlayMenuManager.settings = gson.fromJson(settings, AutoflyOverlaySettings::class.java)
                }
                return@launch
            }
            // fall back to the separate overlay keys and store them as one settings entry
            val oldThickness = dataStoreRepository.getFloat("overlay_thickness")
                ?: DEFAULT_THICKNESS
            val oldValue = dataStoreRepository.getFloat("overlay_size") ?: DEFAULT_SIZE
            val oldColor = dataStoreRepository.getInt("overlay_color") ?: Color.WHITE
            val oldPosition = dataStoreRepository.getInt("overlays_value")
                ?: DEFAULT_OVERLAY_POSITION
            withContext(Dispatchers.Main) {
                this@OverlayMenuManager.settings = AutoflyOverlaySettings(
                    thickness = oldThickness,
                    size = oldValue,
                    color = oldColor,
                    overlayPosition = oldPosition
                )
            }
            // Writes the combined entry straight away, so later starts take the JSON branch.
            dataStoreRepository.setString(
                key = "overlays_settings",
                value = gson.toJson(this@OverlayMenuManager.settings)
            )
        }
    }

}
