/*
 * Global mutable settings; the version fields stay empty and -1 until assigned.
 */
package com.dorsalix.icarus.ui_register_sdk

object RegisterSDKConfig {
    var isAutostart : Boolean = false
    var VERSION_NAME : String = ""
    var VERSION_CODE : Int = -1
}
