package com.mivivex.tabletqueue.club

/**
 * Refreshes licensing once a removal has finished.
 */
private suspend fun ClubController.refreshLicenseAfterRemove() {
    licensing.refresh(true)
}
