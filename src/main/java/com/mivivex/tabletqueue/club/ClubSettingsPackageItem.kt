/*
 * Places the package panel inside a Panel container as one lazy list item, passing the container's
 * receiver on as the ColumnScope.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ClubSettingsPackageItem(private val controller: ClubController, private val page: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Panel { ClubSettingsPackagePanel(controller, page)(this) }
    }
}
