/*
 * Runs a media sync as a foreground data-sync service and mirrors its progress in one ongoing
 * notification. start packs the mode name, the reset flag and the type ordinal into an intent.
 * onStartCommand decodes them, creates the channels, builds the progress notification, promotes
 * the service to foreground and then calls either syncSD for FILE or syncWithSDK. Progress comes
 * from the repository's syncStepFlow, collected in onCreate, while the FILE result comes through
 * onSyncResult and the syncResultListener. The success and failure paths show a final notification
 * and then call stop, and the shared destroyCalled flag turns notification updates into no-ops
 * after onDestroy.
 */
package com.dorsalix.icarus.ui_media

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.BaseActivity
import com.dorsalix.icarus.core_common.ServiceStateTracker
import com.dorsalix.icarus.core_common.helpers.NotificationHelper
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaRepository
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyUploadMediaManager
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.models.LoadFilesProgress
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber

class SyncMediaService : LifecycleService() {

    private val mediaRepository: AutoflyMediaRepository<*> by inject()
    private val uploadManager: AutoflyUploadMediaManager by inject()
    /**
     * Set by initMode on every start command, before any notification method reads it.
     * showCompleteNotification and showErrorNotification pick their message from it.
     */
    private lateinit var mode: SyncMode
    /**
     * Passed unchanged to syncWithSDK. It defaults to true when the extra or the intent is
     * missing.
     */
    private var needToResetModeOnFinish = true
    /**
     * Replaced by createNotification whenever the text switches between download and upload. The
     * update methods change this same builder, so progress carries over until it is replaced.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var notificationHelper: NotificationHelper? = null
    private var notificationManager: NotificationManager? = null
    /**
     * Decoded from the ordinal extra in onStartCommand and used only to choose between syncSD and
     * syncWithSDK.
     */
    private lateinit var type: AutoflyMediaType
    private var uploadListener: ((LoadFilesProgress) -> Unit)? = null
    private var syncResultListener: ((SyncResult) -> Unit)? = null

    companion object {

        const val ARG_SYNC_MODE = "sync_mode"
        const val ARG_RESET_MODE_ON_FINISH = "reset_mode_on_finish"
        const val ARG_SYNC_TYPE = "sync_type"
        private const val TAG = "SyncMediaService"

        private const val CHANNEL_NAME_SYNC = "Sync media"
        private const val CHANNEL_NAME_SYNC_STATUS = "Sync status info"

        private const val NOTIFICATION_ID = 13
        /**
         * Lives in the companion, so it is shared by every instance in the process rather than
         * held per service object. onDestroy sets it and onStartCommand clears it, and
         * isServiceActive reads it.
         */
        private var destroyCalled = false

        fun instance(
            context: Context,
            mode: SyncMode,
            resetModeOnFinish: Boolean,
            type: AutoflyMediaType
        ): Intent {
            // The mode travels as its enum name and the type as its ordinal, which matches how
            // initMode and onStartCommand decode them.
            return Intent(context, SyncMediaService::class.java).apply {
                putExtra(ARG_SYNC_MODE, mode.name)
                putExtra(ARG_RESET_MODE_ON_FINISH, resetModeOnFinish)
                putExtra(ARG_SYNC_TYPE, type.ordinal)
            }
        }

        fun start(
            context: Context,
            mode: SyncMode,
            resetModeOnFinish: Boolean,
            type: AutoflyMediaType
        ): Boolean {
            // Starting a foreground service may not be allowed here and then throws
            // IllegalStateException. Log it and report failure to the caller instead of crashing.
            return try {
                ContextCompat.startForegroundService(
                    context,
                    instance(
                        context = context,
                        mode = mode,
                        resetModeOnFinish = resetModeOnFinish,
                        type = type
                    )
                )
                true
            } catch (e: IllegalStateException) {
                Timber.tag(TAG).e(e, "Sync service start not allowed")
                false
            }
        }

        /**
         * This stops the service from outside, so it does not run the listener cleanup in the
         * instance's stop; onDestroy clears the listeners in that case.
         */
        fun stop(context: Context) = context.stopService(Intent(context, SyncMediaService::class.java))
    }

    private fun initMode(intent: Intent?) {
        // A missing intent or an unrecognised name falls back to ALL, so the lateinit mode is
        // always set before it is used.
        this.mode = when (intent?.getStringExtra(ARG_SYNC_MODE)) {
            SyncMode.DOWNLOAD.name -> SyncMode.DOWNLOAD
            SyncMode.UPLOAD.name -> SyncMode.UPLOAD

            else -> SyncMode.ALL
        }
    }

    private fun isServiceActive(): Boolean {
        return !destroyCalled
    }

