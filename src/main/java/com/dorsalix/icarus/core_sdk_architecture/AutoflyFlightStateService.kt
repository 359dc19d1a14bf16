/*
 * Android service that, once started, uploads flight data from the injected data source to the IoT
 * flight-data topic every second on the main looper. onStartCommand registers the service and
 * initialises the data source before scheduling the repeating task, and onDestroy cancels that
 * task and undoes both.
 */
package com.dorsalix.icarus.core_sdk_architecture

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.dorsalix.icarus.core_common.ServiceStateTracker
import com.dorsalix.icarus.feature_aws.IotManager
import org.koin.android.ext.android.inject

abstract class AutoflyFlightStateService : Service() {

    protected val dataSource by inject<AutoflyFlightDataSource>()
    private val iotManager by inject<IotManager>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Subclasses set this: when true, data is sent even while the data source reports no drone
     * connection.
     */
    abstract val sendIfDroneNotConnected: Boolean

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        ServiceStateTracker.registerService(javaClass)
        dataSource.init()
        // The first upload runs one interval after start. A repeated start command replaces the
        // pending chain, so only one self-repeating chain runs.
        handler.removeCallbacks(uploadTask)
        handler.postDelayed(uploadTask, DATA_PROBE_INTERVAL_MS.toLong())
        // The system does not recreate the service after killing it, so uploads resume only on a
        // new start command.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): Nothing? {
        return null
    }

    override fun onDestroy() {
        dataSource.onDestroy()
        handler.removeCallbacks(uploadTask)
        ServiceStateTracker.unregisterService(javaClass)
        super.onDestroy()
    }

    // Sends flight data periodically and reschedules itself.
    private val uploadTask by lazy {
        object : Runnable {

            override fun run() {
                if (dataSource.isConnected() || sendIfDroneNotConnected) {
                    sendIotData()
                }
                // Rescheduling happens whether or not data was sent, so the chain keeps running
                // until onDestroy removes it.
                handler.postDelayed(this, DATA_PROBE_INTERVAL_MS.toLong())
            }
        }
    }

    private fun sendIotData() {
        // Nothing is sent if the data source has no flight data or the JSON conversion yields
        // null.
        dataSource.getFlightData()?.toJson()?.also { json ->
            iotManager.sendMessage(json, IotManager.IotTopic.FLIGHT_DATA)
        }
    }

    companion object {
        private const val DATA_PROBE_INTERVAL_MS: Int = 1000
    }
}
