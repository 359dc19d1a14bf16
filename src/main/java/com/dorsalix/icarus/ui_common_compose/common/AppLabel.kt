/*
 * Wraps Material 3 Text in a family of typography helpers. AppLabel forwards every styling
 * argument straight to Text. AppHeadline, AppTitle, AppBody, AppBodyMedium and AppCaption each
 * call AppLabel with one typography style (AppBody by leaving AppLabel's bodyLarge default) plus
 * their own defaults for weight, size and colour. Every helper takes both textColor and color;
 * color defaults to textColor and is what gets passed on, so an explicit color wins. The preview
 * functions render these helpers inside AppTheme across layouts, colours and edge cases.
 */
package com.dorsalix.icarus.ui_common_compose.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

/**
 * Renders text by handing every argument to Text unchanged. A null fontWeight and Unspecified
 * fontSize, lineHeight and letterSpacing leave those values to style, so with only text given the
 * result is bodyLarge in onSurface, with unlimited lines, clipped and start-aligned. Any explicit
 * value overrides the matching field of style; for example, fontSize = 24.sp on bodyLarge draws 24
 * sp text with bodyLarge's other attributes.
 */
@Composable
fun AppLabel(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyLarge,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    fontWeight: FontWeight? = null,
    fontSize: TextUnit = TextUnit.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    textAlign: TextAlign = TextAlign.Start,
    lineHeight: TextUnit = TextUnit.Unspecified,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    // Most callers name the colour this way; it defaults to textColor.
    color: Color = textColor
) {
    // color, not textColor, reaches Text. textColor matters only through color's default, so
    // passing both textColor = A and color = B draws B.
    Text(
        text = text,
        modifier = modifier,
        style = style,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        maxLines = maxLines,
        overflow = overflow,
        textAlign = textAlign,
        lineHeight = lineHeight,
        letterSpacing = letterSpacing
    )
}

/**
 * Draws headlineSmall text and exposes only the modifier and colour, so weight, size, lines and
 * alignment come from the style and AppLabel's defaults. Its colour defaults to
 * LocalContentColor.current, the colour provided by the enclosing container, not AppLabel's
 * onSurface.
 */
@Composable
fun AppHeadline(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = LocalContentColor.current,
    color: Color = textColor
) {
    // color goes in as AppLabel's textColor, and AppLabel's own color then defaults to it, so the
    // caller's value reaches Text.
    AppLabel(text = text, modifier = modifier, style = MaterialTheme.typography.headlineSmall, textColor = color)
}

/**
 * Draws titleMedium text with Medium weight by default. The fontSize default is the style's own
 * size, so it changes nothing until a caller overrides it (28.sp in the accessibility preview).
 * lineHeight and letterSpacing aren't exposed and stay those of titleMedium.
 */
@Composable
fun AppTitle(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    fontWeight: FontWeight? = FontWeight.Medium,
    fontSize: TextUnit = MaterialTheme.typography.titleMedium.fontSize,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    textAlign: TextAlign = TextAlign.Start,
    color: Color = textColor
) {
    AppLabel(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.titleMedium,
        textColor = color,
        fontWeight = fontWeight,
        fontSize = fontSize,
        maxLines = maxLines,
        overflow = overflow,
        textAlign = textAlign
    )
}

/**
 * No style is passed, so AppLabel's bodyLarge default applies, and the fontSize default reads
 * bodyLarge's size to match. textAlign isn't exposed, so AppBody text is always start-aligned;
 * AppBodyMedium and AppLabel do accept an alignment. Colour defaults to LocalContentColor.current.
 */
@Composable
fun AppBody(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = LocalContentColor.current,
    fontWeight: FontWeight? = FontWeight.Normal,
    fontSize: TextUnit = MaterialTheme.typography.bodyLarge.fontSize,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    color: Color = textColor
) {
    // Leaving style out ties AppBody to AppLabel's default style, so changing that default changes
    // every AppBody.
    AppLabel(
        text = text,
        modifier = modifier,
        textColor = color,
        fontWeight = fontWeight,
        fontSize = fontSize,
        maxLines = maxLines,
        overflow = overflow
    )
}

/**
 * Same shape as AppBody, but uses bodyMedium as both style and default size, and forwards
 * textAlign.
 */
@Composable
fun AppBodyMedium(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = LocalContentColor.current,
    fontWeight: FontWeight? = FontWeight.Normal,
    fontSize: TextUnit = MaterialTheme.typography.bodyMedium.fontSize,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    textAlign: TextAlign = TextAlign.Start,
    color: Color = textColor
) {
    AppLabel(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.bodyMedium,
        textColor = color,
        fontWeight = fontWeight,
        fontSize = fontSize,
        maxLines = maxLines,
        overflow = overflow,
        textAlign = textAlign
    )
}

