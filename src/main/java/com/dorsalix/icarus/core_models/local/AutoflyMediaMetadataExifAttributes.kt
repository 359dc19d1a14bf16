/*
 * Central list of the custom attribute names under which media metadata is written out. Each
 * constant is the key that AutoflyMediaMetadata.toMap uses for one nullable field, so changing a
 * string here changes the key stored with every later item.
 */
package com.dorsalix.icarus.core_models.local

object AutoflyMediaMetadataExifAttributes {
    const val EXIF_PILOT_ID = "ULPilotId"
    const val EXIF_PILOT_NAME = "ULPilotName"
    const val EXIF_TEAM_ID = "ULTeamId"
    const val EXIF_TEAM_NAME = "ULTeamName"
    const val EXIF_DEVICE_ID = "ULDeviceId"
    const val EXIF_DEVICE_NAME = "ULDeviceName"
    const val EXIF_DRONE_SERIAL_NUMBER = "ULDroneSerialNumber"
    const val EXIF_MISSION_TYPE = "ULMissionType"
    const val EXIF_MISSION_ID = "ULMissionId"
    const val EXIF_MISSION_NAME = "ULMissionName"
    const val EXIF_TASK_ID = "ULTaskId"
    const val EXIF_TASK_NAME = "ULTaskName"
    const val EXIF_JOB_ID = "ULJobId"
    const val EXIF_JOB_NAME = "ULJobName"
    const val EXIF_BLADE = "ULBlade"
    const val EXIF_BLADE_SERIAL = "ULBladeSerial"
    const val EXIF_BLADE_SIDE = "ULBladeSide"
    const val EXIF_CUSTOM_MESSAGE = "ULCustomMessage"
    const val EXIF_POLE_ID = "ULPoleId"
    const val EXIF_ASSET_ID = "ULAssetId"
    const val EXIF_WORK_ORDER = "ULWorkOrder"
    /**
     * The stored string is ULVersion, not ULAppVersion as the constant name suggests.
     */
    const val EXIF_APP_VERSION = "ULVersion"
    const val EXIF_APP_CODE_VERSION = "ULCodeVersion"
    /**
     * This is the only key that is lowercase and has no UL prefix; toMap fills it from
     * libraryItemId.
     */
    const val EXIF_NEW_ITEM_ID = "newitemid"
}
