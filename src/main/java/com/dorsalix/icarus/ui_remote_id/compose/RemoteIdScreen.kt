/*
 * Renders the Remote ID screen in Jetpack Compose from an AutoflyRemoteIdState, a list of
 * selectable regions and a RemoteIdActions bundle. Data flows one way: the state is only read, and
 * every user change goes out through an action callback for the host to apply and push back as new
 * state. RemoteIdScreen either shows a single not-supported card or stacks the region,
 * broadcast-status and region-requirement sections, and each section is wrapped in SectionCard.
 * The only local state is the region popup's expanded flag and each text field's draft. Three
 * private composables at the end render the screen with sample states under AppTheme.
 */
package com.dorsalix.icarus.ui_remote_id.compose

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdRegion
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdState
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdWorkingState
import com.dorsalix.icarus.ui_common_compose.common.AppButton
import com.dorsalix.icarus.ui_common_compose.common.AppCaption
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.common.SingleSelectPopup
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_remote_id.R

/**
 * Remote ID status screen: a top bar with a back arrow, the page background, and a column of
 * full-width section cards ([AppLabel] text). The region requirements section is rebuilt for
 * [state]'s active region — a registration-number field per identifier the region requires,
 * the Electronic ID toggle when the region supports it, the CClass designation, and the
 * real-name workflow.
 *
 * @param state the Remote ID state shown on the screen.
 * @param availableRegions regions the user can pin as an override.
 * @param actions handlers for the screen's host-owned actions.
 * @param darkTheme true when the app theme is dark.
 */
