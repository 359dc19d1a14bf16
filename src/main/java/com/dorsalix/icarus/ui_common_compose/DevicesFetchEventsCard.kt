/*
 * Shows a card that tracks a run of data fetch status events. A flow of events is collected into
 * remembered Compose state, and the card renders that state as one of four things: a list of rows,
 * a loading spinner, a no-network notice or a completion banner. The composable owns the state
 * holders and passes them as MutableState and map objects to a collector, so writes made there
 * trigger recomposition here. Two extension helpers give each fetch status kind a string key and a
 * display string resource.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.DataFetchStatus
import com.dorsalix.icarus.core_models.local.FetchingStatus
import com.dorsalix.icarus.ui_common_compose.common.SingleSelectPopup
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * Each subtype gets one fixed name, whatever status the value carries, so Session(LOADING) and
 * Session(SUCCESS) both give "Session". The when has no else branch, so adding a FetchingStatus
 * subtype stops compilation here until that subtype gets a name.
 */
val FetchingStatus.identifier: String
    get() = when (this) {
        is FetchingStatus.Session -> "Session"
        is FetchingStatus.User -> "User"
        is FetchingStatus.Teams -> "Teams"
        is FetchingStatus.Company -> "Company"
        is FetchingStatus.Devices -> "Devices"
        is FetchingStatus.Missions -> "Missions"
        is FetchingStatus.FlightTasks -> "FlightTasks"
        is FetchingStatus.Jobs -> "Jobs"
    }

/**
 * Same exhaustive mapping, but to string resource ids. Missions, FlightTasks and Jobs use the
 * general resources rather than fetch_status_ ones.
 */
fun FetchingStatus.displayNameRes(): Int {
    return when (this) {
        is FetchingStatus.Session -> R.string.fetch_status_session
        is FetchingStatus.User -> R.string.fetch_status_user
        is FetchingStatus.Teams -> R.string.fetch_status_teams
        is FetchingStatus.Company -> R.string.fetch_status_company
        is FetchingStatus.Devices -> R.string.fetch_status_devices
        is FetchingStatus.Missions -> R.string.missions
        is FetchingStatus.FlightTasks -> R.string.flight_tasks
        is FetchingStatus.Jobs -> R.string.jobs
    }
}

/**
 * Collects eventFlow for as long as the card is in composition. A long-press share action is added
 * only when onShareInternalLogsClick is non-null.
 */
@Composable
fun DevicesFetchEventsCard(
    modifier: Modifier = Modifier,
    eventFlow: Flow<AutoflyEvent>,
    isNetworkAvailable: Boolean,
    onShareInternalLogsClick: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    // Snapshot state map of rows keyed by String, so any put or remove recomposes the list below.
    val itemMap = remember {
        mutableStateMapOf<String, EventItemUiModel>()
    }
    // The state object is kept apart from its delegate so the object itself can be passed to the
    // collector.
    val eventsReceivedState = remember { mutableStateOf(false) }
    var eventsReceived by eventsReceivedState
    val scope = rememberCoroutineScope()
    val showAllFetchedState = remember { mutableStateOf(false) }
    var showAllFetched by showAllFetchedState
    // Kept as a remembered MutableState so the collector gets one shared holder that outlives
    // recompositions.
    val allFetchedJob = remember { mutableStateOf<Job?>(null) }
    // Plain map, not snapshot state, so changing it never triggers recomposition. remember only
    // keeps the same instance across recompositions.
    val removeJobs = remember { mutableMapOf<String, Job>() }


    // Keyed on the flow instance. Passing a new flow cancels the running collection and starts
    // another, but the state remembered above has no keys and is not reset.
    LaunchedEffect(eventFlow) {
        eventFlow.collect(
            DevicesFetchEventsCardCollector(
                context = context,
                removeJobs = removeJobs,
                itemMap = itemMap,
                coroutineScope = scope,
                eventsReceivedDelegate = eventsReceivedState,
                showAllFetchedDelegate = showAllFetchedState,
                allFetchedJob = allFetchedJob,
            )
        )
    }

    // Set to true only by a long press and back to false on dismiss.
    var showSharePopup by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }

    Box {
        Card(
            modifier = modifier
                .fillMaxWidth()
                .then(
                    if (onShareInternalLogsClick != null) {
                        // Only the long press does anything. onClick is an empty lambda because
                        // combinedClickable requires one.
                        Modifier.combinedClickable(
                            interactionSource = interactionSource,
                            indication = null, // disables ripple
                            onClick = {},
                            onLongClick = { showSharePopup = true },
                        )
                    } else Modifier
                ),
            shape = MaterialTheme.shapes.small,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.elevatedCardElevation(
                defaultElevation = 4.dp
            ),
        ) {
            // animateContentSize animates the height change when switching between spinner, rows
            // and notice. The 70dp minimum keeps the card from collapsing when it has little
            // content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(8.dp)
                    .animateContentSize()
                    .defaultMinSize(minHeight = 70.dp),
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // All data fetched indicator
                AnimatedVisibility(
                    visible = showAllFetched,
                    enter = fadeIn() + slideInVertically { it / 2 },
                    exit = fadeOut() + slideOutVertically { it / 2 }
                ) {
                    // The banner sits outside the branch chain below, so it can appear together
                    // with the no-network notice.
                    DataFetchedComponent()
                }
                // Priority: no network wins. Next come rows, once any item exists or events have
                // been received. Otherwise the spinner shows. Example: network true, empty map and
                // eventsReceived false gives the spinner.
                if (!isNetworkAvailable) {
                    NoNetworkComponent()
                } else if (itemMap.isNotEmpty() || eventsReceived) {
                    // Once showAllFetched is true the rows are hidden and only the banner is left.
                    if (!showAllFetched)
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Reading the map's values during composition subscribes this block to
                            // changes in the map.
                            itemMap.values.toList().forEach { item ->
                                DevicesEventItemRow(
                                    modifier = Modifier.animateContentSize(),
                                    item = item
                                )
                            }
                        }
                } else {
                    InitLoadingIndicator()
                }
            }
        }
        // Always composed but visible only while showSharePopup is true. Picking its single entry
        // calls the callback. A null selection does nothing.
        SingleSelectPopup(
            expanded = showSharePopup,
            onDismissRequest = { showSharePopup = false },
            values = listOf(stringResource(R.string.share_internal_logs)),
            selectedCallback = {
                if (it != null) onShareInternalLogsClick?.invoke()
            }
        )
    }
}

