/*
 * Passes a non-null ease-to model to easeCameraTo; a null model is ignored.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.EaseToModel

internal fun AutoflyMap.onEaseTo(model: EaseToModel?) {
    model?.let {
        easeCameraTo(it)
    }
}
