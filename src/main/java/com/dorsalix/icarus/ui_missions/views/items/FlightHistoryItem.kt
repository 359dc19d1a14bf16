/*
 * Shows one recorded flight of a route as a FastAdapter list row, inflating its view binding and
 * filling in the start date, travelled distance and flight duration from the wrapped history
 * record. The unit-system flag is mutable, so a caller can flip it and rebind without recreating
 * the item.
 */
package com.dorsalix.icarus.ui_missions.views.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.helpers.metricCheckFormatted
import com.dorsalix.icarus.core_models.local.flight_record.FlightPathHistoryWithRoute
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ItemFlightHistoryBinding

class FlightHistoryItem(val historyWithRoute: FlightPathHistoryWithRoute, var isMetricSystem: Boolean) :
    AbstractBindingItem<ItemFlightHistoryBinding>() {

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        ItemFlightHistoryBinding.inflate(inflater, parent, false)

    override val type: Int
        get() = R.id.item_flight_history

    override fun bindView(binding: ItemFlightHistoryBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        binding.date.text = DateUtil.dateFormatted(historyWithRoute.history.startTime, true)
        binding.distance.text = historyWithRoute.history.distance.metricCheckFormatted(isMetricSystem)
        // The duration is end time minus start time, so a start of 1000 and an end of 61000 hand
        // 60000 to the formatter.
        binding.time.text = DateUtil.msFormatted(historyWithRoute.history.endTime - historyWithRoute.history.startTime)
    }

}
