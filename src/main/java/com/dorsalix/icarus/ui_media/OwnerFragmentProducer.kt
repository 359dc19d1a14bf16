/*
 * Producer that always returns the fragment it was built with.
 */
package com.dorsalix.icarus.ui_media

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

class OwnerFragmentProducer(private val fragment:Fragment):Function0<Fragment> { override fun invoke():Fragment=fragment }
