// Stand-in for the drone maker's UX SDK (dji.v5.ux, not served here): the custom network RTK form
// (host, port, user, password, mount point) with a list of saved configs. Edits are reported
// through ConfigListener: a chosen config, a saved form, a changed draft.
package dji.v5.ux.accessory

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import dji.sdk.keyvalue.value.rtkbasestation.RTKCustomNetworkSetting
import dji.v5.ux.databinding.UxsdkWidgetRtkTypeSwitchBinding

class RTKTypeSwitchWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    interface ConfigListener {
        fun onSelected(id: String?)
        fun onUpdated(rtkSetting: RTKCustomNetworkSetting)
        fun onInputChanged(draft: RTKCustomNetworkSetting?)
    }

    private val binding: UxsdkWidgetRtkTypeSwitchBinding
    private var listener: ConfigListener? = null
    private var configIds: List<String> = emptyList()
    private var filling = false

    init {
        orientation = VERTICAL
        binding = UxsdkWidgetRtkTypeSwitchBinding.inflate(LayoutInflater.from(context), this)
        binding.cellRtkType.setDesc("RTK type")
        binding.cellRtkType.setEntries(listOf("Custom network RTK"))
        binding.cellCoordinateSystem.setDesc("Coordinate system")
        binding.cellCoordinateSystem.setEntries(listOf("WGS84"))
        binding.spinnerConfigs.setDesc("Config")
        binding.spinnerConfigs.setEntries(listOf(NEW_CONFIG))
        binding.spinnerConfigs.setOnItemSelected { position ->
            listener?.onSelected(configIds.getOrNull(position - 1))
        }
        binding.btnSetNetRtkInfo.setOnClickListener {
            listener?.onUpdated(readInputs())
        }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!filling) listener?.onInputChanged(readInputs())
            }
        }
        listOf(
            binding.netRtkNtripHost, binding.netRtkNtripPort, binding.netRtkNtripUser,
            binding.netRtkNtripPwd, binding.netRtkNtripMountpoint
        ).forEach { it.addTextChangedListener(watcher) }
    }

    fun setConfigListener(listener: ConfigListener?) {
        this.listener = listener
    }

    /** Configs as (id, setting); the list shows them after a "new config" entry. */
    fun assignConfigs(configs: List<Pair<String, RTKCustomNetworkSetting>>) {
        configIds = configs.map { it.first }
        binding.spinnerConfigs.setEntries(listOf(NEW_CONFIG) + configs.map { label(it.second) })
    }

    /** Fills the form; with an id, that config is shown as chosen, else the new-config entry. */
    fun updateInputs(setting: RTKCustomNetworkSetting, id: String? = null) {
        filling = true
        binding.netRtkNtripHost.setText(setting.serverAddress ?: "")
        binding.netRtkNtripPort.setText(setting.port?.toString() ?: "")
        binding.netRtkNtripUser.setText(setting.userName ?: "")
        binding.netRtkNtripPwd.setText(setting.password ?: "")
        binding.netRtkNtripMountpoint.setText(setting.mountPoint ?: "")
        filling = false
        binding.spinnerConfigs.select(id?.let { configIds.indexOf(it) + 1 } ?: 0)
    }

    private fun readInputs(): RTKCustomNetworkSetting = RTKCustomNetworkSetting(
        binding.netRtkNtripHost.text.toString(),
        binding.netRtkNtripPort.text.toString().toIntOrNull(),
        binding.netRtkNtripUser.text.toString(),
        binding.netRtkNtripPwd.text.toString(),
        binding.netRtkNtripMountpoint.text.toString(),
    )

    private fun label(setting: RTKCustomNetworkSetting): String =
        "${setting.serverAddress}:${setting.port}/${setting.mountPoint}"

    private companion object {
        const val NEW_CONFIG = "New config"
    }
}
