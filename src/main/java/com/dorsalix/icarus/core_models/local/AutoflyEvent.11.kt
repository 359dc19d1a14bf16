package com.dorsalix.icarus.core_models.local

import com.dorsalix.icarus.core_models.rest.CloudConfig
import com.dorsalix.icarus.core_models.rest.TeamUser

/**
 * Closed set of events: every subtype is declared in this file, so a when expression over an
 * AutoflyEvent must list them all (or use else), and adding a subtype breaks such expressions at
 * compile time until they handle it. Events with no payload are singletons and compare by
 * identity; the data classes compare by value. SyncFinished defaults isSuccess to false, so one
 * built without arguments reports a failed sync.
 */
sealed class AutoflyEvent  {
    /**
     * Emitido cuando se carga la lista de tareas.
     * @property tasksCount Número de tareas recibidas.
     */
    data class TasksListLoaded(val tasksCount: Int) : AutoflyEvent()

    /**
     * Emitido cuando falla el flight path de una tarea.
     *
     * @property taskId Id de la tarea cuyo flight path falló.
     * @property phase Fase del pipeline que falló.
     * @property error Mensaje del error, si lo hay.
     */
    data class TaskFlightPathFailed(
        val taskId: String?,
        val phase: String,
        val error: String?
    ) : AutoflyEvent()

    /** Indica que el dron ha despegado. */
    object TakeOff : AutoflyEvent()

    /** Captura o grabación de vídeo iniciada. */
    object VideoStarted : AutoflyEvent()

    /** Captura o grabación de vídeo detenida. */
    object VideoStopped : AutoflyEvent()

    /**
     * Señal de sincronización iniciada.
     * @property sessionId Identificador de la sesión de sincronización.
     */
    data class SyncStarted(val sessionId: String?) : AutoflyEvent()

    /** Resultado final del proceso de sincronización. */
    data class SyncFinished(
        val sessionId: String? = null,
        val downloadedCount: Int? = null,
        val syncedCount: Int? = null,
        val failedCount: Int? = null,
        val deletedCount: Int? = null,
        val isSuccess: Boolean = false,
        val errorCode: Int? = null,
        val errorMessage: String? = null
    ) : AutoflyEvent()

    /**
     * newTeam is nullable, so anything handling this event must also cover the case where no team
     * is carried.
     */
    data class TeamChanged(
        val newTeam: TeamUser?
    ) : AutoflyEvent()

    /**
     * Usuario abrió el panel de selección de paleta.
     */
    object ThermalPalettePanelOpened : AutoflyEvent()

    /**
     * Usuario seleccionó una paleta específica.
     * @property palette Nombre de la paleta.
     */
    data class ThermalPaletteSelected(val palette: String) : AutoflyEvent()

    /**
     * Usuario activó o desactivó la isoterma.
     * @property enabled Estado del toggle: true = activado, false = desactivado.
     */
    data class ThermalIsothermToggled(val enabled: Boolean) : AutoflyEvent()

    /**
     * Usuario ajustó el rango de la isoterma.
     * @property from Temperatura mínima seleccionada.
     * @property to Temperatura máxima seleccionada.
     */
    data class ThermalIsothermRangeChanged(val from: Float, val to: Float) : AutoflyEvent()

    /**
     * Usuario capturó una medición de temperatura puntual.
     * @property tapCount Número de taps.
     */
    data class ThermalSpotMeasured(val tapCount: Int) : AutoflyEvent()

    /**
     * Usuario seleccionó una región y se devolvieron las estadísticas.
     * @property areaPct Porcentaje del frame total que representa la región seleccionada.
     */
    data class ThermalRegionMeasured(val areaPct: Double) : AutoflyEvent()

    /**
     * Usuario activó o desactivó el Picture-in-Picture del feed térmico.
     */
    object ThermalPipToggled : AutoflyEvent()

    /**
     * Parche de configuración de AutoFly del usuario.
     * @property config Configuración a aplicar.
     */
    data class UserPatch(val config: CloudConfig) : AutoflyEvent()
}
