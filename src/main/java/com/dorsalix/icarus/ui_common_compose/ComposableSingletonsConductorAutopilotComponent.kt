package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotPhase
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotStopReason
import com.dorsalix.icarus.core_models.local.screen.ConductorGateReason

/**
 * Each preview is a val on an object, so its lambda is built once and the same instance is reused
 * on every access instead of a new one per use.
 */
internal object ComposableSingletonsConductorAutopilotComponent {

    val previewArmed: @Composable () -> Unit = {
        ConductorAutopilotComponent(
            modifier = Modifier.fillMaxWidth(),
            // Armed preview with an explicitly cleared field and a flag switched on
            state = previewState(phase = ConductorAutopilotPhase.ARMED).copy(
                gateReason = null,
                measureShortcutAvailable = true,
            ),
        )
    }

    val previewEngaged: @Composable () -> Unit = {
        ConductorAutopilotComponent(
            modifier = Modifier.fillMaxWidth(),
            state = previewState(phase = ConductorAutopilotPhase.ENGAGED),
        )
    }

    /**
     * Same state as previewEngaged; only initiallyExpanded = true differs, so the two show one engaged state
     * in both layouts.
     */
    val previewEngagedFlagged: @Composable () -> Unit = {
        ConductorAutopilotComponent(
            modifier = Modifier.fillMaxWidth(),
            state = previewState(phase = ConductorAutopilotPhase.ENGAGED),
            initiallyExpanded = true,
        )
    }

    /**
     * Unlike previewArmed, this passes a gateReason and keeps whatever stop reason and
     * shortcut flag previewState supplies.
     */
    val previewArmedGateReason: @Composable () -> Unit = {
        ConductorAutopilotComponent(
            modifier = Modifier.fillMaxWidth(),
            state = previewState(
                phase = ConductorAutopilotPhase.ARMED,
                gateReason = ConductorGateReason.LINES_OFF_CENTER,
            ),
        )
    }

    val previewReady: @Composable () -> Unit = {
        ConductorAutopilotComponent(
            modifier = Modifier.fillMaxWidth(),
            state = previewState(phase = ConductorAutopilotPhase.READY),
            initiallyExpanded = true,
        )
    }

    /**
     * The stopped phases each pass a stopReason; the other previews leave it to previewState.
     */
    val previewPaused: @Composable () -> Unit = {
        ConductorAutopilotComponent(
            modifier = Modifier.fillMaxWidth(),
            state = previewState(
                phase = ConductorAutopilotPhase.PAUSED,
                stopReason = ConductorAutopilotStopReason.RC_STICK,
            ),
        )
    }

    val previewAborted: @Composable () -> Unit = {
        ConductorAutopilotComponent(
            modifier = Modifier.fillMaxWidth(),
            state = previewState(
                phase = ConductorAutopilotPhase.ABORTED,
                stopReason = ConductorAutopilotStopReason.AUTHORITY_LOST,
            ),
        )
    }
}
