/*
 * Passes the Application to Helper.install at init and holds a settable applicationId.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5

import android.app.Application

import com.cySdkyc.clx.Helper

object DJIStarter {

    var applicationId: String = ""

    fun init(context: Application) {
        Helper.install(context)
    }

}
