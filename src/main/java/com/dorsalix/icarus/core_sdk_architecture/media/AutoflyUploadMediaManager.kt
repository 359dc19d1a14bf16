package com.dorsalix.icarus.core_sdk_architecture.media

import android.app.Application
import android.os.Environment
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.cachedCompany
import com.dorsalix.icarus.core_common.extensions.mainFieldsString
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_common.safeLaunchOrElse
import com.dorsalix.icarus.core_common.safeLaunchWithRetry
import com.dorsalix.icarus.core_database.use_case.LibraryItemUseCase
import com.dorsalix.icarus.core_database.use_case.MediaMetadataUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.local.sync.LibraryItem
import com.dorsalix.icarus.core_models.rest.CreateFolderResponse
import com.dorsalix.icarus.core_models.rest.LibraryItemIdBody
import com.dorsalix.icarus.core_models.local.MediaFileSyncStatus
import com.dorsalix.icarus.core_common.lastModifiedSecure
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncFilesResult
import com.dorsalix.icarus.core_models.rest.toLibraryItem
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightJobsRepository
import com.dorsalix.icarus.core_sdk_architecture.loadRemoteTasksForJob
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import com.dorsalix.icarus.core_sdk_architecture.media.models.TurbineUploadStep
import com.dorsalix.icarus.core_sdk_architecture.mission.history.BladeInspectionResolver
import com.dorsalix.icarus.core_sdk_architecture.mission.history.BladeInspectionTarget
import com.dorsalix.icarus.core_sdk_architecture.mission.history.MissionsHistoryManager
import com.dorsalix.icarus.feature_aws.AutoflyIdentityManager
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.UploadFileStep
import com.dorsalix.icarus.feature_aws.shouldTriggerTokenRefresh
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.supervisorScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Subclasses supply the metadata lookup, folder creation and per-file upload. This class runs the
 * parallel upload and the folder mirroring.
 */
