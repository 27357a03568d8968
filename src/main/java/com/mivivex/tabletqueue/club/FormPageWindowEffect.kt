/*
 * DisposableEffect body that styles the host window: app-drawn system bars, paper background and
 * navigation bar, burgundy status bar, full-size layout.
 */
package com.mivivex.tabletqueue.club

import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.graphics.toArgb

internal class FormPageWindowEffect(
    private val window: Window?,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult {
        // A null window skips all styling but still returns a result.
        window?.apply {
            // Translucent flags must be cleared and bar backgrounds enabled, or the bar colors
            // below have no effect.
            clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            )
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            setBackgroundDrawable(ColorDrawable(paper.toArgb()))
            statusBarColor = burgundy.toArgb()
            navigationBarColor = paper.toArgb()
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        return FormPageDisposableResult()
    }
}
