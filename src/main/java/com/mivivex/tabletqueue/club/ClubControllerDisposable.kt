package com.mivivex.tabletqueue.club

import androidx.compose.runtime.DisposableEffectResult

/** Closes the controller only when this route owns its lifecycle. */
private class ClubControllerDisposable(
    private val controllerOverride: ClubController?,
    private val controller: ClubController,
) : DisposableEffectResult {
    /**
     * Runs when the owning effect leaves composition or restarts after its keys change.
     */
    override fun dispose() {
        // A supplied controller is owned by the caller; only a locally created one is closed here.
        if (controllerOverride == null) controller.close()
    }
}
