package com.dorsalix.icarus.core_sdk_architecture.land.aruco

/**
 * Enum class representing the possible results of an Aruco landing.
 */
enum class ArucoLandResult { 
    /** 
     * Indicates that the landing was successful.
     */
    SUCCESS, 

    /** 
     * Indicates that an error occurred during the landing.
     */
    ERROR, 

    /** 
     * Indicates that the time elapsed.
     */
    TIME_ELAPSED, 
}
