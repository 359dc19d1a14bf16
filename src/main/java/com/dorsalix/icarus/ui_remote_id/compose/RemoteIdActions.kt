/*
 * Bundles the Remote ID screen's callbacks into one object, and each defaults to a no-op so
 * callers pass only the ones they handle.
 */
package com.dorsalix.icarus.ui_remote_id.compose

import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdRegion

class RemoteIdActions(
	val onBack: () -> Unit = {},
	val onRegionSelected: (AutoflyRemoteIdRegion?) -> Unit = {},
	val onUaRegistrationNumberSubmitted: (String) -> Unit = {},
	val onOperatorRegistrationNumberSubmitted: (String) -> Unit = {},
	val onRealNameTagSubmitted: (String) -> Unit = {},
	val onElectronicIdToggled: (Boolean) -> Unit = {},
	val onUpdateFromUomClicked: () -> Unit = {},
)
