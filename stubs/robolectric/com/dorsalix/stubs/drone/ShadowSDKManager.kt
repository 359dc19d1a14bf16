/*
 * Stand-in for the drone maker's SDKManager (dji.v5.manager.SDKManager), whose start is native code.
 * init starts the SDK and tells the callback it is initialised; it links to the aircraft (reports its
 * connection and values to their listeners) only when registered. Registration is the maker's licence
 * check on its server: it stays in force and no key is made; this stand-in always refuses it, calling
 * the callback's registration failure once the server would have answered (after the caller's own
 * main-thread work, not inside the call), and leaves the registration as it is (a set one links again). The SDK
 * is registered only when a test's or run's own call says so (Aircraft.registered), and an
 * unregistered SDK links to no aircraft.
 */
package com.dorsalix.stubs.drone

import android.content.Context
import android.os.Handler
import android.os.Looper
import dji.v5.common.error.DJISDKError
import dji.v5.common.register.DJISDKInitEvent
import dji.v5.manager.SDKManager
import dji.v5.manager.interfaces.SDKManagerCallback
import dji.v5.utils.common.ContextUtil
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(SDKManager::class, isInAndroidSdk = false)
class ShadowSDKManager {
    private var callback: SDKManagerCallback? = null

    @Implementation
    fun init(context: Context, callback: SDKManagerCallback?) {
        ContextUtil.init(context.applicationContext ?: context)
        this.callback = callback
        callback?.onInitProcess(DJISDKInitEvent.START_TO_INITIALIZE, 0)
        callback?.onInitProcess(DJISDKInitEvent.INITIALIZE_COMPLETE, 100)
        if (Aircraft.registered) Aircraft.link(was = false)
    }

    @Implementation
    fun registerApp() {
        val callback = callback
        Handler(Looper.getMainLooper()).post {
            callback?.onRegisterFailure(DJISDKError.FACTORY.build(DJISDKError.ACTIVATE_FAILED))
            // A registration that a test or run set stays, and the SDK stays linked to the aircraft.
            if (Aircraft.registered) Aircraft.link(was = false)
        }
    }

    @Implementation
    fun isRegistered(): Boolean = Aircraft.registered

    @Implementation
    fun destroy() {
        callback = null
    }
}
