/*
 * Enumerates three controller keys: two custom buttons and FIVE_D_BUTTON.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyControllerKey {
    CUSTOM_BUTTON_1,
    CUSTOM_BUTTON_2,
    FIVE_D_BUTTON
}