/**
 * Draws bodySmall text with Medium weight by default, heavier than AppBody's Normal. Unlike
 * AppBody and AppHeadline, its colour defaults to onSurface, so inside a container that provides
 * another content colour a caption stays onSurface unless a colour is passed.
 */
@Composable
fun AppCaption(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    fontWeight: FontWeight? = FontWeight.Medium,
    fontSize: TextUnit = MaterialTheme.typography.bodySmall.fontSize,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    textAlign: TextAlign = TextAlign.Start,
    color: Color = textColor
) {
    AppLabel(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.bodySmall,
        textColor = color,
        fontWeight = fontWeight,
        fontSize = fontSize,
        maxLines = maxLines,
        overflow = overflow,
        textAlign = textAlign
    )
}

// region Previews

@Preview
@Composable
fun TextPreview_Themes() {
    // Passes false as AppTheme's first argument, while the other previews rely on its default.
    AppTheme(false) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            AppTitle(text = "Hello Title")
            // AppLabel accepts any style; labelLarge here is one that none of the wrappers use.
            AppLabel(text = "Hello Label", style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(vertical = 8.dp))
            AppBody(text = "Hello Body", fontWeight = FontWeight.Normal, modifier = Modifier.padding(vertical = 8.dp))
            // FontWeight.Normal replaces AppCaption's Medium default.
            AppCaption(text = "Hello Caption", fontWeight = FontWeight.Normal, modifier = Modifier.padding(vertical = 8.dp))
        }
    }
}

@Preview
@Composable
fun TextPreview_Colors() {
    AppTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // Plain Text rather than the wrappers, so each line shows a scheme colour with no
            // wrapper defaults involved; the first line reads LocalContentColor.current from
            // inside AppTheme.
            Text("Primary Color", color = LocalContentColor.current)
            Text("Secondary Color", color = MaterialTheme.colorScheme.secondary)
            Text("Tertiary Color", color = MaterialTheme.colorScheme.tertiary)
            Text("Error Color", color = MaterialTheme.colorScheme.error)
            Text("Surface Color", color = MaterialTheme.colorScheme.onSurface)
            Text("Outline Color", color = MaterialTheme.colorScheme.outline)
        }
    }
}

@Preview
@Composable
fun TextPreview_LongText() {
    AppTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // With maxLines = 1 and Ellipsis the title stops after its first line and ends in an
            // ellipsis, instead of being clipped as AppLabel's Clip default would do.
            AppTitle(
                text = "A very long title that does not fit on a single line and gets cut off",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // With maxLines = 3, text past the third line is dropped and the last shown line ends
            // in an ellipsis.
            AppBody(
                text = "A long body text that wraps over several lines. It keeps going to show how the text " +
                    "behaves when it is longer than the available width and is limited to a few lines.",
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(vertical = 8.dp)
            )
            AppCaption(
                text = "A long caption that is also limited to two lines and ends with an ellipsis when it overflows.",
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Preview
@Composable
fun TextPreview_Hierarchy() {
    AppTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // One line per wrapper, in the order headline, title, body, body medium, caption, so
            // their styles can be compared side by side.
            AppHeadline(text = "Headline")
            AppTitle(text = "Title", modifier = Modifier.padding(vertical = 4.dp))
            AppBody(text = "Body", modifier = Modifier.padding(vertical = 4.dp))
            AppBodyMedium(text = "Body Medium", modifier = Modifier.padding(vertical = 4.dp))
            AppCaption(text = "Caption", modifier = Modifier.padding(vertical = 4.dp))
        }
    }
}

@Preview
@Composable
fun TextPreview_CustomStyling() {
    AppTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            AppLabel(text = "Bold Label", fontWeight = FontWeight.Bold)
            AppLabel(text = "Large Label", fontSize = 24.sp, modifier = Modifier.padding(vertical = 4.dp))
            AppLabel(text = "Spaced Label", letterSpacing = 2.sp, modifier = Modifier.padding(vertical = 4.dp))
            // textAlign aligns text within the Text's own width, so fillMaxWidth is what gives the
            // centring room to show; a content-sized label would look the same as Start.
            AppLabel(
                text = "Centered Label",
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
            )
            // The \n forces a second line so the 28 sp lineHeight shows in the gap. Only textColor
            // is passed, so color defaults to primary.
            AppLabel(
                text = "Label with a taller line height\nover two lines",
                lineHeight = 28.sp,
                textColor = MaterialTheme.colorScheme.primary
            )
        }
    }
}

