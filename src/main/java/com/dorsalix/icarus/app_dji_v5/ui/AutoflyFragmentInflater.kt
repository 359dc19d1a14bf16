/*
 * Holds the generated FragmentAutoflyBinding.inflate as a function value taking an inflater, an
 * optional parent and an attach-to-parent flag.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dorsalix.icarus.app_dji_v5.databinding.FragmentAutoflyBinding

private val AutoflyFragmentInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentAutoflyBinding =
	FragmentAutoflyBinding::inflate