@Composable
private fun DataFetchedComponent(modifier: Modifier = Modifier) {
    IconLabelBoxed(
        modifier = modifier,
        titleRes = R.string.data_fetched,
        iconRes = R.drawable.ic_success,
        iconColor = MaterialTheme.colorScheme.secondary,
    )
}

@Composable
private fun InitLoadingIndicator() {
    // Uses the same padding and 70dp minimum height as the card column, so the spinner state has
    // the same footprint.
    ComponentWithLabelBoxed(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(8.dp)
            .defaultMinSize(minHeight = 70.dp),
        { CircularProgressIndicator() },
        title = stringResource(R.string.fetching_data)
    )
}

@Composable
private fun NoNetworkComponent() {
    IconLabelBoxed(
        titleRes = R.string.no_internet_connection,
        iconRes = R.drawable.ic_cancel_24px,
        iconColor = MaterialTheme.colorScheme.tertiary,
    )
}

@PreviewLightDark
@Composable
private fun FetchEventsCardPreview() {
    // Simulated flow emitting fetching status updates sequentially
    val sampleFlow = remember {
        // Timeline: the first emission comes at 2 s, and the last two come at about 5.8 s
        // (2000+1000+300+800+500+300+300+300+300 ms). Consecutive emits with no delay between them
        // arrive back to back.
        flow<AutoflyEvent.FetchingStatusChange> {
            // Wait 2 seconds before initial states
            delay(2000)

            // Session starts loading
            emit(AutoflyEvent.FetchingStatusChange(FetchingStatus.Session(DataFetchStatus.LOADING)))
            delay(1000) // Simulate loading duration

            // Session succeeds
            emit(AutoflyEvent.FetchingStatusChange(FetchingStatus.Session(DataFetchStatus.SUCCESS)))
            delay(300)

            // User loads after session completes
            emit(AutoflyEvent.FetchingStatusChange(FetchingStatus.User(DataFetchStatus.LOADING)))
            delay(800)

            // User succeeds
            emit(AutoflyEvent.FetchingStatusChange(FetchingStatus.User(DataFetchStatus.SUCCESS)))
            delay(500)

            // Loading the rest, with short delays in between
            emit(AutoflyEvent.FetchingStatusChange(FetchingStatus.Teams(DataFetchStatus.LOADING)))
            emit(AutoflyEvent.FetchingStatusChange(FetchingStatus.Company(DataFetchStatus.LOADING)))
            delay(300)
            emit(AutoflyEvent.FetchingStatusChange(FetchingStatus.Devices(DataFetchStatus.LOADING)))
            delay(300)
            // Jobs takes a second argument, emitted as 0 while loading and 10 on success.
            emit(AutoflyEvent.FetchingStatusChange(FetchingStatus.Jobs(DataFetchStatus.LOADING, 0)))
            delay(300)

            // Remaining items succeed
            emit(AutoflyEvent.FetchingStatusChange(FetchingStatus.Teams(DataFetchStatus.SUCCESS)))
            emit(AutoflyEvent.FetchingStatusChange(FetchingStatus.Company(DataFetchStatus.SUCCESS)))
            delay(300)
            emit(AutoflyEvent.FetchingStatusChange(FetchingStatus.Devices(DataFetchStatus.SUCCESS)))
            emit(AutoflyEvent.FetchingStatusChange(FetchingStatus.Jobs(DataFetchStatus.SUCCESS, 10)))
        }
    }

    AppTheme(false) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Shows the full progression: spinner, then rows, then whatever the collector does
            // once every kind succeeds.
            DevicesFetchEventsCard(
                eventFlow = sampleFlow,
                isNetworkAvailable = true,
            )

            // Empty flow with no network, so only the no-network notice renders, whatever the flow
            // holds.
            DevicesFetchEventsCard(
                eventFlow = flowOf<AutoflyEvent>(),
                isNetworkAvailable = false,
            )
        }
    }
}
