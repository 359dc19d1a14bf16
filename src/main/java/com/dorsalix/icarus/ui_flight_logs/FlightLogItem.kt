/*
 * Shows one flight log row in a FastAdapter list by filling an `ItemFlightLogBinding` from an
 * `AutoflyFlightLogItemDto`. `bindView` first sets the sync status widgets from `syncStatus`,
 * `isLoading` and `logType`. It then fills the metadata rows, preferring `flightInfo` and falling
 * back to `aflSummary` for each value. Every optional row hides its value and label together when
 * the value resolves to null.
 */
package com.dorsalix.icarus.ui_flight_logs

import android.view.View
import com.mikepenz.fastadapter.items.AbstractItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.helpers.metricCheckFormattedWithMeasurement
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.core_models.local.AutoflyFlightLogItemDto
import com.dorsalix.icarus.core_models.local.AutoflyFlightLogType
import com.dorsalix.icarus.core_models.local.FlightLogSyncStatus
import com.dorsalix.icarus.ui_flight_logs.databinding.ItemFlightLogBinding

/**
 * `model` is a `var`, so a changed model only shows after the item is bound again.
 */
class FlightLogItem(var model: AutoflyFlightLogItemDto) : AbstractItem<FlightLogItem.ViewHolder>() {
    override val layoutRes: Int = R.layout.item_flight_log
    override val type: Int = R.id.item_flight_log
    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        with(holder.binding) {
            val context = root.context
            name.text = model.flightLog.name
            status.text = model.syncStatus.visibleName(context)
            status.setTextColor(model.syncStatus.visibleColor(context))

            // The sync control is shown for any status other than SYNCED, except for AUTOFLY logs,
            // which never show it.
            sync.visibleElseInvisible(model.syncStatus != FlightLogSyncStatus.SYNCED && model.logType != AutoflyFlightLogType.AUTOFLY)
            // While loading, the status text, icon and status spinner are hidden and only
            // `progressBar` shows.
            status.visibleElseInvisible(!model.isLoading)
            statusIcon.visibleElseInvisible(!model.isLoading && model.syncStatus == FlightLogSyncStatus.SYNCED)
            statusProgressBar.visibleElseInvisible(!model.isLoading && model.syncStatus == FlightLogSyncStatus.PENDING)
            progressBar.visibleElseInvisible(model.isLoading)
            statusDescription.visibleElseGone(
                model.syncStatus == FlightLogSyncStatus.LOCAL_SYNCED_REMOTE_NOT || model.syncStatus == FlightLogSyncStatus.PENDING
            )
            // The text is set for every status, even while the description is hidden. Any status
            // other than LOCAL_SYNCED_REMOTE_NOT gets the pending text.
            statusDescription.text = context.getString(
                if (model.syncStatus == FlightLogSyncStatus.LOCAL_SYNCED_REMOTE_NOT) R.string.synced_locally_but_not_remote_description
                else R.string.flight_log_status_pending_description
            )

            (model.flightInfo?.deviceName ?: model.aflSummary?.deviceName).also {
                deviceName.text = it
                deviceName.visibleElseGone(it != null)
                deviceNameLabel.visibleElseGone(it != null)
            }

            (model.flightInfo?.userName ?: model.aflSummary?.userName).also {
                userName.text = it
                userName.visibleElseGone(it != null)
                userNameLabel.visibleElseGone(it != null)
            }

            (model.flightInfo?.teamName ?: model.aflSummary?.teamName).also {
                teamName.text = it
                teamName.visibleElseGone(it != null)
                teamNameLabel.visibleElseGone(it != null)
            }

            // Start and end are resolved separately, so one can come from `flightInfo` and the
            // other from `aflSummary`.
            val startTimeString = model.flightInfo?.startTime?.let {
                DateUtil.dateFormattedPatterned(it, "dd.MM HH:mm:ss")
            } ?: model.aflSummary?.let {
                DateUtil.dateFormattedPatterned(it.flightStartTime, "dd.MM HH:mm:ss")
            }

            val endTimeString = model.flightInfo?.endTime?.let {
                DateUtil.dateFormattedPatterned(it, "dd.MM HH:mm:ss")
            } ?: model.aflSummary?.let {
                DateUtil.dateFormattedPatterned(it.flightEndTime, "dd.MM HH:mm:ss")
            }

            // The date row needs both ends. If either resolves to null, the whole row is hidden.
            val flightTimeString =
                if (startTimeString == null || endTimeString == null) null else "$startTimeString - $endTimeString"
            flightTimeString.also {
                flightDateName.text = it
                flightDateName.visibleElseGone(it != null)
                flightDateLabel.visibleElseGone(it != null)
            }

            // If `flightInfo` exists but lacks either time, its branch yields null and the summary
            // times are used. The difference is divided by 1000 before formatting as seconds, for
            // example 90500 becomes 90. `runCatching` turns any exception into null, which hides
            // the row.
            val durationString = runCatching {
                model.flightInfo?.let {
                    it.startTime?.let { start ->
                        it.endTime?.let { end ->
                            DateUtil.secondsFormatted(((end - start) / 1000).toInt())
                        }
                    }
                } ?: model.aflSummary?.let {
                    DateUtil.secondsFormatted(((it.flightEndTime - it.flightStartTime) / 1000).toInt())
                }
            }.getOrNull()
            durationString.also {
                durationName.visibleElseGone(it != null)
                durationLabel.visibleElseGone(it != null)
                durationName.text = it
            }

            // The distance comes from `flightInfo` first, then the summary. The formatter's pair
            // is joined with a space, so a first of 1.2 and a second of km gives "1.2 km". A
            // failure during formatting yields null and hides the row.
            val distanceString = runCatching {
                (model.flightInfo?.distance ?: model.aflSummary?.flightDistance)?.let {
                    it.toFloat().metricCheckFormattedWithMeasurement(
                        true
                    )
                }
            }.getOrNull()?.let { "${it.first} ${it.second}" }
            distanceString.also {
                distanceName.visibleElseGone(it != null)
                distanceLabel.visibleElseGone(it != null)
                distanceName.text = it
            }

            "${model.logType.name}".also { typeName.text = it }
        }
    }

    /**
     * Builds its binding from the item view through `ItemFlightLogBinding::bind`, and `bindView`
     * reads it as `holder.binding`.
     */
    class ViewHolder(v: View) : BindingViewHolder<ItemFlightLogBinding>(v, ItemFlightLogBinding::bind)
}
