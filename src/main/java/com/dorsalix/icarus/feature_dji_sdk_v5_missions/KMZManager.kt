/*
 * Turns an AutoflyMission into a .kmz archive and reads one back. Export builds a Template and a
 * Wayline from the mission and writes their XML as template.kml and waylines.wpml into a wpmz
 * folder under the default path. It then zips that folder into a .kmz file placed beside it.
 * Import looks up the same two file names under a given path, parses each one with KMZParser and
 * merges both into a new AutoflyMission. Both directions log exceptions, swallow them and return
 * null on failure, so callers must check the result.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions

import android.app.Application
import android.os.Environment

import com.google.gson.Gson
import com.dorsalix.icarus.core_common.ZipManager
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_models.local.BaseMissionHeadingMode
import com.dorsalix.icarus.core_models.local.mission.AutoflyMission
import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig
import com.dorsalix.icarus.core_models.local.mission.isMapping
import com.dorsalix.icarus.core_models.local.mission.toMissionType
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionHeightMode
import com.dorsalix.icarus.core_models.rest.MissionPolygonDTO
import com.dorsalix.icarus.core_models.rest.MissionSurveySettingsDTO
import com.dorsalix.icarus.core_models.rest.TemplateFolderDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toGimbalPitchModeDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toMissionConfigDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toMissionPolygonOverlapDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toMissionPolygonShootTypeDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toMissionPositioningTypeDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toWaypointHeadingParamDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toWaypointTurnModeDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template.Template
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template.toTemplateXML
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines.Wayline
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines.toMissionFolderDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines.toWaylineXML

import java.io.File
import java.io.FileInputStream
import java.util.UUID

import timber.log.Timber

/**
 * Converts missions to .kmz archives (template.kml + waylines.wpml) and back.
 */
class KMZManager (context: Application) {

    /**
     * Root for both the wpmz work folder and the output archive. It is the app's external cache
     * directory, or the external storage root when there is no cache directory.
     */
    private val defaultPath = context.externalCacheDir?.absolutePath ?: Environment.getExternalStorageDirectory().absolutePath

    /**
     * Returns the archive's path together with the Wayline that was built for it. It returns null
     * if either XML file cannot be written or if any step throws. Every call writes into the same
     * fixed wpmz folder name.
     */
    fun convertMissionToKMZ(autoflyMission: AutoflyMission): KmzConversionResult? {
        try {
            Timber.tag(TAG).i("convertMissionToKMZ mission = ${autoflyMission.mission.missionName}")
            // ZipManager later zips this whole folder into the .kmz file.
            val tempDirectory = FileHelper.createFolder(defaultPath, "wpmz")
            val templateFile= FileHelper.getFile(tempDirectory.absolutePath, "template.kml").also {
                it.createNewFile()
            }

            // The template XML comes from the mission through toTemplate. toTemplateXML is called
            // once for the log and again for the write.
            val template = autoflyMission.toTemplate()
            Timber.tag(TAG).d("template xml = ${template.toTemplateXML()}")

            val fileWithTemplateInfoSaved = FileHelper.writeDataToFile(templateFile, template.toTemplateXML())
            // If this write fails, the export returns null before the wayline file is created.
            if (!fileWithTemplateInfoSaved) return null

            val waylinesFile = FileHelper.getFile(tempDirectory.absolutePath, "waylines.wpml").also {
                it.createNewFile()
            }
            val wayline = autoflyMission.toWayline()
            Timber.tag(TAG).d("wayline xml = ${wayline.toWaylineXML()}")

            // These Gson dumps go only to the debug log and are not written into the archive.
            val gson = Gson()
            Timber.tag(TAG).d("toKMZ template:")
            Timber.tag(TAG).d(gson.toJson(template))

            Timber.tag(TAG).d("toKMZ wayline:")
            Timber.tag(TAG).d(gson.toJson(wayline))

            val fileWithWaylineInfoSaved = FileHelper.writeDataToFile(waylinesFile, wayline.toWaylineXML())
            if (!fileWithWaylineInfoSaved) return null

            // Slashes and backslashes become underscores so that the name stays a single path
            // segment, and leading dots are then dropped. For example, ../a/b becomes .._a_b and
            // then _a_b, which gives _a_b.kmz.
            val originalFileName = autoflyMission.mission.missionFolderName.replace("[/\\\\]".toRegex(), "_").trimStart('.')
            // A blank folder name falls back to smartInspect.kmz. So does a name made only of
            // dots, such as .., because it trims to empty.
            val outputBase = if (originalFileName.isNotBlank()) {
                "$originalFileName.kmz"
            } else {
                "smartInspect.kmz"
            }
            // The archive sits directly in defaultPath, next to the wpmz folder and not inside it.
            val kmzFile = FileHelper.getFile(defaultPath, outputBase).also {
                it.createNewFile()
            }
            // The caller receives the path that ZipManager returns as kmzPath.
            val kmzFilePath = ZipManager.zipFiles(tempDirectory, kmzFile)
            Timber.tag(TAG).d("convertMissionToKMZ: kmz path = $kmzFilePath")

            return KmzConversionResult(
                kmzPath = kmzFilePath,
                wayline = wayline
            )
        } catch (e: Exception) {
            // Only the exception message is logged, and the method then falls through to return
            // null.
            Timber.tag(TAG).e("convertMissionToKMZ: error ${e.message}")
        }
        return null
    }

