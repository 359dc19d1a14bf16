/*
 * Keeps the app up to date by polling for a newer remote version, downloading its APK through the
 * system DownloadManager into the app's external files directory, and opening the package
 * installer once the user or a subclass flag allows it. A host lifecycle drives it: ON_CREATE
 * starts a polling loop plus a network-availability trigger, ON_START and ON_STOP register and
 * unregister a download-complete receiver, and ON_DESTROY cancels the jobs. Every pass goes
 * through checkState, which reads and rewrites the shared UpdaterState. Each assignment to state
 * rebuilds the public AutoflyUpdateState and publishes it on uiStateFlow. Subclasses supply the
 * version, naming and policy values and the remote loaders.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.safeLaunch
import com.dorsalix.icarus.core_common.safeLaunchOrNull
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_models.local.AutoflyUpdateState
import com.dorsalix.icarus.feature_aws.IotManager
import java.io.File
import kotlin.io.extension
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

abstract class AutoflyUpdater(
    internal val context: Application,
    private val djiManager: AutoflyDJIManager,
    internal val toastUtils: ToastUtils,
    private val networkConnectivityManager: NetworkConnectivityManager,
    internal val iotManager: IotManager,
) : BaseManager() {

    companion object {
        private const val FILE_BASE_PATH = "file://"
        const val FILE_NAME_EXTENSION = ".apk"
        private const val MIME_TYPE = "application/vnd.android.package-archive"
        /**
         * Milliseconds between polling passes of the loop started in init.
         */
        const val STATE_CHECK_INTERVAL = 10 * 1000L
        internal val TAG: String = AutoflyUpdater::class.java.simpleName
    }

    /**
     * The setter logs only real changes but always rebuilds uiState, because readyToUpdate also
     * depends on flight and product state, which can change while state stays equal.
     */
    internal var state = UpdaterState()
        set(value) {
            if (field != value) Timber.tag(TAG).d("state: ${value}")
            field = value
            uiState = AutoflyUpdateState(canStartUpdateDownloading, value.remoteApkDownloading, readyToUpdate, value.isInstallingUpdate, value.remoteVersionCode)
        }

    var uiState = AutoflyUpdateState()
        /**
         * tryEmit on a MutableStateFlow cannot fail, and the flow drops values equal to the
         * current one, so collectors see only real changes.
         */
        internal set(value) {
            field = value
            _uiStateFlow.tryEmit(value)
        }

    /**
     * Must stay declared after uiState, whose initializer sets the backing field directly;
     * declared earlier it would read an unset value.
     */
    private val _uiStateFlow: MutableStateFlow<AutoflyUpdateState> = MutableStateFlow(uiState)
    val uiStateFlow: StateFlow<AutoflyUpdateState> = _uiStateFlow.asStateFlow()
    /**
     * Set once a cleanup pass finishes and never reset here, so old APKs are cleared at most once
     * per instance.
     */
    private var apkCleared = false
    private var apkClearingJob: Job? = null
    /**
     * Id of the latest enqueued download; null until downloadUpdate runs in this instance, in
     * which case isAppDownloaded reports false.
     */
    internal var downloadId: Long? = null
    private var downloadReceiver: DownloadReceiver? = null
    /**
     * getExternalFilesDir can return null when shared storage is unavailable;
     * clearDownloadedApksIfNeeded skips cleanup in that case.
     */
    private val apkDirectory get() = context.getExternalFilesDir(".")
    internal val apkDirectoryPath get() = "${apkDirectory}${File.separator}"
    private var monitorJob: Job? = null
    private var networkCheckJob: Job? = null

    /**
     * True only once version and link are loaded and nothing is downloading, downloaded or
     * installing, e.g. remote 42 over installed 41 gives true, remote 41 gives false.
     */
    internal val canStartUpdateDownloading: Boolean
        get() = with(state) {
            val remoteVersion = remoteVersionCode
            !needLoadRemoteVersion && !needLoadRemoteDownloadLink && remoteVersion != null && remoteVersion > appVersionCode && !remoteApkDownloading && !remoteApkDownloaded && !isInstallingUpdate
        }

    internal val canStartUpdateDownloadingAcceptedByUser: Boolean
        get() = (state.userAcceptDownloading || downloadUpdateAutomatically) && canStartUpdateDownloading

    /**
     * An unknown flying state (null) counts as not flying; product initialisation is required only
     * when the subclass asks for it.
     */
    internal val readyToUpdate: Boolean
        get() = state.readyToUpdate && djiManager.isFlying().isFlying != true && (!needProductConnectToInstallUpdate || djiManager.isProductInit())

    internal val readyToUpdateAcceptedByUser: Boolean
        get() = (state.userAcceptInstalling || installUpdateAutomatically) && readyToUpdate

    internal abstract val silentUpdateAvailable: Boolean

    protected abstract val appFlavor: String
    protected abstract val appName: String
    protected abstract val appVersionCode: Int
    protected abstract val applicationId: String
    internal abstract val visibleAppName: String
    protected abstract val updatesEnabled: Boolean
    protected abstract val installUpdateAutomatically: Boolean
    protected abstract val needProductConnectToInstallUpdate: Boolean
    protected abstract val downloadUpdateAutomatically: Boolean

    internal abstract fun silentUpdateAction(block: (Boolean) -> Unit)

    internal abstract suspend fun loadRemoteDownloadLink(): String?

    internal abstract suspend fun loadRemoteVersion(): Int?

    val lifecycleObserver: LifecycleEventObserver by lazy {
        // Maps lifecycle events to the updater's setup and teardown; other events are ignored.
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> init()
                Lifecycle.Event.ON_START -> onStart()
                Lifecycle.Event.ON_STOP -> onStop()
                Lifecycle.Event.ON_DESTROY -> destroy()
                else -> {}
            }
        }
    }

    private fun init() {
        // Cancels jobs from any earlier ON_CREATE so a second creation does not leave two polling
        // loops running.
        destroy()
        if (!updatesEnabled) {
            Timber.tag(TAG).d("updatesEnabled false, not executing update flow")
            return
        }
        // The handler logs any throwable escaping the loop, which ends the loop without crashing
        // the scope.
        monitorJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) {
            while (isActive) {
                checkState()
                delay(STATE_CHECK_INTERVAL)
            }
        }
        // Regaining the network triggers an immediate pass instead of waiting up to a full
        // interval; this can overlap with a loop pass.
        networkCheckJob = networkConnectivityManager.isNetworkAvailableFlow
            .onEach {
                if (it) checkState()
            }.catch { Timber.tag(TAG).e(it) }.launchIn(defaultCoroutineScope)
    }

    private fun destroy() {
        monitorJob.cancelCoroutine()
        monitorJob = null
        networkCheckJob.cancelCoroutine()
        networkCheckJob = null
        cancelScopes()
    }

    private fun onStart() {
        // A failed download leaves remoteApkDownloaded false, so canStartUpdateDownloading turns
        // true again and a later pass can re-enqueue it.
        downloadReceiver = DownloadReceiver {
            Timber.tag(TAG).d("downloadReceiver: download finished")
            val downloaded = isAppDownloaded()
            val message = if (downloaded) "Update downloaded" else "Update downloading failed"
            state = state.copy(remoteApkDownloading = false, remoteApkDownloaded = downloaded)
            toastUtils.showToast(message)
        }
        // Exported because the completion broadcast comes from the system DownloadManager, not
        // from this app.
        ContextCompat.registerReceiver(context, downloadReceiver ?: return, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED)
    }

    private fun onStop() {
        // Unregistering a receiver that was never registered throws; runCatching swallows that.
        runCatching { downloadReceiver?.let { context.unregisterReceiver(it) } }
        downloadReceiver = null
    }

    fun onDownloadUpdateAcceptedByUser() {
        // Records consent, then runs a pass at once rather than waiting for the next poll.
        state = state.copy(userAcceptDownloading = true)
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) { checkState() }
    }

    fun onInstallAcceptedByUser() {
        state = state.copy(userAcceptInstalling = true)
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) { checkState() }
    }

    /**
     * Order matters: version and link must be loaded before canStartUpdateDownloading can be true,
     * cleanup waits for the remote version, and syncing download status first keeps a finished
     * download from being enqueued again.
     */
    private suspend fun checkState() = safeLaunchOrNull {
        if (state.needLoadRemoteVersion) loadActualVersion()
        if (state.needLoadRemoteDownloadLink) loadDownloadLink()
        clearDownloadedApksIfNeeded()
        checkDownloadingStatus()
        val remoteVersion = state.remoteVersionCode
        if (remoteVersion != null && canStartUpdateDownloadingAcceptedByUser) downloadUpdate(remoteVersion)
        if (readyToUpdateAcceptedByUser) update()
    }

    /**
     * supervisorScope returns only after the children started inside it finish, so checkState sees
     * the loaded version on its next step.
     */
    internal suspend fun loadActualVersion() = supervisorScope { loadActualVersionSafeLaunch(this@AutoflyUpdater, Ref.ObjectRef()) }

    internal suspend fun loadDownloadLink() = supervisorScope { loadDownloadLinkSafeLaunch(this@AutoflyUpdater, Ref.ObjectRef()) }

    /**
     * Installs only a local file named for the remote version whose archive is the same package
     * with a higher version code; the installer is started on the main thread.
     */
    internal suspend fun update() {
        Timber.tag(TAG).i("Update, current code = ${appVersionCode}}")
        val apk = findUpdatePackage(state.remoteVersionCode)
        Timber.tag(TAG).i("Update APK file ${apk?.path}")
        if (apk != null && isUpdatePackage(apk)) {
            withContext(Dispatchers.Main) { installUpdateRC(apk) }
        } else {
            Timber.tag(TAG).w("Update, not update package.")
        }
    }

    // Queues the remote APK in the system DownloadManager; completion is reported to downloadReceiver
    internal suspend fun downloadUpdate(version: Int) = safeLaunchOrNull {
        // Without a link the pass ends with state unchanged and the next pass tries again.
        val downloadLink = state.remoteDownloadLink ?: return@safeLaunchOrNull
        val request = DownloadManager.Request(Uri.parse(downloadLink))
            .setTitle(visibleAppName)
            .setMimeType(MIME_TYPE)
            .setDestinationUri(Uri.parse(FILE_BASE_PATH + apkDirectoryPath + version.apkDownloadName()))
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Overwrites any earlier id, so only the latest download is tracked.
        downloadId = downloadManager.enqueue(request)
        state = state.copy(remoteApkDownloading = true)
    }

    /**
     * A version equal to or below the installed one yields null, e.g. installed 41 with version
     * 41; errors while listing the directory also yield null.
     */
    internal fun findUpdatePackage(version: Int? = null): File? {
        if (version == null || version <= appVersionCode) {
            Timber.tag(TAG).d("findUpdatePackage version $version null or lower that installed")
            return null
        }
        return try {
            val apk = FileHelper.innerFilesList(apkDirectory).find { it.name == version.apkDownloadName() }
            Timber.tag(TAG).d("findUpdatePackage: apk = $apk")
            apk?.takeIf { it.exists() }
        } catch (ex: Throwable) {
            null
        }
    }

    /**
     * Reads the archive's package name and long version code; an unparseable file gives null
     * archive info and so false.
     */
    private fun isUpdatePackage(file: File): Boolean {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val packageArchiveInfo = context.packageManager.getPackageArchiveInfo(file.canonicalPath, 0)
        val downloadedVersion = packageArchiveInfo?.let { PackageInfoCompat.getLongVersionCode(it) }
        val installedVersion = PackageInfoCompat.getLongVersionCode(packageInfo)
        Timber.tag(TAG).i("isUpdatePackage: installedInfo = $installedVersion; new version = $downloadedVersion; ${file.path}; current package = ${packageInfo.packageName}; new package = ${packageArchiveInfo?.packageName}")
        return packageArchiveInfo != null && packageInfo != null && packageArchiveInfo.packageName == packageInfo.packageName && installedVersion < PackageInfoCompat.getLongVersionCode(packageArchiveInfo)
    }

    private suspend fun installUpdateRC(apk: File) = supervisorScope { installUpdateRcSafeLaunch(this@AutoflyUpdater, apk) }

    /**
     * NEW_TASK is needed to start an activity from an Application context, and the read grant lets
     * the installer open the content URI built by FileProvider.
     */
    internal fun launchInstallIntent(apk: File? = null) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        if (apk?.exists() == true) {
            Timber.tag(TAG).i("launchInstallIntent update file exists, starting update intent")
            try {
                // The authority must match a provider declared for this applicationId, or
                // getUriForFile throws and the catch below reports the error.
                val uri = FileProvider.getUriForFile(context.applicationContext, applicationId + ".fileProvider", apk)
                intent.setDataAndType(uri, MIME_TYPE)
                toastUtils.showToast("Starting update..")
                context.startActivity(intent)
                // isInstallingUpdate blocks new downloads through canStartUpdateDownloading.
                state = state.copy(isInstallingUpdate = true, installationStartedTime = System.currentTimeMillis())
            } catch (ex: Exception) {
                toastUtils.showToast("Error at installing update: ${ex.message}")
                Timber.tag(TAG).e("Error at launchInstallIntent: ${ex.message}")
                state = state.copy(isInstallingUpdate = false)
            }
        } else {
            state = state.copy(isInstallingUpdate = false)
            toastUtils.showToast("Something when wrong when starting installing update")
            Timber.tag(TAG).w("launchInstallIntent file not exist, not updating")
        }
    }

    internal fun Int.apkDownloadName() = appName + appFlavor + "-" + this + ".apk"

    /**
     * Inverse of apkDownloadName: appName + appFlavor + "-42.apk" gives 42; without that prefix
     * substringAfter returns the whole name, toInt fails and the result is null.
     */
    private fun File.apkVersion() = try {
        name.substringAfter("$appName$appFlavor-").substringBefore(".apk").toInt()
    } catch (ex: Throwable) {
        null
    }

    /**
     * Marks the APK downloaded only when the file exists and DownloadManager reports success for
     * the current downloadId, which recovers a completion the receiver missed.
     */
    internal fun checkDownloadingStatus() {
        val version = state.remoteVersionCode
        if (version != null) {
            val apk = findUpdatePackage(version)
            val downloaded = isAppDownloaded()
            Timber.tag(TAG).i("checkDownloadingStatus: apk = ${apk != null}; isDownloaded = $downloaded; state downloaded = ${state.remoteApkDownloaded}")
            if (apk != null && downloaded && !state.remoteApkDownloaded) {
                Timber.tag(TAG).i("checkDownloadingStatus local apk found - set remote apk as downloaded")
                state = state.copy(remoteApkDownloaded = true, remoteApkDownloading = false)
            } else {
                Timber.tag(TAG).i("checkDownloadingStatus apk might me be still in progress or already downloaded")
            }
        }
    }

    /**
     * Only STATUS_SUCCESSFUL yields true; a failed download, a missing row or an absent status
     * column all yield false.
     */
    private fun isAppDownloaded(): Boolean {
        var isDownloaded = false
        if (downloadId != null) {
            val query = DownloadManager.Query().setFilterById(downloadId!!)
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val cursor: Cursor = downloadManager.query(query)
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                if (columnIndex >= 0) {
                    when (cursor.getInt(columnIndex)) {
                        DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING -> isDownloaded = false
                        DownloadManager.STATUS_SUCCESSFUL -> isDownloaded = true
                    }
                }
            }
            cursor.close()
        }
        return isDownloaded
    }

    internal fun clearDownloadedApksIfNeeded() {
        // Runs at most one cleanup job at a time, only after the remote version is known, and not
        // again once a pass has finished.
        if (!apkCleared && apkClearingJob?.isActive != true && state.remoteVersionCode != null) {
            apkClearingJob.cancelCoroutine()
            apkClearingJob = null
            apkClearingJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) {
                val version = state.remoteVersionCode
                if (version != null) {
                    val apks = apkDirectory?.let { FileHelper.innerFilesList(it) } ?: return@launch
                    apks.filter { it.extension == "apk" }.forEach { apk ->
                        val apkVersion = apk.apkVersion() ?: return@forEach
                        // With remote 42 and installed 41, files for 40 are deleted and 42 is
                        // kept; with installed 42, the 42 file is deleted too, since that version
                        // is already installed.
                        if (apkVersion < version || apkVersion == version && appVersionCode == version) apk.delete()
                    }
                    // Not reached when the directory is unavailable, so a later pass retries the
                    // cleanup.
                    apkCleared = true
                }
            }
        }
    }
}