    override fun onCreate() {
        super.onCreate()
        ServiceStateTracker.registerService(SyncMediaService::class.java)
        notificationHelper = NotificationHelper(this)

        // Collect the sync steps while started and mirror them in the notifications.
        val syncStepFlow = mediaRepository.syncStepFlow
        // repeatOnLifecycle cancels collection when the service leaves STARTED and restarts it on
        // re-entry. The empty catch swallows upstream errors, which ends collection for that round
        // without crashing the service.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                syncStepFlow
                    .catch { }
                    .collect { step ->
                        when (step) {
                            is SyncStep.UploadingFile -> {
                                val current = step.progress.currentIndex
                                val total = step.progress.totalFilesCount
                                if (current != null && total != null) {
                                    // The percentage is computed in float, so for example current
                                    // 3 and total 4 gives 3 / 4.0 * 100 = 75. Integer division
                                    // would give 0 here.
                                    onUploadProgress((current / total.toFloat() * 100f).toInt())
                                }
                            }

                            is SyncStep.DownloadingFile -> {
                                val current = step.progress.currentIndex
                                val total = step.progress.totalFilesCount
                                if (current != null && total != null) {
                                    updateDownloadNotification(current, total)
                                }
                            }

                            is SyncStep.FilesDownloaded -> {
                                // When an upload follows the downloads, the builder is rebuilt
                                // with upload text and the bar is reset to 0. Later UploadingFile
                                // steps then update the correct wording.
                                if (step.isUploadingNext) {
                                    createNotification(isDownload = false)
                                    updateUploadNotification(0)
                                }
                            }

                            is SyncStep.Finished -> {
                                step.syncResult.let {
                                    // Either a non-null errorResult or a false syncSuccess counts
                                    // as failure, so success requires both.
                                    if (it.errorResult != null || !it.syncSuccess) {
                                        showErrorNotification(it.errorResult?.errorMessage)
                                        stop()
                                    } else {
                                        showCompleteNotification()
                                        stop()
                                    }
                                }
                            }

                            else -> Unit
                        }
                    }
            }
        }
        // The FILE path's result (syncSD) arrives on onSyncResult and goes to syncResultListener.
        lifecycleScope.launch {
            // This collector runs outside repeatOnLifecycle and stays active as long as
            // lifecycleScope. Null results are skipped. Results also reach no one until
            // onStartCommand sets the listener for the FILE type.
            mediaRepository.onSyncResult.collect { result -> result?.let { syncResultListener?.invoke(it) } }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        initMode(intent)
        // This clears the shared flag left by an earlier destroyed instance, which re-enables the
        // notification updates.
        destroyCalled = false

        // When the intent is non-null, getIntExtra returns its default 0 and indexes entries
        // directly. Only a null intent reaches the FILE branch.
        this.type = intent?.getIntExtra(ARG_SYNC_TYPE, 0).let {
            if (it == null) AutoflyMediaType.FILE
            else AutoflyMediaType.entries[it]
        }
        this.needToResetModeOnFinish = intent?.getBooleanExtra(ARG_RESET_MODE_ON_FINISH, true) ?: true

        // The update and cancel calls go through this reference. Before it is set, they silently
        // do nothing.
        notificationManager = getSystemService(NotificationManager::class.java)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // These channel IDs must match the ID passed to NotificationCompat.Builder in
            // createNotification and the ones NotificationHelper uses for the final messages.
            notificationHelper?.createNotificationChannel(
                "syncServiceChannel",
                CHANNEL_NAME_SYNC
            )
            notificationHelper?.createNotificationChannel(
                "completeMessagesChannel",
                CHANNEL_NAME_SYNC_STATUS
            )
        }
        // Build the initial notification before promoting the service to foreground.
        createNotification(isDownload = this.mode == SyncMode.DOWNLOAD)
        // Promote to foreground before starting the sync; abort if that is not allowed.
        if (!startForegroundSafely()) return START_NOT_STICKY

        // The listener is assigned before syncSD runs, so a result emitted right away still finds
        // a handler.
        if (this.type == AutoflyMediaType.FILE) {
            syncResultListener = { syncResult ->
                if (syncResult.throwable != null) {
                    showErrorNotification(syncResult.throwable?.errorMessage)
                    stop()
                } else {
                    showCompleteNotification()
                    stop()
                }
            }
            // This call is not awaited. The outcome arrives later through onSyncResult.
            mediaRepository.syncSD(mediaRepository.filesToSync)
        } else {
            mediaRepository.syncWithSDK(needToResetModeOnFinish, mode)
        }

        // NOT_STICKY keeps the system from recreating the service after it is killed. A restart
        // with a null intent would otherwise fall back to ALL and FILE.
        return START_NOT_STICKY
    }

    /**
     * Promotes the service to foreground. On failure shows an error, stops the service
     * and returns false.
     */
    @SuppressLint("ForegroundServiceType")
    private fun startForegroundSafely(): Boolean {
        // A null builder means createNotification has not run. The method then returns false
        // without reaching stop, so onStartCommand returns with no sync started.
        val notification = notificationBuilder?.build() ?: return false
        return try {
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                notification,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The type passed here has to be declared for the service in the manifest, or
                    // the platform rejects the call.
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                } else {
                    // No foreground service type before API 29.
                    0
                }
            )
            true
        } catch (e: IllegalStateException) {
            // Start was not allowed.
            Timber.tag(TAG).e(e, "startForeground not allowed, sync aborted")
            // mode is already set and the channels exist at this point, so the error notification
            // has everything it needs.
            showErrorNotification()
            stop()
            false
        } catch (e: SecurityException) {
            // A foreground-service permission required by the declared type was not granted.
            Timber.tag(TAG).e(e, "startForeground missing permission, sync aborted")
            showErrorNotification()
            stop()
            false
        }
    }

    @SuppressLint("ForegroundServiceType")
    override fun onTimeout(startId: Int, fgsType: Int) {
        // The foreground time limit was reached; stop cleanly.
        Timber.tag(TAG).w("dataSync foreground time limit reached, sync stopped")
        // The system calls this when the foreground time limit for the type is reached. The
        // service has to stop soon afterwards, which stop does.
        showErrorNotification()
        stop()
    }

    // ===================== Upload Notification Methods =====================

    fun onUploadProgress(percentDone: Int) {
        // Upload progress arriving after onDestroy is dropped here.
        if (!isServiceActive()) return
        updateUploadNotification(percentDone)
    }

    // ===================== Notification Management =====================

    /**
     * Create notification builder
     */
    fun createNotification(isDownload: Boolean = true) {
        // The bar starts at 0 of 100, and setOnlyAlertOnce keeps the repeated progress updates
        // from alerting again.
        notificationBuilder = NotificationCompat
            .Builder(this, "syncServiceChannel")
            .setContentTitle(getString(R.string.syncing_files))
            .setContentText(
                getString(
                    if (isDownload)
                        R.string.syncing_donwloading_to_device
                    else
                        R.string.syncing_uploading_to_device
                )
            )
            .setSmallIcon(R.drawable.ic_autofly_logo)
            .setProgress(100, 0, false)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
    }

    /**
     * Update download progress notification
     */
    fun updateDownloadNotification(currentIndex: Int, totalCount: Int) {
        if (!isServiceActive()) return

        // For example, index 5 of 20 gives 25. The value is truncated, not rounded.
        val donePercentage = (currentIndex / totalCount.toFloat() * 100.0).toInt()
        notificationBuilder?.setProgress(100, donePercentage, false)
        notificationBuilder?.setContentText(getString(R.string.syncing_donwloading_to_device))
        val notification = notificationBuilder?.build()
        if (notification != null) {
            // Reusing NOTIFICATION_ID replaces the foreground notification in place.
            notificationManager?.notify(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Update upload progress notification
     */
    fun updateUploadNotification(donePercentage: Int) {
        if (!isServiceActive()) return
        notificationBuilder?.setProgress(100, donePercentage, false)
        notificationBuilder?.setContentText(getString(R.string.syncing_uploading_to_device))
        val notification = notificationBuilder?.build()
        if (notification != null) {
            notificationManager?.notify(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Show sync complete notification
     */
    fun showCompleteNotification() {
        if (!isServiceActive()) return
        // The progress notification is cancelled before the helper posts its completion message.
        notificationManager?.cancel(NOTIFICATION_ID)
        when (mode) {
            SyncMode.ALL -> notificationHelper?.showAllSyncedNotification()
            SyncMode.DOWNLOAD -> notificationHelper?.showDownloadCompletionNotification()
            SyncMode.UPLOAD -> notificationHelper?.showUploadCompletionNotification()
        }
    }

    /**
     * Show error notification
     */
    fun showErrorNotification(content: String? = null) {
        if (!isServiceActive()) return
        notificationManager?.cancel(NOTIFICATION_ID)
        // A null content falls back to a mode-specific default string. The title is the same in
        // every mode.
        when (mode) {
            SyncMode.ALL -> notificationHelper?.showErrorNotification(
                getString(R.string.sync_failed),
                content ?: getString(R.string.error_happened),
                errorContentIntent()
            )

            SyncMode.DOWNLOAD -> notificationHelper?.showErrorNotification(
                getString(R.string.sync_failed),
                content ?: getString(R.string.download_failed),
                errorContentIntent()
            )

            SyncMode.UPLOAD -> notificationHelper?.showErrorNotification(
                getString(R.string.sync_failed),
                content ?: getString(R.string.upload_failed),
                errorContentIntent()
            )
        }
    }

    /**
     * This launcher-style intent for BaseActivity is handed to the helper along with each error
     * notification.
     */
    private fun errorContentIntent() = Intent(this, BaseActivity::class.java).apply {
        action = Intent.ACTION_MAIN
        addCategory(Intent.CATEGORY_LAUNCHER)
    }

    /**
     * Stop service and cleanup
     */
    fun stop() {
        // Clearing the listener stops a late onSyncResult emission from calling stop again or
        // posting another notification.
        uploadListener = null
        syncResultListener = null
        // REMOVE takes the service out of the foreground and removes the progress notification.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        destroyCalled = true
        uploadListener = null
        syncResultListener = null

        // By this point stop has usually already removed the notification. DETACH leaves any
        // remaining notification in place instead of removing it. The stopSelf call here has no
        // further effect because the service is already being destroyed.
        stopForeground(STOP_FOREGROUND_DETACH)
        stopSelf()
        ServiceStateTracker.unregisterService(SyncMediaService::class.java)
        super.onDestroy()
    }
}
