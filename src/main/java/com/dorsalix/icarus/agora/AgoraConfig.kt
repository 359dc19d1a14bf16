/*
 * Holds one process-wide mutable flag, isAutostart, which starts false.
 */
package com.dorsalix.icarus.agora

object AgoraConfig {

    var isAutostart: Boolean = false

}
