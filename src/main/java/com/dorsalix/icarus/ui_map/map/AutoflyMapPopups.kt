/*
 * Shows small popup windows over the map, one for a mission waypoint and one for the home point.
 * Both methods follow the same path: get an inflater from the anchor view, inflate a binding, wrap
 * it in a window with popup(), measure the root, fill and wire its views, then show the window at
 * the anchor's position plus the offsets. If anchor.inflater() yields null, nothing is inflated
 * and no window appears. Each click handler calls its callback first and then dismisses the
 * window.
 */
package com.dorsalix.icarus.ui_map.map

import android.view.Gravity
import android.view.View

import com.mapbox.geojson.Point
import com.dorsalix.icarus.core_common.formatSpeed
import com.dorsalix.icarus.core_common.ui.inflater
import com.dorsalix.icarus.core_common.ui.popup
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.ui_map.R
import com.dorsalix.icarus.ui_map.databinding.PopupMapHomePointBinding
import com.dorsalix.icarus.ui_map.databinding.PopupMapPointBinding

object AutoflyMapPopups {

    /**
     * index is what the callbacks receive, while visibleIndex is only used for the title, so the
     * two may differ.
     */
    fun showMapPointPopup(
        anchor: View,
        index: Int,
        visibleIndex: Int,
        point: MissionPoint,
        canBeStartPoint: Boolean,
        canBeRestartedFromPoint: Boolean,
        xOffset: Int = 0,
        yOffset: Int = 0,
        onStartPointSelected: (Int) -> Unit,
        onRestartPointSelected: (Int) -> Unit
    ) {
        anchor.inflater()?.let { inflater ->
            val binding = PopupMapPointBinding.inflate(inflater)
            val window = binding.popup()
            // A zero size with UNSPECIFIED lets the root measure to its own natural width and
            // height before the window is shown.
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            binding.root.measure(measureSpec, measureSpec)
            binding.apply {
                // visibleIndex is zero-based, so 0 is shown as "Waypoint 1".
                title.text = "Waypoint ${visibleIndex + 1}"
                coordinateLatitude.text = "lat: ${point.latitude}"
                coordinateLongitude.text = "long: ${point.longitude}"
                // When altitudeEGM is set it wins and gets an ASL prefix, e.g. 120 gives "ASL 120
                // m"; otherwise the plain altitude is shown without the prefix.
                altitude.text = "${point.altitudeEGM?.let { "ASL $it" } ?: point.altitude} m"
                headingIcon.rotation = point.parsedHeadingFloat
                heading.text = "${point.parsedHeading} °"
                // The icon turns against the pitch sign, so a pitch of 30 rotates it by -30
                // degrees.
                pitchIcon.rotation = -point.pitch
                pitch.text = "${point.pitch.toInt()} °"
                speed.text = "${point.speedChecked.formatSpeed()} m/s"
                // The start-point label is used whenever canBeStartPoint is true, even if
                // restarting is also allowed; otherwise the restart label is used.
                startPointButton.text =
                    startPointButton.context.getString(
                        if (canBeStartPoint) R.string.set_as_start_point else R.string.restart_from_point
                    )
                startPointButton.visibleElseInvisible(canBeStartPoint || canBeRestartedFromPoint)
                // canBeStartPoint takes precedence, so with both flags true only
                // onStartPointSelected runs; the window is dismissed on every click, even if no
                // callback ran.
                startPointButton.setOnClickListener {
                    if (canBeStartPoint) {
                        onStartPointSelected.invoke(index)
                    } else if (canBeRestartedFromPoint) {
                        onRestartPointSelected.invoke(index)
                    }
                    window.dismiss()
                }
            }
            // The position is measured from the top-start corner: xOffset 10 with anchor.x 200.7
            // gives 210, because the sum is truncated by toInt().
            window.showAtLocation(
                anchor,
                Gravity.TOP or Gravity.START,
                (xOffset + anchor.x).toInt(),
                (yOffset + anchor.y).toInt()
            )
        }
    }

    /**
     * Unlike the waypoint popup, the whole container is the click target and it hands the same
     * point back unchanged.
     */
    fun showMapHomePointPopup(
        anchor: View,
        point: Point,
        xOffset: Int = 0,
        yOffset: Int = 0,
        onHomePointSelected: (Point) -> Unit
    ) {
        anchor.inflater()?.let { inflater ->
            val binding = PopupMapHomePointBinding.inflate(inflater)
            val window = binding.popup()
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            binding.root.measure(measureSpec, measureSpec)
            binding.apply {
                container.setOnClickListener {
                    onHomePointSelected.invoke(point)
                    window.dismiss()
                }
            }
            window.showAtLocation(
                anchor,
                Gravity.TOP or Gravity.START,
                (xOffset + anchor.x).toInt(),
                (yOffset + anchor.y).toInt()
            )
        }
    }
}
