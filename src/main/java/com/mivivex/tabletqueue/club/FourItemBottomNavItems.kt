/*
 * Draws four bottom navigation items into a navigation bar row, pairing each label with the icon
 * at the same index. The item whose index equals selected gets a bold label, a white icon and a
 * burgundy indicator, and the others are muted. Clicking any item reports its index through
 * onSelect. The first three labels come from ct with an English and a French text, and the fourth
 * is a fixed string.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.TableRestaurant
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class FourItemBottomNavItems(
    private val selected: Int,
    private val onSelect: (Int) -> Unit,
) {

    @Composable
    operator fun invoke(navigationBar: RowScope) {
        val labels =
            listOf(
                ct("Tables", "Tables"),
                ct("Players", "Joueurs"),
                ct("History", "Historique"),
                "Club",
            )
        // Icons are read by label index, so both lists must keep the same length and order, or
        // icons[index] throws for a surplus label.
        val icons =
            listOf(
                Icons.Outlined.TableRestaurant,
                Icons.Outlined.People,
                Icons.Outlined.CalendarToday,
                Icons.Outlined.Lock,
            )
        // Example: selected = 2 highlights only the History item, and a value outside 0..3
        // highlights none.
        labels.forEachIndexed { index, label ->
            val isSelected = selected == index
            // Keying remember on onSelect and index reuses one click handler across recompositions
            // until either changes.
            val onClick = remember(onSelect, index) { FourItemBottomNavSelectOne(onSelect, index) }
            navigationBar.NavigationBarItem(
                selected = isSelected,
                onClick = onClick,
                icon = {
                    UiIcon(icons[index], label, Modifier.size(22.dp))
                },
                label = {
                    UiText(
                        label,
                        fontSize = if (phoneLayout()) 12.sp else 14.sp,
                        fontWeight = if (selected == index) FontWeight.Bold else FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                colors =
                    NavigationBarItemDefaults.colors(
                        selectedIconColor = Color.White,
                        selectedTextColor = burgundy,
                        indicatorColor = burgundy,
                        unselectedIconColor = muted,
                        unselectedTextColor = muted,
                    ),
            )
        }
    }
}
