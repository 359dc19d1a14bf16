package com.dorsalix.icarus.app_dji_v5

import android.app.Application
import android.content.Context
import com.dorsalix.icarus.app_dji_v5.di.KoinStarter
import com.dorsalix.icarus.feature_aws.AmplifyStarter
import com.dorsalix.icarus.feature_dji_sdk_v5.DJIStarter

/**
 * The program's start: the manifest names this class. The drone SDK's helper is installed before
 * anything else runs, then Amplify is configured and Koin started, so every activity, service and
 * worker finds its dependencies.
 */
class AutoflyApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        DJIStarter.init(this)
    }

    override fun onCreate() {
        super.onCreate()
        AmplifyStarter.init(this)
        KoinStarter(this)
    }
}
