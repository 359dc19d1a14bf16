package com.dorsalix.icarus.app_dji_v5

import android.app.Application
import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.dorsalix.icarus.analytics.SentryContextManager
import com.dorsalix.icarus.analytics.mixpanel.MixpanelAnalyticsTracker
import com.dorsalix.icarus.analytics.mixpanel.MixpanelConfig
import com.dorsalix.icarus.app_dji_v5.di.KoinStarter
import com.dorsalix.icarus.core_common.CommonConfig
import com.dorsalix.icarus.core_sdk_architecture.CoreConfig
import com.dorsalix.icarus.core_streaming.StreamingConfig
import com.dorsalix.icarus.feature_aws.AmplifyStarter
import com.dorsalix.icarus.feature_aws.AutoflyAWSConfig
import com.dorsalix.icarus.feature_dji_sdk_v5.DJIStarter
import com.dorsalix.icarus.feature_logs_export.LogsExportConfig
import com.dorsalix.icarus.ui_devices.DevicesConfig
import com.dorsalix.icarus.ui_freemium.FreemiumConfig
import com.dorsalix.icarus.ui_login_flow.LoginFlowConfig
import com.dorsalix.icarus.ui_register_sdk.RegisterSDKConfig
import io.sentry.android.core.SentryAndroid
import org.koin.android.ext.android.get

/**
 * The program's start: the manifest names this class. The drone SDK's helper is installed before
 * anything else runs, then each part gets its settings, Amplify is configured and Koin started, so
 * every activity, service and worker finds its dependencies; then analytics and crash reports start.
 */
class AutoflyApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        DJIStarter.init(this)
    }

    override fun onCreate() {
        super.onCreate()
        configure()
        AmplifyStarter.init(this)
        KoinStarter(this)
        get<MixpanelAnalyticsTracker>().initialize()
        // Without a DSN Sentry stays off, and its calls do nothing.
        System.getProperty("autofly.sentry.dsn", "").takeIf { it.isNotBlank() }?.let { dsn ->
            SentryAndroid.init(this) { it.dsn = dsn }
            get<SentryContextManager>().initializeContext()
        }
    }

    /**
     * Version name and code are the manifest's (the code is UpdaterV5's); this is the DJI V5 build of
     * the "unleash" flavour. Web pages, analytics and the IoT endpoint are settings (system
     * properties, like the backend's URLs in RestApiModule); without a token, DSN or prefix those
     * services stay off.
     */
    private fun configure() {
        val info = packageManager.getPackageInfo(packageName, 0)
        val version = info.versionName.orEmpty()
        val code = PackageInfoCompat.getLongVersionCode(info).toInt()
        CoreConfig.appName = APP_NAME
        CoreConfig.appCode = code
        CommonConfig.appName = APP_NAME
        CommonConfig.appCode = code
        StreamingConfig.appVersion = APP_NAME
        LogsExportConfig.appVersion = version
        LogsExportConfig.appCode = code
        DevicesConfig.appVersion = version
        DevicesConfig.isUnleash = FLAVOR.contains("unleash")
        LoginFlowConfig.appVersion = version
        RegisterSDKConfig.VERSION_NAME = version
        RegisterSDKConfig.VERSION_CODE = code
        MixpanelConfig.appVersionName = version
        MixpanelConfig.appVariant = FLAVOR
        MixpanelConfig.token = System.getProperty("autofly.mixpanel.token", "")
        MixpanelConfig.enabled = MixpanelConfig.token.isNotBlank()
        LoginFlowConfig.SIGN_UP_URL = System.getProperty("autofly.signup.url", "https://cloud.example/sign-up")
        LoginFlowConfig.SIGN_UP_FLOW_URL_AFTER_REGISTER = System.getProperty("autofly.signup.done.url", "https://cloud.example/sign-up/done")
        FreemiumConfig.URL_AFTER_UPGRADING_PACKAGE = System.getProperty("autofly.upgrade.done.url", "https://cloud.example/secure/plans/done")
        // The screen-share link is this base followed by the company's slug.
        CoreConfig.SHARE_WATCHPAGE_URL = System.getProperty("autofly.watch.url", "https://cloud.example/watch/")
        AutoflyAWSConfig.iotEndpointPrefix = System.getProperty("autofly.iot.prefix", "")
    }

    private companion object {
        const val APP_NAME = "djiv5"
        const val FLAVOR = "unleash"
    }
}
