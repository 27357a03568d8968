package com.mivivex.tabletqueue.club

import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable

/**
 * The club's bottom bar: the four items of FourItemBottomNavItems, with selected highlighted.
 */
@Composable
internal fun FourItemBottomNav(selected: Int, onSelect: (Int) -> Unit) {
    NavigationBar { FourItemBottomNavItems(selected, onSelect)(this) }
}