@Preview
@Composable
fun TextPreview_Backgrounds() {
    AppTheme {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Each box pairs a container colour with its matching on-colour, passed explicitly as
            // textColor.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(16.dp)
            ) {
                // Box doesn't provide a content colour, so AppBody's LocalContentColor default
                // would not follow the background here; hence the explicit textColor.
                AppBody(text = "On Surface", textColor = MaterialTheme.colorScheme.onSurface)
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary)
                    .padding(16.dp)
            ) {
                AppBody(text = "On Primary", textColor = MaterialTheme.colorScheme.onPrimary)
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.secondary)
                    .padding(16.dp)
            ) {
                AppBody(text = "On Secondary", textColor = MaterialTheme.colorScheme.onSecondary)
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.error)
                    .padding(16.dp)
            ) {
                AppBody(text = "On Error", textColor = MaterialTheme.colorScheme.onError)
            }
        }
    }
}

@Preview
@Composable
fun TextPreview_CardLayout() {
    AppTheme {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // AppTitle and AppCaption default to onSurface, while AppBody takes the
                // LocalContentColor the Card provides, so they can differ in colour inside a card.
                AppTitle(text = "Card Title")
                AppBody(
                    text = "The card content explains what this card is about.",
                    modifier = Modifier.padding(vertical = 8.dp)
                )
                AppCaption(text = "Card caption")
            }
        }
    }
}

@Preview
@Composable
fun TextPreview_FormLayout() {
    AppTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            AppTitle(text = "Form")
            // Top padding on each caption separates one label-value pair from the one above; the
            // values themselves carry no padding.
            AppCaption(text = "Name", modifier = Modifier.padding(top = 8.dp))
            AppBody(text = "Sample name")
            AppCaption(text = "Email", modifier = Modifier.padding(top = 8.dp))
            AppBody(text = "user@example.com")
            // An error message reuses AppCaption with textColor = error instead of a separate
            // component.
            AppCaption(
                text = "This field is required",
                textColor = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}

@Preview
@Composable
fun TextPreview_WithIcons() {
    AppTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // contentDescription = null marks the icon as decorative for accessibility, since
                // the text beside it carries the meaning. The 8 dp Spacer that follows keeps icon
                // and text apart.
                Icon(imageVector = Icons.Default.Info, contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp))
                AppBody(text = "Information")
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(vertical = 8.dp)
            ) {
                // Icon tint and text colour are both set to error so the pair matches.
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.error
                )
                Spacer(modifier = Modifier.width(8.dp))
                AppBody(text = "Warning", textColor = MaterialTheme.colorScheme.error)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon is tinted primary while AppCaption keeps its onSurface default, so icon
                // and text differ in colour in this row.
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.width(8.dp))
                AppCaption(text = "Done")
            }
        }
    }
}

@Preview
@Composable
fun TextPreview_Accessibility() {
    AppTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // Each explicit fontSize overrides only the size of the wrapper's style; weight and
            // the other style fields stay.
            AppTitle(text = "Large Title", fontSize = 28.sp)
            AppBody(text = "Large body text", fontSize = 22.sp, modifier = Modifier.padding(vertical = 8.dp))
            AppCaption(text = "Large caption", fontSize = 18.sp)
        }
    }
}

@Preview
@Composable
fun TextPreview_EdgeCases() {
    AppTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // Empty and blank strings run the wrappers with nothing visible to draw.
            AppBody(text = "")
            AppBody(text = " ")
            // A word with no spaces has no space to break at; with maxLines = 1 it is cut and ends
            // in an ellipsis.
            AppCaption(
                text = "Averyveryverylongsinglewordwithoutanyspacesthatdoesnotfit",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Preview
@Composable
fun TextPreview_TypeComparison() {
    AppTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // Passing only style leaves fontWeight null and the sizes Unspecified, so each line
            // shows the raw typography style, without the Medium weight that AppTitle and
            // AppCaption add.
            AppLabel(text = "Headline Small", style = MaterialTheme.typography.headlineSmall)
            AppLabel(text = "Title Medium", style = MaterialTheme.typography.titleMedium)
            AppLabel(text = "Body Large", style = MaterialTheme.typography.bodyLarge)
            AppLabel(text = "Body Medium", style = MaterialTheme.typography.bodyMedium)
            AppLabel(text = "Body Small", style = MaterialTheme.typography.bodySmall)
            AppLabel(text = "Label Large", style = MaterialTheme.typography.labelLarge)
        }
    }
}

// endregion Previews
