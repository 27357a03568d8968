/*
 * Builds column content with a title, the status's request code in large bold burgundy text, and a
 * note that connection finishes without approval.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Reads status.value inside the composable, so the shown code follows later status changes.
 */
internal fun websiteSharingStatusContent(
    status: State<WebSharingStatus>
): @Composable ColumnScope.() -> Unit = {
    PanelTitle("Connecting your account")
    UiText(
        status.value.requestCode,
        color = burgundy,
        fontSize = 32.sp,
        fontWeight = FontWeight.Bold
    )
    UiText(
        "Connection completes automatically when the website responds. No approval is needed.",
        color = muted
    )
}
