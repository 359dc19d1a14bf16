/*
 * Fragment producer. Because Function0 is covariant, it also fits wherever a ViewModelStoreOwner
 * producer is expected.
 */
package com.dorsalix.icarus.ui_media

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

class ThisFragmentProducer(private val fragment:Fragment):Function0<Fragment> { override fun invoke():Fragment=fragment }
