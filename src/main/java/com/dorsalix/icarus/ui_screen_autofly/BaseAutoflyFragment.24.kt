package com.dorsalix.icarus.ui_screen_autofly

import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment

/**
 * Declares no members; subclasses pass their ViewBinding type T to BaseBindingFragment.
 */
abstract class BaseAutoflyFragment<T: ViewBinding> : BaseBindingFragment<T>() {
}
