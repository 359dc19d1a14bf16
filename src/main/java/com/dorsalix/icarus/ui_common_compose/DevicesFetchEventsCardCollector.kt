/*
 * Turns a stream of fetch events into per-endpoint status rows for a card and decides when the
 * card may show that everything has been fetched. Only FetchingStatusChange events are handled;
 * each one replaces that endpoint's row in the shared item map. Before a new removal job is
 * started, the endpoint's pending one is cancelled, so removeJobs keeps one job per endpoint.
 * Finished rows disappear after two seconds, and rows still loading disappear after ten. Whenever
 * the map may have emptied, a one second check is restarted, and only that check sets the
 * all-fetched flag.
 */
package com.dorsalix.icarus.ui_common_compose

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.DataFetchStatus
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.autoflyRed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class DevicesFetchEventsCardCollector(
    private val context: Context,
    private val removeJobs: MutableMap<String, Job>,
    private val itemMap: SnapshotStateMap<String, EventItemUiModel>,
    private val coroutineScope: CoroutineScope,
    private val eventsReceivedDelegate: MutableState<Boolean>,
    private val showAllFetchedDelegate: MutableState<Boolean>,
    private val allFetchedJob: MutableState<Job?>
) : FlowCollector<AutoflyEvent> {
    override suspend fun emit(value: AutoflyEvent) {
        if (value is AutoflyEvent.FetchingStatusChange) {
            eventsReceivedDelegate.value = true
            // Any handled event hides the all-fetched indicator at once; it can only come back
            // through the one second check restarted at the end of this call.
            showAllFetchedDelegate.value = false

            val endpoint = value.endpoint
            val id = endpoint.identifier
            val name = context.getString(endpoint.displayNameRes())
            // Cancelling the old job keeps an earlier timer from deleting the row this event is
            // about to write, for example a SUCCESS row's two second timer firing after a new
            // LOADING event for the same endpoint.
            val existingJob = removeJobs[id]
            if (existingJob != null) {
                existingJob.cancelCoroutine()
            }
            removeJobs -= id
            val status = endpoint.dataFetchStatus
            val eventItemUiModel = when (status) {
                DataFetchStatus.LOADING -> EventItemUiModel(
                    id = id,
                    iconRes = null,
                    isLoading = true,
                    text = context.getString(R.string.fetch_loading, name)
                )

                DataFetchStatus.SUCCESS -> EventItemUiModel(
                    id = id,
                    iconRes = R.drawable.ic_success,
                    iconTint = autoflyGreen,
                    isLoading = false,
                    text = context.getString(R.string.fetch_loaded_successfully, name)
                )

                DataFetchStatus.ERROR -> EventItemUiModel(
                    id = id,
                    iconRes = R.drawable.ic_cancel_24px,
                    iconTint = autoflyRed,
                    isLoading = false,
                    text = context.getString(R.string.fetch_failed, name)
                )

            }
            itemMap[id] = eventItemUiModel
            if (endpoint.dataFetchStatus != DataFetchStatus.LOADING) {
                // Finished items are removed after a short delay
                val newJob = coroutineScope.launch {
                    delay(2000)
                    itemMap.remove(id)
                    removeJobs.remove(id)
                    // Once the last row is gone the check is restarted, so with one endpoint that
                    // succeeds at time zero, the row leaves at two seconds and the indicator shows
                    // at three.
                    if (itemMap.isEmpty()) {
                        allFetchedJob.scheduleAllFetchedCheck(
                            coroutineScope,
                            itemMap,
                            showAllFetchedDelegate
                        )
                    }
                }
                removeJobs[id] = newJob
            } else {
                // Items still loading after the timeout are dropped
                val newJob = coroutineScope.launch {
                    delay(10000)
                    // Only a row still marked loading is dropped at the timeout; a row in any
                    // other state is left in place.
                    if ((itemMap[id])?.isLoading == true) {
                        itemMap.remove(id)
                    }
                    removeJobs.remove(id)
                    if (itemMap.isEmpty()) {
                        allFetchedJob.scheduleAllFetchedCheck(
                            coroutineScope,
                            itemMap,
                            showAllFetchedDelegate
                        )
                    }
                }
                removeJobs[id] = newJob
            }
            // Every handled event restarts the check; if rows remain when the wait ends, it leaves
            // the flag false.
            allFetchedJob.scheduleAllFetchedCheck(
                coroutineScope,
                itemMap,
                showAllFetchedDelegate
            )
        }
    }
}

/**
 * Restarts the one second wait after which the card shows whether every item is gone. The map is
 * read when the wait ends, so items added during that second keep the indicator hidden.
 */
internal fun MutableState<Job?>.scheduleAllFetchedCheck(
    scope: CoroutineScope,
    itemMap: SnapshotStateMap<String, EventItemUiModel>,
    showAllFetched: MutableState<Boolean>,
) {
    // Cancelling the previous wait means only the latest call sets the flag, so a burst of events
    // pushes the indicator back rather than letting an older wait set it early.
    value?.cancelCoroutine()
    value = scope.launch {
        delay(1000)
        showAllFetched.value = itemMap.isEmpty()
    }
}
