/*
 * Turns an edit in one of the LTE input fields into a slider action and forwards the entered text
 * as that action's parameter.
 */
package com.dorsalix.icarus.ui_drawer

/*
UI <-> Viewmodel communication
 */
// dataType: 0 = area code, 1 = phone number, 2 = verification code
internal fun DrawerSliderViewModel.dispatchLteDataChange(dataType: Int, data: String) {
    // Any dataType other than 0, 1 or 2 maps to null, and the elvis then returns early, so for
    // example 3 dispatches nothing.
    val lteAction = when (dataType) {
        0 -> SliderAction.LTE_AREA_CODE_CHANGE
        1 -> SliderAction.LTE_PHONE_NUMBER_CHANGE
        2 -> SliderAction.LTE_VERIFICATION_CODE_CHANGE
        else -> null
    } ?: return
    // If actionsExecutor is null, the change is silently dropped.
    actionsExecutor?.executeAction(
        SliderActionWithParam(
            action = lteAction,
            param = data
        )
    )
}
