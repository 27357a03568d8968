/*
 * Effect result that unregisters the observer from the lifecycle when the effect is disposed;
 * registering it is left to the caller.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() = lifecycle.removeObserver(observer)
}
