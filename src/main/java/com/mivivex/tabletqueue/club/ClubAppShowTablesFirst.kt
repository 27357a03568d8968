/*
 * When invoked, it passes the stored coroutine scope and drawer state to showTables.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class ClubAppShowTablesFirst(
    private val drawerScope: CoroutineScope,
    private val drawer: DrawerState,
) : () -> Unit {
    override fun invoke() {
        showTables(drawerScope, drawer)
    }
}
