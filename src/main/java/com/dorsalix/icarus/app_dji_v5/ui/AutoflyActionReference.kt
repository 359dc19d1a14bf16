/*
 * Exposes DroneViewModel.onAction as a one-argument function value over AutoflyScreenAction,
 * keeping the view model as the bound receiver.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.DroneViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to DroneViewModel.onAction.
private class AutoflyActionReference(receiver: Any) :
	FunctionReferenceImpl(
		1,
		receiver,
		DroneViewModel::class.java,
		"onAction",
		"onAction(Lcom/dorsalix/icarus/core_models/local/screen/AutoflyScreenAction;)V",
		0,
	),
	Function1<AutoflyScreenAction, Any?> {
	/**
	 * The receiver is typed Any, so a receiver that is not a DroneViewModel fails here with
	 * ClassCastException, not at construction.
	 */
	override fun invoke(p0: AutoflyScreenAction): Any? =
		(boundReceiver as DroneViewModel).onAction(p0)
}
