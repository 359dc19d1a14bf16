package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.mainFieldsString
import com.dorsalix.icarus.core_common.safeLaunch
import com.dorsalix.icarus.core_common.safeLaunchOrElse
import com.dorsalix.icarus.core_common.safeLaunchOrNull
import com.dorsalix.icarus.core_database.use_case.MediaMetadataUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import kotlin.math.absoluteValue
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlin.jvm.internal.Ref
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncSDKManager
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

abstract class AutoflyMediaExifManager(
    private val djiManager: AutoflyDJIManager,
    internal val exifDataSource: AutoflyExifDataSource,
    internal val mediaMetadataUseCase: MediaMetadataUseCase,
    internal val dataStoreRepository: DataStoreRepository,
    internal val eventsManager: AutoflyEventsManager,
) : BaseManager() {
	private var countdownJob: Job? = null

	private val stateLock = Any()

	var isUpdatingFilesMetadata: Boolean = false
		set(value) {
			field = value
			_isUpdatingFilesMetadataFlow.value = value
		}

	val lifecycleObserver by lazy {
		LifecycleEventObserver { _, event ->
			when (event) {
				Lifecycle.Event.ON_CREATE -> onCreate()
				Lifecycle.Event.ON_DESTROY -> onDestroy()
				else -> {}
			}
		}
	}

	/**
	 * Must stay below isUpdatingFilesMetadata: this initializer reads that property's starting
	 * value. Property initializers write the backing field directly and skip the setter, so the
	 * setter never touches this flow before it exists.
	 */
	private val _isUpdatingFilesMetadataFlow: MutableStateFlow<Boolean> = MutableStateFlow(isUpdatingFilesMetadata)

	val isUpdatingFilesMetadataFlow: StateFlow<Boolean> = _isUpdatingFilesMetadataFlow.asStateFlow()

	var state = MetadataUpdateState()
		private set(value) {
			field = value
			_stateFlow.value = value
		}

	/**
	 * Same ordering rule as the flag flow: it is seeded from state, so it must be declared after
	 * it.
	 */
	private val _stateFlow: MutableStateFlow<MetadataUpdateState> = MutableStateFlow(state)

	val stateFlow: StateFlow<MetadataUpdateState> = _stateFlow.asStateFlow()

	private fun onCreate() {
		// Listening follows drone connection. Errors in the flow are logged, and collection then
		// ends.
		djiManager.isProductConnectedFlow.onEach { isConnected ->
			if (isConnected) {
				startListeningMediaCreation()
			} else {
				stopListeningMediaCreation()
			}
		}.catch { Timber.tag(TAG).e(it) }.launchIn(defaultCoroutineScope)
	}

	private fun onDestroy() {
		stopListeningMediaCreation()
		cancelScopes()
	}


	/**
	 * Starts listening for newly created media; handled in the manager implementations.
	 */
	abstract fun startListeningMediaCreation()

	/**
	 * Stops listening for newly created media; handled in the manager implementations.
	 */
	abstract fun stopListeningMediaCreation()


	/**
	 * Pulls a page of media files; handled in the manager implementations.
	 */
	abstract suspend fun getMediaSnapshot(fileIndex: Int, count: Int): List<MediaFileExifMapper>?

	/**
	 * Resets the media mode of the drone.
	 */
	abstract suspend fun resetMediaMode()

	fun onNewMediaCreated(mediaIndex: Int, createdAt: Long) {
		ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) {
			onNewMediaCreatedCoroutine(mediaIndex, createdAt)
		}
	}

	/**
	 * Pulls media files from the drone and maps them to their corresponding metadata from TDM API.
	 *
	 * @param snapshot Optional pre-fetched media files.
	 *   When not empty the drone pull is skipped.
	 */
	suspend fun updateMediaMetadataInstances(
		snapshot: List<MediaFileExifMapper>? = null,
		needResetMediaMode: Boolean = true,
	) = withTimeoutOrNull(UPDATE_META_TIMEOUT) {
		isUpdatingFilesMetadata = true
		startCountdown()
		// Starts a fresh state, so the total and progress from a previous run do not carry over.
		synchronized(stateLock) { state = MetadataUpdateState(step = MetadataUpdateStep.PULLING_MEDIA) }

		// Null when the lookup fails. The page check below then treats every page as newer than
		// anything mapped.
		val lastMapped = safeLaunchOrNull {
			dataStoreRepository.getLong("metadata_mapping_last_mapped_photo_time")
		}
		val initPullPageSize = getInitMediaPullPageSize()
		val page = minOf(initPullPageSize, INIT_PULL_PAGE_SIZE)

		// Use the provided snapshot when it is not empty, otherwise pull from the drone.
		var mediaFilesPage: List<MediaFileExifMapper> = snapshot
			?.takeIf { it.isNotEmpty() }
			?: withTimeoutOrNull(PULL_SNAPSHOT_TIMEOUT) { getMediaSnapshot(DEFAULT_PULL_FROM_INDEX, page) }
			?: run {
				isUpdatingFilesMetadata = false
				stopCountdown()
				if (needResetMediaMode) resetMediaMode()
				return@withTimeoutOrNull
			}

		updateMediaMetadataInBatches(mediaFilesPage)

		val freshCreatedAts = mediaFilesPage.mapNotNull { it.createdAt }
		val newestFetchedAt = freshCreatedAts.maxOrNull()
		val oldestFetchedAt = freshCreatedAts.minOrNull()

		// A full page that does not reach the last mapped media means older pages still need pulling.
		val needMorePages = (lastMapped == null || oldestFetchedAt == null || lastMapped < oldestFetchedAt)
				&& (mediaFilesPage.size == 1000 || mediaFilesPage.size == page)

		var pagePullFailed = false

		if (needMorePages) {
			do {
				// The next pull starts from the lowest fileIndex on the current page. A page with
				// no indexes ends the loop.
				val fileIndexToTakeFrom = mediaFilesPage.mapNotNull { it.fileIndex }.minOrNull() ?: break

				mediaFilesPage = withTimeoutOrNull(PULL_SNAPSHOT_TIMEOUT) {
					getMediaSnapshot(
						fileIndex = fileIndexToTakeFrom,
						count = DEFAULT_MEDIA_MAPPING_PULL_PAGE_SIZE
					)
				} ?: emptyList<MediaFileExifMapper>().also { pagePullFailed = true }

				// A timed-out or empty pull ends paging.
				if (mediaFilesPage.isEmpty()) break

				updateMediaMetadataInBatches(mediaFilesPage)
			} while (mediaFilesPage.size >= 1000)
		}

		if (needResetMediaMode) resetMediaMode()

		val mappingCompleted = isUpdatingFilesMetadata && !pagePullFailed
		isUpdatingFilesMetadata = false

		if (mappingCompleted) {
			dataStoreRepository.setBoolean("metadata_mapping_completed", true)

			// Falls back to the current time when no pulled file had a createdAt.
			dataStoreRepository.setLong(
				"metadata_mapping_last_mapped_photo_time",
				newestFetchedAt ?: System.currentTimeMillis()
			)

			eventsManager.provideEvent(AutoflyEvent.MetadataMappingCompleted)
		}

		stopCountdown()
	}.also {
		if (it == null) {
			isUpdatingFilesMetadata = false
			stopCountdown()
			if (needResetMediaMode) resetMediaMode()
		}
	}

	private suspend fun getInitMediaPullPageSize(): Int {
		val pageSize = safeLaunchOrNull {
			val attempts = mediaMetadataUseCase.getMetadataCount()
			// Only a single saved row whose fileIndex and createdAt both equal
			// DEFAULT_PULL_FROM_INDEX keeps the initial page size. Any other count or row uses
			// DEFAULT_PULL_PAGE_SIZE.
			if (attempts == 1) {
				val newest = mediaMetadataUseCase.getMetadata(Long.MIN_VALUE, Long.MAX_VALUE).maxByOrNull { it.createdAt ?: Long.MIN_VALUE }
				if (newest != null && newest.fileIndex == DEFAULT_PULL_FROM_INDEX
					&& newest.createdAt == DEFAULT_PULL_FROM_INDEX.toLong()
				) {
					INIT_PULL_PAGE_SIZE
				} else {
					DEFAULT_PULL_PAGE_SIZE
				}
			} else {
				DEFAULT_PULL_PAGE_SIZE
			}
		}

		// If the lookup fails, the initial page size is used.
		return pageSize ?: INIT_PULL_PAGE_SIZE
	}

	private suspend fun updateMediaMetadataInBatches(
		mediaFilesPage: List<MediaFileExifMapper>,
	) {
		mediaFilesPage.chunked(METADATA_BATCH_SIZE).forEach { chunk ->
			if (!isUpdatingFilesMetadata) return
			updateMediaMetadataPage(chunk)
		}
	}

	/**
	 * Enriches a page of drone media files with metadata from TDM API.
	 *
	 * @param mediaFilesPage List of media files from the drone
	 */
	private suspend fun updateMediaMetadataPage(
		mediaFilesPage: List<MediaFileExifMapper>,
	) {
		if (mediaFilesPage.isEmpty()) return

		val createdAtList = mediaFilesPage.mapNotNull { it.createdAt }
		val mediaStartTime = createdAtList.minOrNull()
		val maxEndTime = createdAtList.maxOrNull()

		if (mediaStartTime == null || maxEndTime == null) return

		// Widens the time range on both ends
		val timeBuffer = 2000L

		// Pads the query by 2 s on each side. Files created from 10000 to 50000 query 8000 to
		// 52000.
		val savedMetadataListForPage = getMetadataForTimeRange(
			startTime = mediaStartTime - timeBuffer,
			endTime = maxEndTime + timeBuffer,
		)

		printUpdatePageData(
			mediaStartTime = mediaStartTime - timeBuffer,
			maxEndTime = maxEndTime + timeBuffer,
			mediaFilesPage = mediaFilesPage,
			savedMetadataListForPage = savedMetadataListForPage
		)

		// The total adds up across chunks and pages within a run, and progress is offset by it. A
		// second chunk of 100 gives total 200 and progress 100 to 199.
		val previousTotal = state.total
		synchronized(stateLock) {
			state = MetadataUpdateState(
				step = MetadataUpdateStep.UPDATING_INSTANCES,
				total = previousTotal + mediaFilesPage.size,
			)
		}

		// Runs after the total is raised, so files with no fetched metadata still count toward the
		// total.
		if (savedMetadataListForPage.isEmpty()) return

		var index = 0
		while (index < mediaFilesPage.size && isUpdatingFilesMetadata) {
			synchronized(stateLock) { state = state.copy(fileIndex = index + previousTotal) }
			// Fills the matching saved metadata with the file's missing name, index and time.
			supervisorScope { safeLaunchMediaMetadataPage(mediaFilesPage, Ref.IntRef().also { it.element = index }, this@AutoflyMediaExifManager, savedMetadataListForPage) }
			index++
		}
	}

	fun cancelUpdatingMetadataInstances() {
		// Setting this flag stops the chunk and per-file loops at their next check. A pull that is
		// already in progress is not interrupted by it.
		isUpdatingFilesMetadata = false
		ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) {
			resetMediaMode()
		}
	}

	private fun startCountdown() {
		// Only one countdown runs at a time. It goes from 120 down to 0 inclusive, one tick per
		// second, until stopCountdown cancels it.
		stopCountdown()
		countdownJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) {
			for (i in UPDATE_META_TIMEOUT_SECONDS downTo 0) {
				synchronized(stateLock) { state = state.copy(secondsLeft = i) }
				delay(1000)
			}
		}
	}

	private fun stopCountdown() {
		countdownJob.cancelCoroutine()
		countdownJob = null
	}

	/**
	 * Marks metadata mapping as incomplete.
	 *
	 * No-op if metadata updating is already in progress.
	 */
	internal suspend fun markMetadataMappingIncomplete() {
		if (!isUpdatingFilesMetadata) {
			dataStoreRepository.setBoolean("metadata_mapping_completed", false)
		}
	}

	/**
	 * Fetches metadata from TDM API page by page for the given time range.
	 *
	 * @param startTime The start of the time range to fetch metadata for
	 * @param endTime The end of the time range to fetch metadata for
	 *
	 * @return The fetched metadata list from TDM API
	 */
	private suspend fun getMetadataForTimeRange(
		startTime: Long,
		endTime: Long,
	): List<AutoflyMediaMetadata> {
		val savedMetadataList = mutableListOf<AutoflyMediaMetadata>()
		var page = 0
		val pageSize = 200

		while (true) {
			// A failed request gives an empty list. That is smaller than pageSize, so the loop
			// ends with whatever was collected so far.
			val response: List<AutoflyMediaMetadata> = safeLaunchOrElse(emptyList()) {
				mediaMetadataUseCase.getMetadataPage(
					startTime = startTime,
					endTime = endTime,
					page = page,
					pageSize = pageSize,
				)
			}

			savedMetadataList += response

			// API resync pagination logic. If the response is smaller than the page size, it means we've reached the end of the data set.
			if (response.size < pageSize) break

			page++
		}

		return savedMetadataList
	}

	/**
	 * Finds the matching metadata instance for a given media file based on DJI file name or fileIndex + createdAt.
	 */
	internal fun List<AutoflyMediaMetadata>.findForFile(
		file: MediaFileExifMapper,
	): AutoflyMediaMetadata? {
		// A file matches when the DJI file names are equal, or when the fileIndex is the same and
		// the two createdAt values are less than 20 s apart. A gap of 19999 ms passes and 20000 ms
		// fails. A null createdAt on either side leaves only the name match.
		return find { exifData ->
			val exifCreatedAt = exifData.createdAt
			val isCreatedAtDiffAccepted = if (exifCreatedAt == null
				|| file.createdAt == null
			) {
				false
			} else {
				(exifCreatedAt - file.createdAt).absoluteValue < 20000L
			}

			exifData.djiFileName == file.djiFileName
				|| (exifData.fileIndex == file.fileIndex && isCreatedAtDiffAccepted)
		}
	}

	private fun printUpdatePageData(
		mediaStartTime: Long,
		maxEndTime: Long,
		mediaFilesPage: List<MediaFileExifMapper>,
		savedMetadataListForPage: List<AutoflyMediaMetadata>,
	) {
		val msg = buildString {
			append("updateMediaMetadataPage: time range")
			appendLine()
			append(DateUtil.dateFormattedDebug(mediaStartTime))
			append(" - ")
			append(DateUtil.dateFormattedDebug(maxEndTime))
			appendLine()
			appendLine()
			appendLine("media files")
			mediaFilesPage.forEach { row ->
				appendLine("$row")
			}
			appendLine()
			appendLine("fetched metadata")
			savedMetadataListForPage.forEach { row ->
				appendLine(row.mainFieldsString())
			}
		}
		Timber.tag(TAG).d(msg)
	}

	internal fun printNewMetadataAdded(
		index: Int,
		createdAt: Long?,
		metadataId: Long,
	) {
		val msg = buildString {
			append("New media:")
			appendLine()
			append("FileIndex: $index")
			appendLine()
			append("Metadata ID: $metadataId")
			appendLine()
			// A null createdAt is formatted as time 0.
			append("CreatedAt: ${DateUtil.dateFormattedDebug(createdAt ?: 0L)}")
			append("(${createdAt} vs now ${System.currentTimeMillis()})")
		}
		Timber.tag(TAG).d(msg)
	}

	companion object {
		private const val TAG = "AutoflyExifManager"

		private const val UPDATE_META_TIMEOUT = 120000L

		const val UPDATE_META_TIMEOUT_SECONDS = 120

		/**
		 * Timeout for a single media pull from the drone.
		 */
		private const val PULL_SNAPSHOT_TIMEOUT = 20000L

		/**
		 * Upper bound for the page size of the first media pull.
		 */
		private const val INIT_PULL_PAGE_SIZE = 200

		/**
		 * Number of media files processed per metadata update page.
		 */
		private const val METADATA_BATCH_SIZE = 100

		/** The drone's pull index meaning "from the newest file". */
		internal const val DEFAULT_PULL_FROM_INDEX = -1

		internal const val DEFAULT_PULL_PAGE_SIZE = AutoflySyncSDKManager.PULL_PAGE_SIZE

		internal const val DEFAULT_MEDIA_MAPPING_PULL_PAGE_SIZE = AutoflySyncSDKManager.PULL_PAGE_SIZE
	}
}
