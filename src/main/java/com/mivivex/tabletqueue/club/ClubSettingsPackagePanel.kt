/*
 * Shows a single settings row for the package and active tables; its summary is the title read
 * from the LocalProductPackage composition local, and a tap switches the page to "package".
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Verified
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caltevio.licensing.LocalProductPackage

class ClubSettingsPackagePanel(private val controller: ClubController, private val page: MutableState<String>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        SettingsRow(Icons.Outlined.Verified, "Package & active tables", LocalProductPackage.current.title, ClubSettingsPackageClick(controller, page))
    }
}
