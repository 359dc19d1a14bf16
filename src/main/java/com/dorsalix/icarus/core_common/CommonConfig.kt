package com.dorsalix.icarus.core_common

// Config where common values are stored
object CommonConfig {
    /**
     * Empty and zero until assigned; shared by everything reading this object.
     */
    var appName: String = ""
    var appCode: Int = 0
}
