/*
 * Suspends while the controller's licensing refreshes, passing the flag true.
 */
package com.mivivex.tabletqueue.club

internal suspend fun ClubController.refreshLicenseAfterRemove() {
    licensing.refresh(true)
}