    /**
     * Looks up template.kml and waylines.wpml by name under kmzPath. It returns null unless both
     * files exist and both parse to non-null objects. originalFileName is passed through to become
     * the folder name in the local mission config.
     */
    fun getMissionFromKMZ(
        kmzPath: String,
        originalFileName: String? = null,
    ): AutoflyMission? {
        try {
            val templateFile = FileHelper.getFileFromFolder(kmzPath, "template.kml")
            val template = templateFile?.let { getTemplateFromFile(it) }

            val waylineFile = FileHelper.getFileFromFolder(kmzPath, "waylines.wpml")
            val wayline = waylineFile?.let { getWaylineFromFile(it) }

            val gson = Gson()
            Timber.tag(TAG).d("fromKMZ template:")
            Timber.tag(TAG).d(gson.toJson(template))
            Timber.tag(TAG).d("fromKMZ wayline:")
            Timber.tag(TAG).d(gson.toJson(wayline))
            if (template != null && wayline != null) {
                val mission = template.convertToAutoflyMission(wayline, originalFileName)
                Timber.tag(TAG).d("convertToAutoflyMission = ${gson.toJson(mission)}")
                return mission
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e("Error getMissionFromKMZ: ${e.message}")
        }
        return null
    }

    /**
     * use closes the stream once parsing finishes. An error while opening or parsing is logged and
     * returned as null, and getMissionFromKMZ treats that the same as a missing file.
     */
    private fun getTemplateFromFile(templateFile: File): Template? {
        return try {
            val input = FileInputStream(templateFile)
            input.use { KMZParser.parseTemplateFile(it) }
        } catch (e: Exception) {
            Timber.tag(TAG).e("Error at getTemplateFromFile: ${e.message}")
            null
        }
    }

    /**
     * Follows the same pattern as getTemplateFromFile, but for the wayline file.
     */
    private fun getWaylineFromFile(waylineFile: File): Wayline? {
        return try {
            val input = FileInputStream(waylineFile)
            input.use { KMZParser.parseWaylineFile(it) }
        } catch (e: Exception) {
            Timber.tag(TAG).e("Error at getWaylineFromFile: ${e.message}")
            null
        }
    }

    // template.kml + waylines.wpml --> AutoflyMission
    private fun Template.convertToAutoflyMission(
        wayline: Wayline,
        originalFileName: String? = null
    ): AutoflyMission {
        // Each import gets a fresh random id, and the mission name is built from it. Importing the
        // same archive twice therefore gives two separate missions, each named imported_ followed
        // by its own id.
        val uuid = UUID.randomUUID().toString()
        // Inside this call, missionConfig still refers to the Template's own field, because the
        // local missionConfig is declared further down. heightMode is the MissionHeightMode entry
        // whose value equals the file's height mode, or null when no entry matches. Survey
        // settings are filled in only for mapping template types, and every polygon field is null
        // when the file has no mapping polygon. Each wayline folder is converted with this
        // Template as context.
        val mission = Mission(
            id = uuid,
            missionName = "imported_$uuid",
            createdTimestamp = createdTime,
            updatedTimestamp = updatedTime,
            missionType = folder.templateType.toMissionType(),
            heightMode = MissionHeightMode.entries.find { it.value == folder.waylineCoordinateSysParam.heightMode },
            positioningType = folder.waylineCoordinateSysParam.positioningType?.toMissionPositioningTypeDTO(),
            missionConfig = missionConfig.toMissionConfigDTO(),
            surveySettings = if (folder.templateType.isMapping()) MissionSurveySettingsDTO(
                globalShootHeight = folder.waylineCoordinateSysParam.globalShootHeight,
                surfaceFollowModeEnable = folder.waylineCoordinateSysParam.surfaceFollowModeEnable,
                surfaceRelativeHeight = folder.waylineCoordinateSysParam.surfaceRelativeHeight,
                isRealtimeSurfaceFollow = folder.waylineCoordinateSysParam.isRealtimeSurfaceFollow,
                polygon = MissionPolygonDTO(
                    caliFlightEnable = folder.mappingPolygon?.caliFlightEnable,
                    elevationOptimizeEnable = folder.mappingPolygon?.elevationOptimizeEnable,
                    smartObliqueEnable = folder.mappingPolygon?.smartObliqueEnable,
                    smartObliqueGimbalPitch = folder.mappingPolygon?.smartObliqueGimbalPitch,
                    shootType = folder.mappingPolygon?.shootType?.toMissionPolygonShootTypeDTO(),
                    direction = folder.mappingPolygon?.direction,
                    margin = folder.mappingPolygon?.margin,
                    overlap = folder.mappingPolygon?.overlap?.toMissionPolygonOverlapDTO(),
                    coordinates = folder.mappingPolygon?.coordinates,
                    ellipsoidHeight = folder.mappingPolygon?.ellipsoidHeight,
                    height = folder.mappingPolygon?.height,
                )
            ) else null,
            waylineFolders = wayline.folders.map { waylineFolder -> waylineFolder.toMissionFolderDTO(this) },
            templateFolder = TemplateFolderDTO(
                autoFlightSpeed = folder.autoFlightSpeed,
                globalHeight = folder.globalHeight.toFloat(),
                caliFlightEnable = folder.caliFlightEnable,
                gimbalPitchMode = folder.gimbalPitchMode.toGimbalPitchModeDTO(),
                globalHeadingParam = folder.globalWaypointHeadingParam.toWaypointHeadingParamDTO(),
                globalTurnMode = folder.globalWaypointTurnMode.toWaypointTurnModeDTO(),
                useStraightLine = folder.globalUseStraightLine,
            ),
            description = null,
        )
        // Local settings are read from the wayline file's mission config. The heading mode is
        // always WAYPOINT_CUSTOM, whatever the file contains, and folderName is null when no
        // original file name was given.
        val missionConfig = LocalMissionConfig(
            finishAction = wayline.missionConfig.finishAction.toBaseFinishAction(),
            lostAction = wayline.missionConfig.executeRCLostAction,
            exitOnRCLost = wayline.missionConfig.exitOnRcLost,
            transitionalSpeed = wayline.missionConfig.globalTransitionalSpeed,
            folderName = originalFileName,
            headingMode = BaseMissionHeadingMode.WAYPOINT_CUSTOM,
        )
        // From here on, the local missionConfig shadows the Template's field, so
        // this.missionConfig is needed to read the template's drone and payload info.
        return AutoflyMission(
            droneEnumValue = this.missionConfig.droneInfo.droneEnumValue,
            droneSubEnumValue = this.missionConfig.droneInfo.droneSubEnumValue,
            payloadEnumValue = this.missionConfig.payloadInfo.payloadEnumValue,
            payloadSubEnumValue = this.missionConfig.payloadInfo.payloadSubEnumValue,
            payloadPositionIndex = this.missionConfig.payloadInfo.payloadPositionIndex,
            mission = mission,
            missionConfig = missionConfig,
            username = author,
        )
    }

    companion object {
        private val TAG: String = KMZManager::class.java.simpleName
    }

}
