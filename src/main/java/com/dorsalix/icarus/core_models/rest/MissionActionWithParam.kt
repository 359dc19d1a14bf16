package com.dorsalix.icarus.core_models.rest

data class MissionActionWithParam(
    val action: Action? = null,
    val param: Any? = null,
) {
    fun isStartIntervalAction(): Boolean {
        return isIntervalTimeAction() || isIntervalDistanceAction()
    }

    fun isIntervalTimeAction() = action == Action.START_TIME_INTERVAL_SHOT

    fun isIntervalDistanceAction() = action == Action.START_DISTANCE_INTERVAL_SHOT

    fun isStopIntervalAction(): Boolean {
        return action == Action.STOP_INTERVAL_SHOT
    }

    fun isAdjacentGimbalRotate(): Boolean {
        return action == Action.GIMBAL_PITCH_EVENLY
    }

    /**
     * This is true for a null action too; only exposure compensation is excluded.
     */
    fun isWpmlAction(): Boolean {
        return action != Action.EXPOSURE_COMPENSATION
    }

    fun getAircraftYawParam(): AircraftYawParam? {
        // Fields are positional after splitting on ';'. A missing or non-numeric field becomes
        // null instead of failing, and any exception makes the whole result null.
        return runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                AircraftYawParam(
                    aircraftHeading = param1.getOrNull(0)?.toDoubleOrNull()?.toInt()?.let { heading ->
                        if (heading > 180) heading - 360 else heading
                    },
                    aircraftPathMode = param1.getOrNull(1)
                )
            }
        }.getOrNull()
    }

    fun getGimbalYawOrPitchParam(): GimbalYawOrPitchParam? {
        return runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                GimbalYawOrPitchParam(
                    gimbalHeading = param1.getOrNull(0)?.toDoubleOrNull()?.toInt()?.let { heading ->
                        if (heading > 180) heading - 360 else heading
                    },
                    yawWithAircraft = param1.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()
    }

    fun getGimbalPitchEvenlyParam(): GimbalPitchEvenlyParam? {
        return runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                GimbalPitchEvenlyParam(
                    angleCount = param1.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    startPitch = param1.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()
    }

    fun getZoomParam(): ZoomParam? {
        return runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                ZoomParam(
                    focalLength = param1.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    isNormalized = param1.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()
    }

    fun getZoomLevelParam(): ZoomLevelParam? {
        return runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                ZoomLevelParam(
                    zoomRatio = param1.getOrNull(0)?.toFloatOrNull(),
                    payloadLensIndex = param1.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()
    }

    fun getExposureCompensationParam(): ExposureCompensationParam? {
        return runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                ExposureCompensationParam(
                    value = param1.getOrNull(0)?.trim()?.toFloatOrNull(),
                    payloadLensIndex = param1.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()
    }

    fun getFolderParam(): FolderParam? {
        return runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                // An empty param splits into one empty field, so folderName is "" rather than
                // null.
                FolderParam(
                    folderName = param1.getOrNull(0),
                    payloadLensIndex = param1.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()
    }

    fun getSmartObliqueParam(): SmartObliqueParam? {
        return runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                SmartObliqueParam(
                    obliqueAngle = param1.getOrNull(0),
                    captureCount = param1.getOrNull(1)?.toDoubleOrNull()?.toInt(),
                    startLatitude = param1.getOrNull(2)?.toDoubleOrNull(),
                    startLongitude = param1.getOrNull(3)?.toDoubleOrNull(),
                    flightDirection = param1.getOrNull(4)?.toDoubleOrNull()?.toInt(),
                    sideOverlap = param1.getOrNull(5)?.toDoubleOrNull()?.toInt(),
                    payloadLensIndex = param1.getOrNull(6)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()
    }

    /**
     * Start continuous shooting: `interval;isDistanceInterval;payloadLensIndex`
     */
    fun getStartContinuousShootingParam(): StartContinuousShootingParam? {
        return runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                StartContinuousShootingParam(
                    interval = param1.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    isDistanceInterval = param1.getOrNull(1)?.toDoubleOrNull()?.let { it.toInt() == 1 },
                    payloadLensIndex = param1.getOrNull(2)?.let { payloadLensIndexChecked(it) },
                )
            }
        }.getOrNull()
    }

    /**
     * Start timelapse: `interval;isDistanceInterval;endTime;payloadLensIndex`
     */
    fun getStartTimelapseParam(): StartTimelapseParam? {
        return runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                StartTimelapseParam(
                    interval = param1.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    isDistanceInterval = param1.getOrNull(1)?.toDoubleOrNull()?.let { it.toInt() == 1 },
                    endTime = param1.getOrNull(2)?.toDoubleOrNull(),
                    payloadLensIndex = param1.getOrNull(3)?.let { payloadLensIndexChecked(it) },
                )
            }
        }.getOrNull()
    }

    /**
     * Stop timelapse or continuous shooting: `mode;payloadLensIndex`
     */
    fun getStopTimelapseOrContinuousParam(): StopTimelapseOrContinuousParam? {
        return runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                StopTimelapseOrContinuousParam(
                    mode = param1.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    payloadLensIndex = param1.getOrNull(1)?.let { payloadLensIndexChecked(it) },
                )
            }
        }.getOrNull()
    }

    /**
     * Set focus type: `focusType;payloadLensIndex`
     */
    fun getFocusTypeParam(): FocusTypeParam? {
        return runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                FocusTypeParam(
                    focusType = param1.getOrNull(0)?.takeIf { s -> s.isNotBlank() },
                    payloadLensIndex = param1.getOrNull(1)?.toDoubleOrNull()?.toInt(),
                )
            }
        }.getOrNull()
    }

    fun getFocusParams(): FocusParam? {
        return runCatching {
            // This local list shadows the param property for the rest of the block.
            val param = param?.toString()?.split(";")
            param?.let {
                FocusParam(
                    isLocationFocusEnable = param.getOrNull(0)?.toDoubleOrNull()?.let { value -> value.toInt() == 1 },
                    isLocationInverseFocusPoint = param.getOrNull(1)?.toDoubleOrNull()?.let { value -> value.toInt() == 1 },
                    selectX = param.getOrNull(2)?.toFloatOrNull(),
                    selectY = param.getOrNull(3)?.toFloatOrNull(),
                    focusX = param.getOrNull(4)?.toFloatOrNull(),
                    focusY = param.getOrNull(5)?.toFloatOrNull(),
                    useCameraManage = param.getOrNull(6)?.toDoubleOrNull()?.toInt(),
                    isFocusZooming = param.getOrNull(7)?.toDoubleOrNull()?.toInt(),
                )
            }
        }.getOrNull()
    }

    fun getGimbalRotateParsedParam(): GimbalRotateParam? {
        return runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                GimbalRotateParam(
                    paramString = param1.getOrNull(0),
                    gimbalPitchAngle = if ((param1.size > 2) && param1[1] == "1") param1[2].toFloatOrNull() else null,
                    gimbalRollAngle = if ((param1.size > 4) && param1[3] == "1") param1[4].toFloatOrNull() else null,
                    gimbalYawAngle = if ((param1.size > 6) && param1[5] == "1") param1[6].toFloatOrNull() else null,
                    rotateDirection = param1.getOrNull(7)?.toDoubleOrNull()?.toInt(),
                    payloadPositionIndex = param1.getOrNull(8),
                    angleType = param1.getOrNull(9)?.toDoubleOrNull()?.toInt(),
                )
            }
        }.getOrNull()
    }

    /**
     * The whole param string must be one number, so "2.5;1" gives null.
     */
    fun getParsedParamFloat(): Float? {
        return getStringParam()?.toFloatOrNull()
    }

    fun getStringParam(): String? {
        // Guards against toString throwing on an arbitrary param object.
        return runCatching {
            param?.toString()
        }.getOrNull()
    }

    /**
     * The actions that return true here are photo capture, both interval starts, record start and
     * hover.
     */
    fun getNeedToStop(): Boolean {
        return action == Action.TAKE_PHOTO || action == Action.TAKE_PHOTO_FIXED_ANGLE ||
                action == Action.START_TIME_INTERVAL_SHOT || action == Action.START_DISTANCE_INTERVAL_SHOT ||
                action == Action.START_RECORD || action == Action.HOVER
    }

    fun getTakePhotoParam(): TakePhotoParam? {
        return runCatching {
            // runCatching is inline, so this return leaves the whole function with null rather
            // than only the lambda.
            val param1 = param ?: return null
            val paramString = param1.toString()
            val lensesList = siPhotoLensesOrNull(param1)
            // When siPhotoLensesOrNull yields a list, the semicolon fields are ignored and taskId
            // is fixed at 0 with isFinalCapture false.
            if (lensesList != null) {
                TakePhotoParam(taskId = 0, orderType = null, isFinalCapture = false, payloadLensIndex = lensesList)
            } else {
            val param1 = paramString.split(";")
            param1.let {
                val parsed = TakePhotoParam(
                    taskId = param1.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    orderType = param1.getOrNull(1)?.trim()?.takeIf { s -> s.isNotBlank() },
                    isFinalCapture = param1.getOrNull(2)?.toDoubleOrNull()?.let { value -> value.toInt() == 1 },
                    payloadLensIndex = param1.getOrNull(3)?.let { payloadLensIndexChecked(it) },
                )
                // If no lens index was parsed, the lenses are sought by keyword in the whole raw
                // string. When that finds some, isFinalCapture is forced to false; otherwise the
                // parsed value stands.
                val idx = parsed.payloadLensIndex
                if (idx.isNullOrEmpty()) {
                    val fromKw = siLensesFromKeywordsOrNull(paramString)
                    if (fromKw != null) parsed.copy(isFinalCapture = false, payloadLensIndex = fromKw) else parsed
                } else {
                    parsed
                }
            }
            }
        }.getOrNull()
    }

    fun getTakePhotoIntervalParam(): TakePhotoIntervalParam? {
        return runCatching {
            val param1 = param ?: return null
            val paramString = param1.toString()
            val lensesList = siPhotoLensesOrNull(param1)
            // Same lens-list shortcut as getTakePhotoParam; the interval distance is then not
            // read.
            if (lensesList != null) {
                TakePhotoIntervalParam(taskId = 0, orderType = null, isFinalCapture = false, payloadLensIndex = lensesList)
            } else {
            val param1 = paramString.split(";")
            param1.let {
                TakePhotoIntervalParam(
                    intervalDistance = param1.getOrNull(0)?.toFloatOrNull(),
                    taskId = param1.getOrNull(1)?.toDoubleOrNull()?.toInt(),
                    orderType = param1.getOrNull(2)?.trim()?.takeIf { s -> s.isNotBlank() },
                    isFinalCapture = param1.getOrNull(3)?.toDoubleOrNull()?.let { value -> value.toInt() == 1 },
                    payloadLensIndex = param1.getOrNull(4)?.let { payloadLensIndexChecked(it) },
                )
            }
            }
        }.getOrNull()
    }

    fun getTakeOrientedPhotoParams(): OrientedPhotoParam? {
        return runCatching {
            val param1 = param ?: return null
            val paramString = param1.toString()
            val lensesList = siPhotoLensesOrNull(param1)
            // With a lens list, only fusionMode, shotCorrect and the lenses are set; every angle
            // and position is left to its default.
            if (lensesList != null) {
                OrientedPhotoParam(fusionMode = 0, shotCorrect = false, payloadLensIndex = lensesList)
            } else {
            val param1 = paramString.split(";")
            param1.let {
                // Only heading and pitch are folded; aircraftHeading is kept as given. Example:
                // pitch 350 becomes -10.
                OrientedPhotoParam(
                    // angles above 180 are converted to negative values
                    gimbalHeading = param1.getOrNull(0)?.toFloatOrNull()?.let { it1 -> if (it1 > 180.0f) it1 - 360.0f else it1 },
                    gimbalPitch = param1.getOrNull(1)?.toFloatOrNull()?.let { it1 -> if (it1 > 180.0f) it1 - 360.0f else it1 },
                    aircraftHeading = param1.getOrNull(2)?.toFloatOrNull(),
                    aircraftLatitude = param1.getOrNull(3)?.toFloatOrNull(),
                    aircraftLongitude = param1.getOrNull(4)?.toFloatOrNull(),
                    aircraftAltitude = param1.getOrNull(5)?.toFloatOrNull(),
                    cameraRatio = param1.getOrNull(6)?.toFloatOrNull(),
                    focalLength = param1.getOrNull(7)?.toFloatOrNull(),
                    aircraftAltitudeRelative = param1.getOrNull(8)?.toFloatOrNull(),
                    fusionMode = param1.getOrNull(9)?.toDoubleOrNull()?.toInt(),
                    shotCorrect = param1.getOrNull(10)?.toDoubleOrNull()?.let { value -> value.toInt() == 1 },
                    cameraRatioHeight = param1.getOrNull(11)?.toDoubleOrNull()?.toInt(),
                    cameraRatioWidth = param1.getOrNull(12)?.toDoubleOrNull()?.toInt(),
                    enableHdr = param1.getOrNull(13) ?: "normalPhoto",
                    shootInterval = param1.getOrNull(14)?.toDoubleOrNull()?.toInt(),
                    payloadLensIndex = param1.getOrNull(15)?.let { payloadLensIndexChecked(it) },
                )
            }
            }
        }.getOrNull()
    }
}
