package com.dorsalix.icarus.core_navigation

import androidx.navigation.NavController

/**
 * Holds the activity's current NavController; the activity hands it over once its NavHost exists.
 */
class Navigator {
    private var navController: NavController? = null

    fun setNavController(navController: NavController) {
        this.navController = navController
    }
}
