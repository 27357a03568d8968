/*
 * Returns an action that forwards each call to the controller's website sync.
 */
package com.mivivex.tabletqueue.club

internal fun websiteSharingSyncAction(
    controller: ClubController
): () -> Unit = {
    controller.syncWebsite()
}
