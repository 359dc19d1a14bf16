/*
 * Builds shared Compose pieces for device screens: a card that stacks a centered title row,
 * optional caller content and an optional full-width button, plus two helpers that keep a label
 * centered beside a leading element. DevicesInfoCard hands its title and icon to IconLabelBoxed.
 * Both label helpers resolve text the same way: a literal title wins over a string resource, and
 * with neither the text is empty. Nothing is remembered between recompositions; output depends
 * only on the parameters.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.ui_common_compose.common.AppBodyMedium
import com.dorsalix.icarus.ui_common_compose.common.AppButton
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

/**
 * Used both for the icon and for the end spacer in IconLabelBoxed, so together with the gap each
 * side reserves 18 + 8 = 26dp.
 */
private val IconLabelIconSize = 18.dp
private val IconLabelIconGap = 8.dp

/**
 * Card with an icon + title at top and an optional subcontent (filter, etc).
 * The button is shown only when buttonVisible is set and buttonTextRes is given.
 */
@Composable
fun DevicesInfoCard(
    modifier: Modifier = Modifier,
    @StringRes titleRes: Int,
    @DrawableRes iconRes: Int? = null,
    iconColor: Color = MaterialTheme.colorScheme.onSurface,
    buttonVisible: Boolean = false,
    @StringRes buttonTextRes: Int? = null,
    onButtonClick: () -> Unit,
    content: @Composable (() -> Unit)? = null
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        shape = MaterialTheme.shapes.small,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 4.dp
        )
    ) {
        // Padding comes before defaultMinSize, so the 60dp minimum applies inside the 8dp padding,
        // making the column at least 76dp tall; SpaceEvenly only spreads children when they are
        // shorter than that minimum.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(8.dp)
                .defaultMinSize(minHeight = 60.dp),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            IconLabelBoxed(
                titleRes = titleRes,
                iconRes = iconRes,
                iconColor = iconColor
            )

            // The spacer is emitted only with the content, so a card without content has no empty
            // gap under the title.
            content?.let { sub ->
                Spacer(modifier = Modifier.height(8.dp))
                sub()
            }

            // Both conditions must hold: buttonVisible true with a null buttonTextRes shows no
            // button, yet onButtonClick must still be passed because it has no default.
            if (buttonVisible && buttonTextRes != null) {
                Spacer(modifier = Modifier.height(8.dp))
                AppButton(
                    onClick = onButtonClick,
                    Modifier.fillMaxWidth(),
                    text = stringResource(buttonTextRes),
                    colors = ButtonDefaults.buttonColors()
                )
            }
        }
    }
}

/**
 * Icon-and-text centered.
 */
@Composable
fun IconLabelBoxed(
    modifier: Modifier = Modifier,
    @StringRes titleRes: Int? = null,
    title: String? = null,
    @DrawableRes iconRes: Int? = null,
    iconColor: Color = MaterialTheme.colorScheme.onSurface
) {
    // Example: title "Scan" with any titleRes gives "Scan"; title null with a titleRes gives the
    // resource text; both null gives an empty label.
    val text = when {
        title != null -> title
        titleRes != null -> stringResource(titleRes)
        else -> ""
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description, so accessibility services read only the label text.
        if (iconRes != null) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(IconLabelIconSize),
                colorFilter = ColorFilter.tint(color = iconColor)
            )
            Spacer(modifier = Modifier.width(IconLabelIconGap))
        }
        // Weight 1f gives the text all width left after the fixed icon and spacers; with an icon,
        // 52dp of the row is reserved, 26dp on each side.
        AppBodyMedium(
            text = text,
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        // Mirrors the icon and gap on the end side so the text stays centered
        if (iconRes != null) {
            Spacer(modifier = Modifier.width(IconLabelIconSize + IconLabelIconGap))
        }
    }
}

/**
 * Generic: label + an additional start component (ex: Checkbox), keeping the label centered.
 */
@Composable
fun ComponentWithLabelBoxed(
    modifier: Modifier = Modifier,
    componentStart: @Composable () -> Unit,
    @StringRes titleRes: Int? = null,
    title: String? = null,
    fontWeight: FontWeight = FontWeight.Medium,
    fontSize: TextUnit = 16.sp
) {
    // Same precedence as IconLabelBoxed: title, then titleRes, then an empty string.
    val text = title ?: titleRes?.let { stringResource(it) } ?: ""
    // Box stacks its children instead of placing them side by side, so componentStart sits at the
    // start edge while the text spans the full width on top of it.
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.CenterStart
    ) {
        componentStart()
        // Because the label fills the whole width, it is centered on the full row whatever the
        // width of componentStart.
        AppBodyMedium(
            text = text,
            fontWeight = fontWeight,
            fontSize = fontSize,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Preview(showBackground = true)
@Composable
fun DevicesInfoCardPreview() {
    AppTheme(false) {
        // No iconRes is passed, so neither the icon nor the mirrored spacer appears and the white
        // iconColor has no visible effect; the button shows because both buttonVisible and
        // buttonTextRes are set.
        DevicesInfoCard(
            titleRes = R.string.app_name,
            iconColor = Color.White,
            buttonVisible = true,
            buttonTextRes = R.string.export_devices,
            onButtonClick = { },
        )
    }
}