@Composable
fun RemoteIdScreen(
    state: AutoflyRemoteIdState,
    availableRegions: List<AutoflyRemoteIdRegion>,
    actions: RemoteIdActions,
    modifier: Modifier = Modifier,
    darkTheme: Boolean = true,
) {
    // The outer column paints the theme background and holds the top bar outside the scrolling
    // area, so the bar stays in place while the cards scroll.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopBar(actions.onBack)
        Spacer(Modifier.height(16.dp))
        // Only this inner column scrolls, and spacedBy puts a 12dp gap between consecutive cards.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // When supported is false, the not-supported card is the only content, and the region,
            // status and requirement sections are skipped whatever the other state fields hold.
            if (!state.supported) {
                InfoCard(stringResource(R.string.remote_id_not_supported))
            } else {
                RegionCard(
                    state = state,
                    availableRegions = availableRegions,
                    darkTheme = darkTheme,
                    onRegionSelected = actions.onRegionSelected,
                )
                StatusCard(state)
                RegionRequirementsCard(state, actions)
                // Adds 8dp after the last card, on top of the 12dp spacedBy gap that comes before
                // it.
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/** Back arrow + the "Remote ID" title. */
@Composable
private fun TopBar(onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Modifier order matters here: clip comes before clickable, so the ripple is circular, and
        // padding comes after clickable, so the tappable circle is 24dp plus 8dp on each side,
        // 40dp in all.
        Icon(
            painter = painterResource(R.drawable.ic_arrow_back_24px),
            contentDescription = stringResource(R.string.back),
            modifier = Modifier.clip(CircleShape).clickable(onClick = onBack).padding(8.dp).size(24.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.width(8.dp))
        AppLabel(
            text = stringResource(R.string.remote_id_title),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            fontSize = 18.sp,
        )
    }
}

/**
 * The region override section: shows the detected region and a row the user taps to open a
 * [SingleSelectPopup] of the regions they may pin as an override, with the active region (or
 * Automatic) shown on the row.
 */
@Composable
private fun RegionCard(
    state: AutoflyRemoteIdState,
    availableRegions: List<AutoflyRemoteIdRegion>,
    darkTheme: Boolean,
    onRegionSelected: (AutoflyRemoteIdRegion?) -> Unit,
) {
    // Resolved once and reused both as option 0 of the popup and as the row text when no override
    // is active.
    val autoLabel = stringResource(R.string.remote_id_region_auto)
    // Labels are read in the same order as availableRegions, so label index k matches region index
    // k.
    val regionLabels = availableRegions.map { stringResource(it.labelRes()) }
    // The list is keyed on the label list's contents and rebuilt only when they change. For
    // regions [A, B], options is [Auto, A, B]; an override of B gives selection 2, and an override
    // that is missing from availableRegions falls back to 0, the same as having no override.
    val options = remember(regionLabels) {
        listOf(autoLabel) + regionLabels
    }
    // Index into `options`: 0 = automatic, 1..N = availableRegions[index - 1].
    val selection = state.regionOverride
        ?.let { availableRegions.indexOf(it).takeIf { i -> i >= 0 }?.plus(1) }
        ?: 0
    // Not keyed on any input, so the popup's open flag survives recomposition and resets only when
    // this composable leaves the composition.
    var expanded by remember { mutableStateOf(false) }

    SectionCard(R.string.remote_id_region_section) {
        // A non-blank detectedAreaCode such as "DE" is shown as is; a blank one falls back to the
        // label of detectedRegion.
        AppCaption(
            text = stringResource(
                R.string.remote_id_region_detected,
                state.detectedAreaCode.ifBlank { stringResource(state.detectedRegion.labelRes()) },
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(8.dp))
        // The Box is the shared parent of the row and the popup, so the popup is laid out relative
        // to the row that opens it.
        Box {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(MaterialTheme.shapes.small)
                    .clickable { expanded = true }
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppLabel(
                    text = stringResource(R.string.remote_id_region_active),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The row names activeRegion only while regionOverridden is true; otherwise it
                // shows the automatic label, even though activeRegion still drives the requirement
                // cards.
                AppLabel(
                    text = if (state.regionOverridden) {
                        stringResource(state.activeRegion.labelRes())
                    } else {
                        autoLabel
                    },
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium,
                )
            }
            // Every callback closes the popup first; a null index then stops there and sends
            // nothing to the host.
            SingleSelectPopup(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                values = options,
                initValuePosition = selection,
                isDarkStyle = darkTheme,
                selectedCallback = { i ->
                    expanded = false
                    if (i != null) {
                        // Index 0 gives getOrNull(-1) = null, which asks for automatic selection;
                        // index 2 gives availableRegions[1]. The host receives the region and not
                        // the index.
                        onRegionSelected(availableRegions.getOrNull(i - 1))
                    }
                },
            )
        }
        // The error-colored warning shows only while an override is in force.
        if (state.regionOverridden) {
            Spacer(Modifier.height(4.dp))
            AppCaption(
                text = stringResource(R.string.remote_id_region_override_warning),
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/** Broadcast status card — whether the aircraft is broadcasting and its working state. */
@Composable
private fun StatusCard(state: AutoflyRemoteIdState) {
    SectionCard(R.string.remote_id_broadcast_section) {
        // Leaves the SectionCard content lambda early, so a disconnected aircraft shows only the
        // title and this caption, with no broadcast or working-state rows.
        if (!state.aircraftConnected) {
            AppCaption(
                text = stringResource(R.string.remote_id_not_connected),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            return@SectionCard
        }
        // On shows in the secondary color and off in the error color, on the same dot-and-text row
        // used for registration status.
        StatusRow(
            text = stringResource(
                if (state.broadcastEnabled) R.string.remote_id_broadcast_on
                else R.string.remote_id_broadcast_off,
            ),
            color = if (state.broadcastEnabled) {
                MaterialTheme.colorScheme.secondary
            } else {
                MaterialTheme.colorScheme.error
            },
        )
        Spacer(Modifier.height(4.dp))
        AppCaption(
            text = stringResource(state.workingState.descriptionRes()),
            color = when {
                state.workingState == AutoflyRemoteIdWorkingState.WORKING ->
                    MaterialTheme.colorScheme.secondary
                state.workingState.isError -> MaterialTheme.colorScheme.error
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }
}

/**
 * The region-specific requirement sections for [state]'s active region — one section per
 * identifier the region requires, plus the Electronic ID toggle and the CClass/real-name
 * workflows when the region supports them.
 */
@Composable
private fun RegionRequirementsCard(state: AutoflyRemoteIdState, actions: RemoteIdActions) {
    val region = state.activeRegion
    // Each region flag is checked on its own, so a region can show any mix of these cards; a
    // region with all flags false adds nothing below the status card.
    if (region.requiresUaRegistrationNumber) {
        RegistrationNumberCard(
            titleRes = R.string.remote_id_ua_number_section,
            hintRes = R.string.remote_id_ua_number_hint,
            value = state.uaRegistrationNumber,
            imported = state.uaRegistrationNumberImported,
            aircraftConnected = state.aircraftConnected,
            onSubmit = actions.onUaRegistrationNumberSubmitted,
        )
    }
    if (region.requiresOperatorRegistrationNumber) {
        RegistrationNumberCard(
            titleRes = R.string.remote_id_operator_number_section,
            hintRes = R.string.remote_id_operator_number_hint,
            value = state.operatorRegistrationNumber,
            imported = state.operatorRegistrationNumberImported,
            aircraftConnected = state.aircraftConnected,
            onSubmit = actions.onOperatorRegistrationNumberSubmitted,
        )
    }
    // The switch's position comes only from state.electronicIdEnabled, so a toggle shows up only
    // after the host updates the state. The switch is disabled while no aircraft is connected.
    if (region.supportsElectronicId) {
        SectionCard(R.string.remote_id_electronic_id) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppLabel(
                    text = stringResource(R.string.remote_id_electronic_id),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Switch(
                    checked = state.electronicIdEnabled,
                    onCheckedChange = actions.onElectronicIdToggled,
                    enabled = state.aircraftConnected,
                )
            }
        }
    }
    if (region.supportsCClass) {
        SectionCard(R.string.remote_id_cclass_section) {
            // A null label shows the unknown text instead of a formatted class value.
            val cClass = state.cClass.label
            AppLabel(
                text = if (cClass != null) {
                    stringResource(R.string.remote_id_cclass_value, cClass)
                } else {
                    stringResource(R.string.remote_id_cclass_unknown)
                },
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
    if (region.supportsRealNameRegistration) {
        SectionCard(R.string.remote_id_real_name_section) {
            AppLabel(
                text = stringResource(state.realNameState.labelRes()),
                color = MaterialTheme.colorScheme.onSurface,
            )
            Spacer(Modifier.height(8.dp))
            // The tag field works like the registration fields: the draft resets when realNameTag
            // changes, and Save passes it to onRealNameTagSubmitted.
            EditableValueRow(
                hintRes = R.string.remote_id_real_name_tag_hint,
                value = state.realNameTag,
                onSubmit = actions.onRealNameTagSubmitted,
            )
            Spacer(Modifier.height(8.dp))
            // Disabled while disconnected; the tap only calls the host's handler.
            AppButton(
                onClick = actions.onUpdateFromUomClicked,
                enabled = state.aircraftConnected,
                textRes = R.string.remote_id_update_from_uom,
            )
        }
    }
}

/**
 * Card holding an editable registration-number field plus the read-only imported status the app
 * reports back from the aircraft (pending until connected).
 */
@Composable
private fun RegistrationNumberCard(
    @StringRes titleRes: Int,
    @StringRes hintRes: Int,
    value: String?,
    imported: Boolean,
    aircraftConnected: Boolean,
    onSubmit: (String) -> Unit,
) {
    SectionCard(titleRes) {
        // The field stays editable while disconnected, so a number can be saved before an aircraft
        // is attached.
        EditableValueRow(hintRes, value, onSubmit)
        Spacer(Modifier.height(8.dp))
        // Import status is shown only with a connection; otherwise a pending caption replaces it.
        // A not-imported number uses the neutral outline color, not error.
        if (aircraftConnected) {
            StatusRow(
                text = stringResource(
                    if (imported) R.string.remote_id_number_imported else R.string.remote_id_number_not_imported,
                ),
                color = if (imported) {
                    MaterialTheme.colorScheme.secondary
                } else {
                    MaterialTheme.colorScheme.outline
                },
            )
        } else {
            AppCaption(
                text = stringResource(R.string.remote_id_number_pending_aircraft),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * A labelled text field plus a save button; resets to [value] whenever it changes and commits
 * the draft through [onSubmit] on the button tap.
 */
@Composable
private fun EditableValueRow(
    @StringRes hintRes: Int,
    value: String?,
    onSubmit: (String) -> Unit,
) {
    // Keying remember on value makes a new value from the host replace the draft and drop any
    // unsaved typing; between changes the draft keeps the user's edits. A null value starts as an
    // empty field.
    var draft by remember(value) { mutableStateOf(value.orEmpty()) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // imeAction Done only sets the keyboard key; with no keyboardActions given, pressing it
        // does not call onSubmit, so only the button commits.
        OutlinedTextField(
            value = draft,
            onValueChange = { draft = it },
            modifier = Modifier.weight(1f),
            label = { AppLabel(stringResource(hintRes)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            singleLine = true,
        )
        Spacer(Modifier.width(8.dp))
        // Save is disabled for a blank or whitespace-only draft; any other draft is sent exactly
        // as typed, without trimming.
        AppButton(
            onClick = { onSubmit(draft) },
            enabled = draft.isNotBlank(),
            textRes = R.string.remote_id_save,
        )
    }
}

/** A colored status dot beside a line of body text. */
@Composable
private fun StatusRow(text: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // An 8dp box clipped to a circle and filled with the given color forms the status dot.
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(color),
        )
        Spacer(Modifier.width(8.dp))
        AppLabel(text = text, color = MaterialTheme.colorScheme.onSurface)
    }
}

/** A titled card with consistent padding and surface color. */
@Composable
private fun SectionCard(@StringRes titleRes: Int, content: @Composable () -> Unit) {
    // Every section uses the same small-shape card on the surface color, so sections look alike
    // whatever they contain.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.small,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            AppLabel(
                text = stringResource(titleRes),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            // Content is placed inside a Column, so its children stack below the bold title and
            // the 8dp spacer; a return@SectionCard in the caller ends only this content.
            content()
        }
    }
}

/** A plain informational card — e.g. the not-supported message. */
@Composable
private fun InfoCard(text: String) {
    // Unlike SectionCard it has no title, and the padding sits on the text itself.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.small,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        AppLabel(
            text = text,
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Sample with a connected, broadcasting aircraft in the European region whose area code is "DE";
 * every region entry is offered, so the popup lists Automatic plus all regions.
 */
@Composable
private fun RemoteIdScreenEuropeanDarkPreview() {
    AppTheme(true) {
        RemoteIdScreen(
            state = AutoflyRemoteIdState(
                supported = true,
                aircraftConnected = true,
                broadcastEnabled = true,
                detectedAreaCode = "DE",
                detectedRegion = AutoflyRemoteIdRegion.EUROPEAN,
                activeRegion = AutoflyRemoteIdRegion.EUROPEAN,
                workingState = AutoflyRemoteIdWorkingState.WORKING,
            ),
            availableRegions = AutoflyRemoteIdRegion.entries,
            actions = RemoteIdActions(
                onBack = {}, onRegionSelected = {}, onUaRegistrationNumberSubmitted = {},
                onOperatorRegistrationNumberSubmitted = {}, onElectronicIdToggled = {},
                onRealNameTagSubmitted = {}, onUpdateFromUomClicked = {},
            ),
        )
    }
}

/**
 * Sample for the Japan region with an UNKNOWN_ERROR working state; the empty region list leaves
 * Automatic as the only popup option.
 */
@Composable
private fun RemoteIdScreenJapanNeedsNumberDarkPreview() {
    AppTheme(true) {
        RemoteIdScreen(
            state = AutoflyRemoteIdState(
                supported = true,
                aircraftConnected = true,
                detectedAreaCode = "JP",
                detectedRegion = AutoflyRemoteIdRegion.JAPAN,
                activeRegion = AutoflyRemoteIdRegion.JAPAN,
                workingState = AutoflyRemoteIdWorkingState.UNKNOWN_ERROR,
            ),
            availableRegions = emptyList(),
            actions = RemoteIdActions(
                onBack = {}, onRegionSelected = {}, onUaRegistrationNumberSubmitted = {},
                onOperatorRegistrationNumberSubmitted = {}, onElectronicIdToggled = {},
                onRealNameTagSubmitted = {}, onUpdateFromUomClicked = {},
            ),
            darkTheme = true,
        )
    }
}

/**
 * Sample in the light theme: aircraftConnected is not set, so it takes the state class's default,
 * and the non-blank "CA" area code is shown in place of the unknown region's label.
 */
@Composable
private fun RemoteIdScreenNotConnectedLightPreview() {
    AppTheme(false) {
        RemoteIdScreen(
            state = AutoflyRemoteIdState(
                supported = true,
                detectedAreaCode = "CA",
                detectedRegion = AutoflyRemoteIdRegion.UNKNOWN,
                activeRegion = AutoflyRemoteIdRegion.UNKNOWN,
                workingState = AutoflyRemoteIdWorkingState.IDLE,
            ),
            availableRegions = AutoflyRemoteIdRegion.entries,
            actions = RemoteIdActions(
                onBack = {}, onRegionSelected = {}, onUaRegistrationNumberSubmitted = {},
                onOperatorRegistrationNumberSubmitted = {}, onElectronicIdToggled = {},
                onRealNameTagSubmitted = {}, onUpdateFromUomClicked = {},
            ),
            darkTheme = false,
        )
    }
}
