/*
 * Holds one process-wide mutable flag, false until something sets it.
 */
package com.dorsalix.icarus.feature_firebase

object AutoflyFirebaseConfig {
    var isAutostart = false
}
