package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.safeLaunchWithRetry
import com.dorsalix.icarus.core_common.safeLaunch
import com.dorsalix.icarus.core_common.safeLaunchOrNull
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_database.use_case.MissionsDbUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.copyMission
import com.dorsalix.icarus.core_network.ApiInterface
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * AutoflyMissionImportManager
 * 
 * This class handles imported missions.
 * It manages:
 * - Processing imported missions
 * - Managing not uploaded missions if no internet connection
 * - Checking and uploading missions when requested
 */
class AutoflyMissionImportManager internal constructor(
    internal val dataStoreRepository: DataStoreRepository,
    internal val networkConnectivityManager: NetworkConnectivityManager,
    internal val missionsDbUseCase: MissionsDbUseCase
) : BaseManager() {
    

    companion object {
        private const val TAG = "AutoflyMissionImportManager"
    }

    /**
     * Resolved from Koin on every access instead of being held in a field.
     */
    internal val apiInterface: ApiInterface
        get() = KoinJavaComponent.get(ApiInterface::class.java)

    @Volatile
    private var isCheckingNotUploadedMissions = false

    /**
     * Handle imported mission
     * 
     * If there is no network, the mission is added to the not uploaded list and null is returned.
     * Otherwise the mission is processed and, if that fails, added to the not uploaded list.
     * 
     * @param importedMission imported Mission object
     * @return the processed Mission, null otherwise
     */
    suspend fun handleImportedMission(importedMission: Mission): Mission? {
        // Without network no upload is tried; the mission is saved and its ID queued.
        if (!networkConnectivityManager.isNetworkAvailable()) {
            handleUploadResult(importedMission, false)
            return null
        }

        val uploadedMission = safeLaunchOrNull { kotlin.jvm.internal.Ref.ObjectRef<Any?>().also { ImportedMissionCreator(it, this, importedMission).create() }.element as Mission? }
        // When processing yields null, the original imported mission is recorded instead, so its
        // ID is still queued as not uploaded.
        handleUploadResult(uploadedMission ?: importedMission, uploadedMission != null)
        return uploadedMission
    }

    fun checkAndUploadNotUploadedMissions() {
        ioCoroutineScope.launch(defExpHandler) { safeLaunch { checkNotUploadedMissions() } }
    }

    private suspend fun handleUploadResult(mission: Mission, isUploaded: Boolean = false) {
        safeLaunch { UploadResultSaver(this, mission).save() }
        
        if (!isUploaded) {
            val id = mission.id
            saveNotUploadedMissionId(id)
        }
    }

    /**
     * Check all not uploaded missions and process the ones that can be found
     * After successful processing, removes IDs from not-uploaded list using saveNotUploadedMissionIds
     * Prevents overlapping calls using lock flag
     */
    internal suspend fun checkNotUploadedMissions() {
        // A run already in progress makes later calls return at once; the flag is cleared on both
        // shown exit paths.
        synchronized(this) {
            if (isCheckingNotUploadedMissions) {
                return
            }

            isCheckingNotUploadedMissions = true
        }

        val notUploadedIds = getNotUploadedMissionIds()
        // Nothing queued: the stored list is left unwritten.
        if (notUploadedIds.isEmpty()) {
            isCheckingNotUploadedMissions = false
            return
        }

        // Get missions by IDs and process the ones that are found
        val successfullyProcessed = mutableListOf<String>()
        notUploadedIds.forEach { missionId ->
            val missionFromDB = getMissionById(missionId)
            if (missionFromDB != null) {
                val result = safeLaunchOrNull { kotlin.jvm.internal.Ref.ObjectRef<Any?>().also { createMissionCoroutine(it, missionFromDB) }.element as Mission? }
                Timber.tag(TAG).d("checkNotUploadedMissions: missionId=$missionId, result=${result?.id}")
                if (result != null) {
                    safeLaunch { deleteMissionBody(missionId) }
                    safeLaunch { saveMissionBody(result) }
                    successfullyProcessed.add(missionId)
                }
            }
        }

        // Remove successfully processed IDs from not uploaded list
        val remainingIds = (notUploadedIds + getNotUploadedMissionIds()).distinct().filter { it !in successfullyProcessed }
        // Rewrites the whole stored list, e.g. stored [a, b, c] with b processed becomes [a, c].
        saveNotUploadedMissionIds(remainingIds)
        
        isCheckingNotUploadedMissions = false
    }

    /**
     * Get mission by ID - checks local DB first, then API with retry
     * @param id Mission ID
     * @return Mission object or null
     */
    private suspend fun getMissionById(id: String? = null): Mission? {
        // A null ID returns null without touching the DB or the API.
        if (id == null) return null

        // Check if mission exists in DB
        val missionFromDB = safeLaunchOrNull { missionsDbUseCase.getMission(id) }
        
        if (missionFromDB != null) {
            // A DB hit whose copyMission() returns null falls through to the API lookup.
            missionFromDB.copyMission()?.let { return it }
        }

        // If not in DB, fetch from API
        return safeLaunchWithRetry<Mission?> { apiInterface.getMissionById(id) }
    }

    // ----------------------------------------------
    // Not Uploaded Missions Management
    // ----------------------------------------------

    private suspend fun saveNotUploadedMissionId(missionId: String) {
        val currentList = getNotUploadedMissionIds().toMutableList()
        // Duplicate IDs are ignored, so each ID is stored at most once.
        if (currentList.contains(missionId)) return
        currentList.add(missionId)
        saveNotUploadedMissionIds(currentList)
    }

    private suspend fun getNotUploadedMissionIds(): List<String> {
        // A failed read counts as an empty list, so callers never get null.
        return safeLaunchOrNull { kotlin.jvm.internal.Ref.ObjectRef<List<String>>().also { NotUploadedMissionIdsLoader(it, this).load() }.element } ?: emptyList()
    }

    private suspend fun saveNotUploadedMissionIds(missionIds: List<String>) {
        safeLaunch { saveNotUploadedMissionIdsWriter(missionIds) }
    }
}