abstract class AutoflyUploadMediaManager(
    private val context: Application,
    internal val dataStoreRepository: DataStoreRepository,
    internal val dbManager: AutoflySyncDBManager,
    internal val metadataUseCase: MediaMetadataUseCase,
    private val identityRepository: IdentityRepository,
    internal val missionsHistoryManager: MissionsHistoryManager,
    private val jobsRepository: AutoflyFlightJobsRepository,
    internal val libraryItemDb: LibraryItemUseCase,
    internal val metadataFetcher: AutoflyMetadataFetcher,
    internal val networkConnectivityManager: NetworkConnectivityManager,
    internal val eventsManager: AutoflyEventsManager? = null
) {

    companion object {
        internal const val TAG = "AutoflyUploadMediaManager"
        /**
         * 5 minutes, which is 300 000 ms.
         */
        private const val NETWORK_WAIT_TIMEOUT_MS = 5 * 60_000L
        private const val NETWORK_POLL_INTERVAL_MS = 3_000L
        private const val NETWORK_WAIT_KEY = "__network_wait__"
        private const val STALL_CHECK_INTERVAL_MS = 5_000L
        private const val UPLOAD_STALL_TIMEOUT_MS = 60_000L
        private const val FOLDER_CREATE_TIMEOUT_MS = 45_000L
        private const val FOLDER_RETRY_DELAY_MS = 2_000L
        private const val RETRY_MAX_RETRIES = 3
        private const val MAX_INLINE_NETWORK_WAITS = 2
        private const val MAX_UPLOAD_RETRY_PASSES = 3
    }

    var syncSessionId: String? = null

    /** Mutex to prevent concurrent token refresh attempts. */
    private val tokenRefreshMutex = Mutex()

    /** Mutex to serialize metadata fetching. */
    private val metadataMutex = Mutex()

    /**
     * Tracks which file has claimed each metadata record (keyed by [usageKey]), so two
     * different files cannot be given the same metadata. Cleared when the upload flow completes.
     */
    internal val metadataUsedBy = mutableMapOf<String, String>()

    /**
     * Resolved from Koin on every access.
     */
    internal val apiInterface: ApiInterface
        get() = KoinJavaComponent.get(ApiInterface::class.java)

    /**
     * Empty when no company is cached.
     */
    internal suspend fun companyId() = dataStoreRepository.cachedCompany()?.id.orEmpty()


    internal abstract suspend fun getMetadataToMedia(file: AutoflyMedia): AutoflyMediaMetadata?

    internal abstract suspend fun createFolder(
        name: String,
        teamId: String,
        parentId: String? = null,
        location: String? = null
    ): CreateFolderResponse

    protected abstract suspend fun uploadFile(
        localMediaFile: AutoflyMedia,
        location: String? = null,
        parentId: String? = null,
        mediaMetadata: AutoflyMediaMetadata?
    ): Flow<UploadFileStep>

    /**
     * Creates a Flow that uploads the given files to the cloud service, recreating their
     * folder structure below the folder named [parentUploadName].
     *
     * @param filesToUpload List of files (or file containers) that need to be uploaded
     * @param parentUploadName The name of the parent folder of the whole upload session
     *
     * @return A Flow emitting SyncStep objects representing the current state of the upload process
     */
    fun uploadFolders(filesToUpload:List<AutoflyMedia> ,parentUploadName: String): Flow<SyncStep> = channelFlow {
        // A folder entry (a selected card folder) gives the media files beneath it; entries with no
        // file and files already synced are dropped before upload.
        val files = dbManager.filterNotSyncedFiles(filesToUpload.mapNotNull { it.file }
            .flatMap { if (it.isDirectory) FileHelper.innerMediaFilesList(it) else listOf(it) })
        // The local library is checked by name first, and a folder is created only when it is
        // missing. Without a folder, the whole flow fails.
        val parentFolder = getFolder(parentUploadName)
            ?: createFolderGuarded(parentUploadName, { awaitNetwork() }) {
                createFolder(parentUploadName, companyId()).toLibraryItem()
            }
            ?: throw IllegalStateException("Unable to create folder $parentUploadName")

        // Directories inside the session (not the temp root itself) get folders of their own
        val rootPath = tempFilesFolderPath
        // Any parent directory other than the temp root gets a mirrored folder. Files directly in
        // the root go into the session folder.
        val sessionDirPaths = files.mapNotNull { it.parentFile?.path }
            .filter { it != rootPath }
            .toSet()

        // This is the final pass, so unresolved folders fall back to the session root and the file
        // still uploads.
        val ctx = UploadPassContext(
            parentFolder = parentFolder,
            sessionDirPaths = sessionDirPaths,
            isFinalPass = true,
            createdFolders = ConcurrentHashMap(),
            folderCreationLock = ConcurrentHashMap(),
            turbineFolderLock = ConcurrentHashMap(),
            jobTasksCache = ConcurrentHashMap()
        )
        val resolver = missionsHistoryManager.newBladeInspectionResolver(files)
        uploadFilesParallel(files, resolver, ctx).collect { send(it) }
    }.onCompletion {
        // Runs on success, failure and cancellation, so the next session starts with a released
        // fetcher and no claimed metadata.
        metadataFetcher.release()
        metadataUsedBy.clear()
    }

    /**
     * Uploads files in parallel.
     * Uses async + awaitAll to ensure failures propagate to the caller,
     * unlike launch which silently swallows exceptions.
     */
    internal fun uploadFilesParallel(
        filesToUpload: List<File>,
        resolver: BladeInspectionResolver,
        ctx: UploadPassContext
    ): Flow<SyncStep> = channelFlow {
        val totalFiles = filesToUpload.size
        val result = SyncFilesResult(allFilesCount = totalFiles)
        val jobs = filesToUpload.mapIndexed { index, currentFile ->
            val media = AutoflyMedia(
                type = AutoflyMediaType.FILE,
                name = currentFile.name,
                syncStatus = MediaFileSyncStatus.DOWNLOADED,
                file = currentFile,
                createdAt = currentFile.lastModifiedSecure()
            )
            async {
                // The gate runs before folder resolution, so files wait for the network instead of
                // failing to create folders while offline.
                ensureNetworkGate(ctx)
                val parentFolder = resolveParentFolder(currentFile, resolver.resolve(currentFile), ctx)
                if (parentFolder == null) {
                    Timber.tag(TAG).i("Skipping file ${currentFile.name}: parent folder is null")
                    // Returning false skips only this file, and the other uploads continue.
                    result.addNotSyncedFile(media)
                    return@async false
                }
                uploadWithStallGuard(
                    autoflyMedia = media,
                    parentResponse = parentFolder,
                    mediaIndex = index,
                    totalFilesCount = totalFiles,
                    progressState = ctx.progressState
                ).also {
                    // An uploaded file is also recorded in the synced-files table, which later syncs
                    // and the folder list read.
                    if (it) {
                        result.addSyncedFile(media)
                        dbManager.addSyncedFile(media)
                    } else result.addNotSyncedFile(media)
                }
            }
        }

        // awaitAll propagates the first failure to the caller (unlike launch/join)
        jobs.awaitAll()
        // Sent once every upload has returned, even if some returned false. Only a thrown failure
        // prevents it.
        send(SyncStep.Finished(result))
    }

    /**
     * Resolves the cloud folder a file is uploaded into: the turbine folder chain for
     * blade inspections, otherwise the folder mirroring the file's local parent directory.
     */
    internal suspend fun ProducerScope<SyncStep>.resolveParentFolder(
        currentFile: File,
        target: BladeInspectionTarget?,
        ctx: UploadPassContext
    ): LibraryItem? {
        // Any failure other than cancellation becomes null here, instead of failing the whole
        // batch.
        val parentFolder: LibraryItem? = try {
            if (target != null) {
                resolveTurbineFolderChain(target, ctx)
            } else {
                val parentFile = currentFile.parentFile
                when {
                    parentFile == null -> ctx.parentFolder
                    // Keyed by the full path so same-named folders in different directories never collide
                    else -> ctx.createdFolders[parentFile.path]
                        ?: if (!ctx.sessionDirPaths.contains(parentFile.path)) ctx.parentFolder
                        else ordinalFolderDeferred(parentFile, ctx).await()
                }
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so that cancelling the upload is never turned into a null
            // folder.
            if (e is CancellationException) throw e
            Timber.tag(TAG).w("Error resolving folder for ${currentFile.name}: ${e.message}")
            null
        }
        // On the final pass, fall back to the session root instead of stranding the file.
        return parentFolder ?: if (ctx.isFinalPass) ctx.parentFolder else null
    }

    /**
     * Creates a folder, waiting for the network through [awaitNetworkGate] before each attempt.
     * Failures while offline wait for the network again; failures while online are retried
     * after a short delay.
     */
    internal suspend fun createFolderGuarded(
        logName: String,
        awaitNetworkGate: suspend () -> Boolean,
        create: suspend () -> LibraryItem?
    ): LibraryItem? {
        var attempts = 0
        var offlineWaits = 0
        while (true) {
            if (!awaitNetworkGate()) return null
            val created = try {
                // A 45 s timeout and a null result from create both count as failed attempts.
                withTimeoutOrNull(FOLDER_CREATE_TIMEOUT_MS) { create() }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Timber.tag(TAG).w("createFolderGuarded: $logName attempt failed: ${e.message}")
                null
            }
            if (created != null) return created

            // Connectivity is checked after the failure to decide which budget the failure is
            // charged to.
            if (!networkConnectivityManager.isNetworkAvailableNow()) {
                if (offlineWaits >= MAX_INLINE_NETWORK_WAITS) return null
                offlineWaits++
                Timber.tag(TAG).i("createFolderGuarded: $logName failed while offline, retry $offlineWaits after network returns")
                // Goes back to the network gate, which waits for connectivity before the next
                // attempt.
                continue
            }
            // Online failures allow 3 attempts in total, with 2 s between them. Offline failures
            // have a separate budget.
            if (attempts >= 2) return null
            attempts++
            delay(FOLDER_RETRY_DELAY_MS)
        }
    }

    internal suspend fun ProducerScope<SyncStep>.createFolderGuarded(
        logName: String,
        ctx: UploadPassContext,
        create: suspend () -> LibraryItem?
    ): LibraryItem? = createFolderGuarded(logName, {
        ensureNetworkGate(ctx)
        !ctx.networkGaveUp.get()
    }, create)

    /**
     * Returns the shared, lazily started creation of the folder mirroring [dirFile], so
     * concurrent uploads from the same directory create it only once.
     */
    internal fun ProducerScope<SyncStep>.ordinalFolderDeferred(
        dirFile: File,
        ctx: UploadPassContext
    ): Deferred<LibraryItem?> {
        val path = dirFile.path
        val name = dirFile.name
        // computeIfAbsent on the ConcurrentHashMap gives every caller for one path the same
        // deferred. It starts lazily, on the first await.
        return ctx.folderCreationLock.computeIfAbsent(path) {
            async(start = CoroutineStart.LAZY) {
                // A null parent completes with null, which evicts the entry so a later file can
                // retry.
                val parent = this@ordinalFolderDeferred.ordinalParentFolder(dirFile, ctx) ?: return@async null
                this@ordinalFolderDeferred.createFolderGuarded(name, ctx) {
                    // Location is the parent's location plus its id. For example, location "/a"
                    // with id "b" gives "/a/b".
                    createFolder(name, companyId(), parent.id, "${parent.location}/${parent.id}").toLibraryItem()
                }?.also { ctx.createdFolders[path] = it }
            }.also { it.evictOnUnsuccessfulCompletion(ctx.folderCreationLock, path) }
        }
    }

    /** Drops a failed or empty folder creation from [cache] so a later caller can try again. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun Deferred<LibraryItem?>.evictOnUnsuccessfulCompletion(
        cache: ConcurrentHashMap<String, Deferred<LibraryItem?>>,
        key: String
    ) {
        // A non-null cause covers both failure and cancellation. getCompleted is only reached on
        // normal completion, where it cannot throw. remove(key, value) leaves a newer deferred
        // stored under the same key untouched.
        invokeOnCompletion { e ->
            if (e != null || this@evictOnUnsuccessfulCompletion.getCompleted() == null) {
                cache.remove(key, this@evictOnUnsuccessfulCompletion)
            }
        }
    }

    /**
     * Walks up the directory tree one shared deferred per level, until it reaches a directory
     * outside the session. For example, with root/A/B/file, B waits for A, and A's parent is the
     * root, so A goes under the session folder.
     */
    internal suspend fun ProducerScope<SyncStep>.ordinalParentFolder(
        dirFile: File,
        ctx: UploadPassContext
    ): LibraryItem? {
        val parentFile = dirFile.parentFile ?: return ctx.parentFolder
        ctx.createdFolders[parentFile.path]?.let { return it }
        if (!ctx.sessionDirPaths.contains(parentFile.path) &&
            !parentFile.path.startsWith(tempFilesFolderPath + File.separator)
        ) return ctx.parentFolder
        return ordinalFolderDeferred(parentFile, ctx).await()
    }

    /**
     * Resolves (or creates) the job → task → blade → side folder chain. When a level cannot
     * be resolved, the final pass falls back to the deepest folder resolved so far.
     */
    private suspend fun ProducerScope<SyncStep>.resolveTurbineFolderChain(
        target: BladeInspectionTarget,
        ctx: UploadPassContext
    ): LibraryItem? {
        // Keys carry every ancestor id, so same-named blades or sides under different jobs or
        // tasks get separate entries. For example, job "j", task "t", blade "A" gives
        // "blade:j/t/A".
        val jobKey = "job:${target.jobId}"
        val jobFolder = turbineFolderDeferred(ctx, jobKey, TurbineUploadStep.JOB, target.jobName) {
            getOrCreateJobFolder(target, ctx.parentFolder, ctx.jobTasksCache)
        }.await() ?: return if (ctx.isFinalPass) ctx.parentFolder else null

        val taskKey = "task:${target.jobId}/${target.taskId}"
        val taskFolder = turbineFolderDeferred(ctx, taskKey, TurbineUploadStep.TASK, target.taskName) {
            getOrCreateTaskFolder(target, jobFolder, ctx.jobTasksCache)
        }.await() ?: return if (ctx.isFinalPass) jobFolder else null

        val bladeKey = "blade:${target.jobId}/${target.taskId}/${target.bladeName}"
        val bladeFolder = turbineFolderDeferred(ctx, bladeKey, TurbineUploadStep.BLADE, target.bladeName) {
            getOrCreateBladeFolder(target, taskFolder)
        }.await() ?: return if (ctx.isFinalPass) taskFolder else null

        val sideKey = "side:${target.jobId}/${target.taskId}/${target.bladeName}/${target.sideName}"
        val sideFolder = turbineFolderDeferred(ctx, sideKey, TurbineUploadStep.BLADE_SIDE, target.sideName) {
            getOrCreateSideFolder(target, bladeFolder)
        }.await() ?: return if (ctx.isFinalPass) bladeFolder else null

        return sideFolder
    }

    private fun ProducerScope<SyncStep>.turbineFolderDeferred(
        ctx: UploadPassContext,
        key: String,
        step: TurbineUploadStep,
        folderName: String,
        create: suspend () -> LibraryItem?
    ): Deferred<LibraryItem?> {
        return ctx.turbineFolderLock.computeIfAbsent(key) {
            async(start = CoroutineStart.LAZY) {
                this@turbineFolderDeferred.createFolderGuarded("$step $folderName", ctx, create)
            }.also { it.evictOnUnsuccessfulCompletion(ctx.turbineFolderLock, key) }
        }
    }

    private suspend fun getOrCreateJobFolder(
        target: BladeInspectionTarget,
        parentResponse: LibraryItem,
        jobTasksCache: ConcurrentHashMap<String, List<FlightTaskLite>>
    ): LibraryItem {
        val jobId = target.jobId
        // A missing remote job throws, which counts as a failed folder-creation attempt.
        val job = jobsRepository.loadRemoteJob(jobId)?.let { jobsRepository.jobById(jobId) }
            ?: throw IllegalStateException("remote job $jobId lookup failed")
        // Tasks are loaded once per job per pass. The task step reads this cache and always runs
        // after the job folder resolves.
        if (jobTasksCache[jobId] == null) {
            val tasks = if (jobsRepository.loadRemoteTasksForJob(jobId)) {
                jobsRepository.loadCachedTasksLiteForJob(jobId)
            } else {
                null
            }
            // Throwing makes this creation attempt fail, and createFolderGuarded may retry it.
            jobTasksCache[jobId] = tasks ?: throw IllegalStateException("tasks lookup for job $jobId failed")
        }
        // A link that does not resolve locally falls back to the folder made here for the job before
        job.libraryItemId?.let { libraryItemDb.getItem(it) ?: libraryItemDb.getItem(target.jobName, parentResponse.id) }?.let { return it }

        val response = createFolder(target.jobName, companyId(), parentResponse.id, "${parentResponse.location}/${parentResponse.id}")
        // The level argument increases down the chain: 0 job, 1 task, 2 blade, 3 side.
        libraryItemDb.addItem(response.toLibraryItem(0))
        if (job.libraryItemId == null) {
            // Link the newly created folder to the remote job
            safeLaunchWithRetry<Unit> { apiInterface.jobLibraryItemId(jobId, LibraryItemIdBody(response.id)) }
        }
        return response.toLibraryItem(0)
    }

    private suspend fun getOrCreateTaskFolder(
        target: BladeInspectionTarget,
        item: LibraryItem,
        jobTasksCache: ConcurrentHashMap<String, List<FlightTaskLite>>
    ): LibraryItem {
        val tasks = jobTasksCache[target.jobId]
            ?: throw IllegalStateException("tasks not loaded for job ${target.jobId}")
        val task = tasks.firstOrNull { it.id == target.taskId }
        task?.libraryItemId?.let { libraryItemDb.getItem(it) ?: libraryItemDb.getItem(target.taskName, item.id) }?.let { return it }

        val response = createFolder(target.taskName, companyId(), item.id, "${item.location}/${item.id}")
        libraryItemDb.addItem(response.toLibraryItem(1))
        if (task?.libraryItemId == null) {
            // Link the newly created folder to the remote task
            safeLaunchWithRetry<Unit> { apiInterface.taskLibraryItemId(target.taskId, LibraryItemIdBody(response.id)) }
        }
        return response.toLibraryItem(1)
    }

    private suspend fun getOrCreateBladeFolder(
        target: BladeInspectionTarget,
        item: LibraryItem
    ): LibraryItem {
        val bladeName = target.bladeName
        // The blade is looked up by serial first; a missing serial may arrive as "undefined"
        val serial = target.bladeSerial
            ?.takeIf { it.isNotBlank() && it.lowercase(Locale.ROOT) != "undefined" }
            ?: bladeName
        // Looks up the serial first, then the blade name, under the same parent. A new folder is
        // always named after the blade. For example, a serial of "undefined" or blank falls back
        // to the name.
        val existing = libraryItemDb.getItem(serial, item.id) ?: libraryItemDb.getItem(bladeName, item.id)
        if (existing != null) return existing

        val response = createFolder(bladeName, companyId(), item.id, "${item.location}/${item.id}")
        libraryItemDb.addItem(response.toLibraryItem(2))
        return response.toLibraryItem(2)
    }

    private suspend fun getOrCreateSideFolder(
        target: BladeInspectionTarget,
        item: LibraryItem
    ): LibraryItem {
        libraryItemDb.getItem(target.sideName, item.id)?.let { return it }

        val response = createFolder(target.sideName, companyId(), item.id, "${item.location}/${item.id}")
        libraryItemDb.addItem(response.toLibraryItem(3))
        return response.toLibraryItem(3)
    }

    internal suspend fun getFolder(name:String,parentId:String?=null): LibraryItem? {
        // Any error while reading the database yields null, so the caller creates the folder.
        return safeLaunchOrElse(null) { libraryItemDb.getItem(name, parentId) }
    }

    private suspend fun addMetadataToFileResult(autoflyMedia: AutoflyMedia): AddMetadataResult {
        // A media item without a file is never uploaded.
        if (autoflyMedia.file == null) return AddMetadataResult(false, null, null)
        val result = safeLaunchWithRetry<AddMetadataResult?> {
            AddMetadataResult(true, autoflyMedia.file, getMetadataToMedia(autoflyMedia))
        }
        // When the retried lookup yields null, the file is still uploaded, without metadata.
        return result ?: AddMetadataResult(false, autoflyMedia.file, null)
    }

    /**
     * Uploads [autoflyMedia] and cancels the upload once it has made no progress for
     * [UPLOAD_STALL_TIMEOUT_MS]. Returns whether the upload finished successfully.
     */
    internal suspend fun ProducerScope<SyncStep>.uploadWithStallGuard(
        autoflyMedia: AutoflyMedia,
        parentResponse: LibraryItem?,
        mediaIndex: Int,
        totalFilesCount: Int,
        progressState: ConcurrentHashMap<String, SyncStep>
    ): Boolean = coroutineScope {
        // Metadata lookup runs inside the watched job, so a lookup slower than 60 s counts as a
        // stall too. The watchdog checks every 5 s, so a stall is cancelled 60 to 65 s after the
        // last step.
        val lastActivity = AtomicLong(System.currentTimeMillis())
        // Written by the upload coroutine and read only after join, which orders the write before
        // the read.
        var finished: UploadFileStep.Finished? = null
        val upload = launch {
            uploadFileAddingMetadata(autoflyMedia, parentResponse).collect { step ->
                lastActivity.set(System.currentTimeMillis())
                if (step is UploadFileStep.Finished) finished = step
            }
        }
        val watchdog = launch {
            while (upload.isActive) {
                delay(STALL_CHECK_INTERVAL_MS)
                if (System.currentTimeMillis() - lastActivity.get() > UPLOAD_STALL_TIMEOUT_MS) {
                    Timber.tag(TAG).w("Upload of ${autoflyMedia.name} stalled, cancelling")
                    // Cancelling only the child lets join return with no Finished step, so the
                    // result is false and the scope does not fail.
                    upload.cancel()
                }
            }
        }
        upload.join()
        watchdog.cancel()
        // False when the upload stalled, failed, or ended without a Finished step.
        finished?.isSuccess == true
    }

    /**
     * Adds metadata to the media before uploading.
     */
    internal suspend fun uploadFileAddingMetadata(
        autoflyMedia: AutoflyMedia,
        parent: LibraryItem?
    ): Flow<UploadFileStep> {
        val addMetadataResult: AddMetadataResult = addMetadataToFileResult(autoflyMedia)
        Timber.tag(TAG).i("uploadFileAddingMetadata ${autoflyMedia.name} with metadata\n${addMetadataResult.metadata?.mainFieldsString()}")
        return flow {
            if (addMetadataResult.file != null) {
                emitAll(uploadFileWithRetry(autoflyMedia, parent, addMetadataResult.metadata))
            } else {
                // No throwable is attached, so this result never triggers a token refresh.
                emit(UploadFileStep.Finished(false))
            }
        }
    }

    /**
     * Uploads a file with automatic retry on authentication errors.
     * If the upload fails with an auth error, triggers a token refresh and retries.
     * Suspends until token refresh completes before retrying (no arbitrary delay).
     */
    internal fun uploadFileWithRetry(
        autoflyMedia: AutoflyMedia,
        parent: LibraryItem?,
        metadata: AutoflyMediaMetadata?
    ): Flow<UploadFileStep> = flow {
        var retryCount = 0

        while (true) {
            var uploadStep: UploadFileStep.Finished? = null
            try {
                uploadFile(autoflyMedia, parent?.let { "${it.location}/${it.id}" }, parent?.id, metadata)
                    .collect { step ->
                        when (step) {
                            is UploadFileStep.Finished -> {
                                // Finished is held back and only the last attempt's result is
                                // emitted. Progress steps from every attempt still pass through.
                                uploadStep = step
                            }
                            else -> emit(step)
                        }
                    }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                // Keeps a Finished step that arrived before the exception.
                if (uploadStep == null) {
                    uploadStep = UploadFileStep.Finished(false, e)
                }
            }

            // An upload stream that ends without a Finished step counts as a failure.
            val currentStep = uploadStep ?: UploadFileStep.Finished(false)

            // At most 3 token-refresh retries, so one file is tried up to 4 times. Failures
            // unrelated to auth are emitted at once.
            if (!currentStep.isSuccess && shouldTriggerTokenRefresh(currentStep.throwable) && retryCount < RETRY_MAX_RETRIES) {
                retryCount++
                Timber.tag(TAG).i("Upload failed with auth error for ${autoflyMedia.name}, waiting for token refresh (attempt: $retryCount)")
                awaitTokenRefresh()
                continue
            }

            emit(currentStep)
            return@flow
        }
    }


    /**
     * Waits for token refresh to complete without arbitrary delays.
     * Uses a mutex to prevent multiple concurrent refresh attempts.
     * Checks if session is already valid before triggering new refresh.
     */
    internal suspend fun awaitTokenRefresh() {
        // Parallel uploads hitting auth errors queue here. The first one refreshes, and later ones
        // usually find a valid session and return without refreshing again.
        tokenRefreshMutex.withLock {
            // Check if session is already valid (another thread may have refreshed)
            if (identityRepository.isSignedIn() && !identityRepository.isRefreshingSession() && !AutoflyIdentityManager.needRefreshSession) {
                Timber.tag(TAG).d("awaitTokenRefresh: session already valid, skipping refresh")
                return
            }

            // Trigger token refresh
            if (!identityRepository.isRefreshingSession()) {
                // The flag is set only when no refresh is already running.
                AutoflyIdentityManager.needRefreshSession = true
            }
            Timber.tag(TAG).i("awaitTokenRefresh: refreshing session...")

            // Wait for refresh to complete
            identityRepository.checkSession(true)

            Timber.tag(TAG).i("awaitTokenRefresh: session refresh completed, isSignedIn = ${identityRepository.isSignedIn()}")
        }
    }

    /**
     * Suspends until the device has Internet. Returns `true` when online (immediately if
     * it already is) or `false` if still offline after `timeoutMs` (~5 min).
     *
     * Suspending (not blocking): it polls the connectivity with `delay`.
     */
    internal suspend fun awaitNetwork(timeoutMs: Long = NETWORK_WAIT_TIMEOUT_MS): Boolean {
        // Returns at once when already online, with no logging or delay.
        if (networkConnectivityManager.isNetworkAvailableNow()) return true
        Timber.tag(TAG).i("awaitNetwork: offline, waiting up to ${timeoutMs}ms for the network")
        val online = withTimeoutOrNull(timeoutMs) {
            // Polls every 3 s, so the default 300 000 ms wait is about 100 checks.
            while (!networkConnectivityManager.isNetworkAvailableNow()) delay(NETWORK_POLL_INTERVAL_MS)
            true
        } ?: false
        // A final check covers the network coming back just as the timeout expires.
        return online || networkConnectivityManager.isNetworkAvailableNow()
    }

    /**
     * Suspends if no network is available, emitting a
     * [SyncStep.WaitingForNetwork] through the channelFlow until connectivity
     * is restored.
     *
     * Uses a shared [NETWORK_WAIT_KEY] entry in the progress state so it
     * doesn't overwrite per-file upload progress entries. The entry is removed
     * only when the **last** waiter resumes.
     */
    internal suspend fun ProducerScope<SyncStep>.ensureNetworkGate(ctx: UploadPassContext) {
        // Once the network wait has timed out for this pass, every later caller goes ahead without
        // waiting.
        if (networkConnectivityManager.isNetworkAvailableNow() || ctx.networkGaveUp.get()) return
        try {
            ctx.networkWaiters.incrementAndGet()
            ctx.progressState[NETWORK_WAIT_KEY] = SyncStep.WaitingForNetwork
            // trySend never suspends, so these status updates are best effort.
            trySend(SyncStep.ParallelStep(ctx.progressState.values.toList()))
            if (!awaitNetwork()) {
                // Later callers skip the wait instead of blocking for another timeout each.
                ctx.networkGaveUp.set(true)
            }
        } finally {
            // Only the last waiter to resume removes the shared entry, so a waiter leaving early
            // does not clear the status while others still wait.
            if (ctx.networkWaiters.decrementAndGet() == 0) {
                ctx.progressState.remove(NETWORK_WAIT_KEY)
            }
            trySend(SyncStep.ParallelStep(ctx.progressState.values.toList()))
        }
    }

    internal fun deleteTempFile(currentFile: File?): Result<Boolean?> {
        return runCatching {
            currentFile?.deleteRecursively()
        }
    }

    /**
     * Falls back to shared external storage when the app's external cache directory is
     * unavailable. The path is recomputed on every access.
     */
    internal val tempFilesFolderPath
        get() = context.externalCacheDir?.absolutePath?.let {
            "$it${File.separator}SyncTemp"
        } ?: "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}SyncTemp"


    /**
     * Returns the metadata matching the given file name, index and creation time, or
     * `null` if none was found. Metadata already claimed by a different file is skipped.
     *
     * Serialized by [metadataMutex].
     */
    suspend fun getMetadataByData(
        fileName: String,
        fileIndex: Int?,
        createdAt: Long?
    ): AutoflyMediaMetadata? {
        // Lookups run one at a time against the shared fetcher.
        return metadataMutex.withLock {
            val result = Ref.ObjectRef<AutoflyMediaMetadata?>()
            supervisorScope {
                launchMetadataLookup(result, 0, this@AutoflyUploadMediaManager, fileName, fileIndex, createdAt)
            }
            result.element
        }
    }

    /**
     * Whether a *different* file has already claimed the metadata identified by [key].
     * A file never conflicts with itself.
     */
    internal fun metadataUsedByOther(key: String, fileName: String): Boolean =
        key in metadataUsedBy && metadataUsedBy[key] != fileName

    /**
     * The key identifying a metadata record: its library item id, or `"local:{id}"` when it
     * has none. `null` when the record has neither.
     */
    internal fun AutoflyMediaMetadata.usageKey(): String? {
        // Prefers the library item id. Local ids get a "local:" prefix, so id 42 becomes
        // "local:42" and cannot collide with a library id.
        val libraryItemId = libraryItemId
            ?: return id?.let { "local:$it" }

        return libraryItemId
    }

}
