/*
 * Disposal result whose dispose is empty, so nothing is undone afterward.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.DisposableEffectResult

class FormPageDisposableResult : DisposableEffectResult {
    override fun dispose() {}
}
