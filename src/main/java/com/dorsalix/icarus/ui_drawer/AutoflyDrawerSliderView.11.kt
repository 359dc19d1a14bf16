package com.dorsalix.icarus.ui_drawer

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.GravityCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.dorsalix.icarus.ui_drawer.items.CustomDrawerItem
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AutoflyDrawerSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : MaterialDrawerSliderView(context, attrs, defStyle), LifecycleOwner {

    private fun onDrawerBackPressed() {
        // The content is rebuilt only when the view model reports that the section changed.
        val shouldUpdate = viewModel.updateCurrentSection()
        if (shouldUpdate) {
            switchDrawerContent()
        }
    }

    private fun onOpenSessionsClick() {
        // This acts like a click on item 34, so it is tracked and switches to streamSettingsItems.
        onItemClick(34)
    }

    // An item showing "on" is being switched off, and the reverse
    private fun resolveToggledValue(item: Any?): Boolean? {
        return when ((item as? CustomDrawerItem)?.rightTextRes) {
            R.string.on -> false
            R.string.off -> true
            else -> null
        }
    }

    private fun onItemClick(id: Long, toggledTo: Boolean? = null) {
        // Tracking runs for every click, even those that neither close the drawer nor change the
        // section.
        viewModel.trackMenuItemClicked(id, toggledTo)
        if (needToCloseById(id)) {
            closeDrawer()
        }
        val shouldUpdate = viewModel.updateCurrentSection(id)
        if (shouldUpdate) {
            switchDrawerContent()
            if (viewModel.needScrollTop()) {
                // The scroll waits 150 ms so it runs after the items just set by
                // switchDrawerContent, and the empty handler drops any failure instead of
                // crashing.
                lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    delay(150L)
                    scrollToTop()
                }
            }
        }
    }

    internal fun switchDrawerContent() {
        // Every item of the new list sends its click back to onItemClick, and returning true
        // consumes the click.
        switchDrawerContent({ _, item, _ ->
            onItemClick(item.identifier, resolveToggledValue(item))
            true
        }, null, getCurrentSectionItems(), -1)
    }

    /**
     * Any section not listed here falls back to mainItems.
     */
    private fun getCurrentSectionItems(): List<BaseDrawerItem<*, out RecyclerView.ViewHolder>> =
        when (viewModel.currentSection) {
            21L -> rcItems
            22L -> waypointMissionsItems
            23L -> streamItems
            28L -> streamModeItems
            24L -> mediaItems
            26L -> rcChildItems
            25L -> controlsItem
            29L -> remoteControllerItems
            31L -> gimbalItems
            33L -> gimbalModeItems
            30L -> missionsTypeItems
            32L -> gimbalMovementProfileItems
            34L -> streamSettingsItems
            35L -> droneSettingsItems
            36L -> uiSettingsItems
            37L -> lteItems
            38L, 39L -> auxItems
            40L -> lrfItems
            41L -> lrfWorkModeItems
            42L -> streetViewSettingsItems
            43L -> dynamicGeofenceItems
            else -> mainItems
        }

    fun openDrawer() = drawerLayout?.openDrawer(GravityCompat.START)

    fun closeDrawer() = drawerLayout?.closeDrawer(GravityCompat.START)

    private fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    private fun changeValueBaseOnId(id: Long, isPositive: Boolean): Int {
        val step = when (id) {
            98L, 99L -> 1
            128L, 130L, 132L, 134L, 136L, 138L -> 10
            142L -> 1
            else -> 0
        }

        // For example, id 128 decreasing gives -10 and id 98 increasing gives 1, while an unlisted
        // id gives 0 either way.
        return (if (isPositive) 1 else -1) * step
    }

    // Items that close the drawer once clicked
    private fun needToCloseById(id: Long): Boolean {
        return id == 56L ||
                id == 57L ||
                id == 66L ||
                id == 79L ||
                id == 8L ||
                id == 55L ||
                id == 2L ||
                id == 80L
    }

}
