/*
 * Private composable lambdas render POI components from fixed or changing AutoflyPOIState values.
 * poiStateLambda keeps the stick position and two lock flags in remembered state, and one
 * LaunchedEffect rewrites them in a loop, so each write rebuilds the state passed to PoiComponent.
 * The labeled-panel lambdas stack LabeledPoi rows in a Column, each pairing a text label with a
 * constant state, while poiAnimatedVisibilityLambda lays out two HintBubble texts.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_models.local.AutoflyPOIState
import kotlinx.coroutines.delay

/**
 * The body needs an AnimatedVisibilityScope receiver to run, but it never uses the scope.
 */
private val poiAnimatedVisibilityLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
    // A row with two small hint bubbles on the left and right edges
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // With exactly two children, SpaceBetween pins this bubble to the start edge and the next
        // one to the end edge.
        HintBubble(stringResource(R.string.locks_gimbal_pitch))
        HintBubble(stringResource(R.string.locks_drone_speed))
    }
}

private val poiStateLambda = @Composable {
    // It starts at -100, the first value the upward sweep assigns.
    var poiX by remember { mutableIntStateOf(-100) }        // drone speed, ‑100 … +100
    var poiSpeedLocked by remember { mutableStateOf(false) } // lock drone speed
    var poiTiltLocked by remember { mutableStateOf(false) }  // lock gimbal tilt

    // Example controller: sweeps poiX from -100 to +100 and alternates lock states on each pass
    LaunchedEffect(Unit) {
        // The Unit key starts the effect once when this content enters composition. The endless
        // loop stops only when leaving composition cancels the coroutine at a delay.
        while (true) {
            (-100..100).forEach {
                poiX = it
                // The upward pass is 201 steps of 32 ms, about 6.4 s. The downward pass takes the
                // same, so the locks flip about every 12.9 s.
                delay(32)
            }
            (100 downTo -100).forEach {
                poiX = it
                delay(32)
            }
            // Both flags flip together, so they are always equal: both false for the first cycle,
            // then both true.
            poiSpeedLocked = !poiSpeedLocked
            poiTiltLocked = !poiTiltLocked
        }
    }

    // Reading poiX here rebuilds this state object every 32 ms.
    PoiComponent(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        state = AutoflyPOIState(
            isExecuting = true,
            isSpeedLocked = poiSpeedLocked,
            isPitchLocked = poiTiltLocked,
            moveStickPosition = poiX
        )
    )
}

//region Labeled POI panels

private val poiReleasedLambda = @Composable {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        LabeledPoi(
            label = "Released (0)",
            state = AutoflyPOIState(
                moveStickPosition = 0, isExecuting = true
            ),
        )
        LabeledPoi(
            label = "Pushed right (+70), speed locked",
            state = AutoflyPOIState(
                moveStickPosition = 70, isPitchLocked = true, isExecuting = true
            ),
        )
        LabeledPoi(
            label = "Pushed left (-45), pitch locked",
            state = AutoflyPOIState(
                moveStickPosition = -45, isSpeedLocked = true, isExecuting = true
            ),
        )
        LabeledPoi(
            label = "Full right (+100), both locked",
            state = AutoflyPOIState(
                moveStickPosition = 100, isPitchLocked = true, isSpeedLocked = true, isExecuting = true
            ),
        )
        // Only panel with isExecuting = false; droneSpeed matches the first panel, so that is the
        // only difference.
        LabeledPoi(
            label = "Feature disabled",
            state = AutoflyPOIState(
                moveStickPosition = 0, isExecuting = false
            ),
        )
    }
}

/**
 * It repeats three of the five panels in poiReleasedLambda with the same labels and values.
 */
private val poiLockedLambda = @Composable {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        LabeledPoi(
            label = "Released (0)",
            state = AutoflyPOIState(moveStickPosition = 0, isExecuting = true),
        )
        LabeledPoi(
            label = "Pushed right (+70), speed locked",
            state = AutoflyPOIState(moveStickPosition = 70, isPitchLocked = true, isExecuting = true),
        )
        LabeledPoi(
            label = "Full right (+100), both locked",
            state = AutoflyPOIState(moveStickPosition = 100, isPitchLocked = true, isSpeedLocked = true, isExecuting = true),
        )
    }
}
//endregion
