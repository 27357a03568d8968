/*
 * Binds a restore preview to a callback, and run passes that stored preview to it.
 */
package com.mivivex.tabletqueue.club

internal class PrepareRestoreReady(
    private val onReady: (ClubRestorePreview) -> Unit,
    private val preview: ClubRestorePreview
) {
    suspend fun run() = onReady(preview)
}
