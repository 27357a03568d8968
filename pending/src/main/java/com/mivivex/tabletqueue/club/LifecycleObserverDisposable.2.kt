package com.mivivex.tabletqueue.club

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

private class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Without this removal the lifecycle keeps holding the observer after the effect ends.
        lifecycle.removeObserver(observer)
    }
}
