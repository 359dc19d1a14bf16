package com.dorsalix.icarus.core_sdk_architecture

// Data class to define a time range handled by one job
data class TimeRange(
    val fromTime: Long,
    val toTime: Long,
    val jobIndex: Int
)
