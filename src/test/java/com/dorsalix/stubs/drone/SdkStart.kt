/*
 * Initialises the drone SDK with the given context and a callback that ignores every event, so
 * nothing in the tests reacts to registration, connection or download callbacks.
 */
package com.dorsalix.stubs.drone

import android.content.Context
import dji.v5.common.error.IDJIError
import dji.v5.common.register.DJISDKInitEvent
import dji.v5.manager.SDKManager
import dji.v5.manager.interfaces.SDKManagerCallback

/** Starts the drone SDK as the app starts it: behind registration, which the stand-in refuses. */
fun startSdkAsTheAppDoes(context: Context) {
    // Each override returns Unit, so registration failure, product changes and init progress are
    // all dropped.
    SDKManager.getInstance().init(context, object : SDKManagerCallback {
        override fun onRegisterSuccess() = Unit
        override fun onRegisterFailure(error: IDJIError) = Unit
        override fun onProductDisconnect(productId: Int) = Unit
        override fun onProductConnect(productId: Int) = Unit
        override fun onProductChanged(productId: Int) = Unit
        override fun onInitProcess(event: DJISDKInitEvent, totalProcess: Int) = Unit
        override fun onDatabaseDownloadProgress(current: Long, total: Long) = Unit
    })
}
