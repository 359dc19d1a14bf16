/*
 * Draws one tappable device row: a status icon, the device name with an optional star, and a faint
 * id line underneath. The row does not keep its own selection. The caller sets selected and lock
 * flags in DeviceItemUiState and updates them from onClick, as the preview does with a remembered
 * id.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.common.IconLabel
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

@Composable
fun DevicesItem(
    modifier: Modifier = Modifier, uiState: DeviceItemUiState, onClick: (DeviceItemUiState) -> Unit = {},
) {
    // lockVisible is checked before selected, so a locked row shows the lock icon even when
    // selected is true. The background below looks only at selected, so such a row would still get
    // the highlighted tint.
    val (icon, tint) = when {
        uiState.lockVisible -> R.drawable.ic_lock_24px to MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        uiState.selected -> R.drawable.ic_radio_button_checked to MaterialTheme.colorScheme.primary
        else -> R.drawable.ic_radio_button_unchecked to MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    }

    val backgroundColor = if (uiState.selected) {
        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f)
    } else {
        MaterialTheme.colorScheme.surface
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onClick(uiState) }
            .background(backgroundColor)
            .padding(vertical = 8.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = tint
            )

            Spacer(Modifier.width(8.dp))

            val iconStar = if (uiState.isFavorite) R.drawable.ic_star_filled else null
            // weight(1f) gives the name all the width left after the 20.dp icon and the 8.dp
            // spacer. The star painter is built only when isFavorite is true; otherwise a null
            // icon is passed.
            IconLabel(
                text = uiState.deviceName,
                modifier = Modifier.weight(1f),
                icon = iconStar?.let { painterResource(it) },
                iconSize = 18.dp,
                fontSize = MaterialTheme.typography.bodyMedium.fontSize,
                fontWeight = FontWeight.Bold,
                textColor = MaterialTheme.colorScheme.primary
            )
        }
        AppLabel(
            modifier = Modifier.padding(start = 44.dp, top = 2.dp),
            text = uiState.deviceId,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
            fontWeight = FontWeight.Light,
            fontSize = 10.sp
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun DevicesItemPreview() {
    // The list is rebuilt on every recomposition, so tapping a row sets selectedId and each
    // selected flag is worked out again. Drone 3 is locked and hard-coded as unselected, so
    // tapping it changes selectedId without highlighting it.
    var selectedId by remember { mutableStateOf("id1") }
    val items = listOf(
        DeviceItemUiState("Drone 1", "id1", lockVisible = false, selected = selectedId == "id1"),
        DeviceItemUiState("Drone 2", "id2", lockVisible = false, selected = selectedId == "id2"),
        DeviceItemUiState("Drone 3", "id3", lockVisible = true, selected = false),
        DeviceItemUiState("Drone 4", "id4", lockVisible = false, selected = selectedId == "id4", isFavorite = true),
        DeviceItemUiState("Drone 5", "id5", lockVisible = false, selected = selectedId == "id5"),
        DeviceItemUiState("Drone 6", "id6", lockVisible = false, selected = selectedId == "id6")
    )
    AppTheme(false) {
        LazyColumn(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(items) {
                DevicesItem(uiState = it, onClick = { clicked ->
                    selectedId = clicked.deviceId
                })
            }
        }
    }
}
